/*
 * Shows frontline articles as grid cards, each with an image, a title and a description.
 * onCreateViewHolder inflates item_card_grid into a FrontLineHolder. onBindViewHolder fills that
 * holder from items and attaches a FrontLineClickListener for the position, which opens the
 * article's URL in WebViewActivity. The activity is used both to load the image and, through the
 * listener, to start that screen.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FrontLineArticles;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FrontLineAdapter extends RecyclerView.Adapter<FrontLineAdapter.FrontLineHolder> {

    /**
     * Public, so FrontLineClickListener can start activities from it and read string resources
     * from it.
     */
    public final Activity activity;

    public final List<FrontLineArticles> items;

    @Override
    public void onBindViewHolder(@NotNull FrontLineHolder holder, final int position) {
        holder.titleText.setText(items.get(position).getTitle());
        holder.descText.setText(items.get(position).getDesc());

        // Passes the item's image URL and the activity to AppUtilsKt.loadImage on every bind, so a
        // recycled card gets the new item's image.
        AppUtilsKt.loadImage(holder.image, items.get(position).getImageURL(), activity);

        // Replaced on every bind, so a recycled card never keeps the listener of the item it
        // showed before.
        holder.cardLayout.setOnClickListener(new FrontLineClickListener(this, position));
    }

    @NotNull
    @Override
    public FrontLineHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return new FrontLineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_grid, parent, false));
    }

    public FrontLineAdapter(@NotNull List<FrontLineArticles> list, @NotNull FragmentManager fragmentManager, @NotNull Activity activity) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the image, both text views and the clickable card layout once for each inflated row.
     * Each cast throws ClassCastException if the layout's view with that id is of another type.
     */
    public static final class FrontLineHolder extends RecyclerView.ViewHolder {
        @NotNull
        public final View rootView;
        @NotNull
        public final ImageView image;
        @NotNull
        public final TextView titleText;
        @NotNull
        public final TextView descText;
        @NotNull
        public final RelativeLayout cardLayout;

        public FrontLineHolder(@NotNull View view) {
            super(view);
            this.rootView = view;

            View findViewById = view.findViewById(R.id.img_fm_grid);
            this.image = (ImageView) findViewById;
            findViewById = this.rootView.findViewById(R.id.txt_fm_grid_title);
            this.titleText = (TextView) findViewById;
            findViewById = this.rootView.findViewById(R.id.txt_fm_grid_description);
            this.descText = (TextView) findViewById;
            findViewById = this.rootView.findViewById(R.id.rlt_fm_article_grid);
            this.cardLayout = (RelativeLayout) findViewById;
        }
    }
}
