/*
 * Shows a list of ClubhouseData entries as cards, each with a title and an image loaded through
 * AppUtilsKt.loadImage using the held Activity. onCreateViewHolder inflates the card layout and
 * looks up its views once per holder, and onBindViewHolder fills them for a position and attaches
 * a ClubhouseClickListener built from this adapter and that position. The list is read directly
 * for both the count and each bind, so changes to it reach the screen only after the owner calls
 * one of RecyclerView's notify methods.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.ClubhouseData;

import java.util.List;

import app.util.AppUtilsKt;

public final class ClubhouseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<ClubhouseData> list;
    public final Activity activity;

    public ClubhouseAdapter2(List<ClubhouseData> list, Activity activity) {
        super();
        this.list = list;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_clubhouse_home, parent, false);
        return new ClubhouseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ClubhouseViewHolder holder = (ClubhouseViewHolder) viewHolder;
        holder.titleText.setText(list.get(position).getTitle());
        AppUtilsKt.loadImage(holder.image, list.get(position).getImageURL(), activity);
        // A new listener is made on each bind, so a recycled card carries the position it was most
        // recently bound to.
        holder.layout.setOnClickListener(new ClubhouseClickListener(this, position));
        // The location row is hidden on every bind, and the holder resolves it only so this
        // visibility can be set.
        holder.locationLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static final class ClubhouseViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView image;
        public final RelativeLayout layout;
        public final TextView titleText;
        public final LinearLayout locationLayout;

        public ClubhouseViewHolder(View view) {
            super(view);
            this.view = view;
            image = (ImageView) view.findViewById(R.id.img_fm_horizontal2);
            titleText = (TextView) view.findViewById(R.id.txt_fm_horizontal_title2);
            TextView locationText = view.findViewById(R.id.txt_card_location);
            layout = (RelativeLayout) view.findViewById(R.id.rlt_fm_article_horizontal2);
            locationLayout = (LinearLayout) view.findViewById(R.id.ln_card_location);
        }
    }
}
