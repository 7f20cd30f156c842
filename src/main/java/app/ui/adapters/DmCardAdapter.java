/*
 * Shows a list of DMCard items, one inflated layout_dm_card row per card, with the card image
 * loaded into an ImageView and its info text beside it. The adapter holds the caller's list and
 * activity. Each bind creates a DmCardClickListener that reads both back from the adapter's public
 * fields to open the full-screen view for that row.
 */
package app.ui.adapters;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.DMCard;

import java.util.List;

public final class DmCardAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so getItemCount and the click listener see later changes to the caller's
     * list, but rows only redraw after a notify call.
     */
    public final List<DMCard> cards;
    public final Activity activity;

    public DmCardAdapter(Activity activity, List<DMCard> list) {
        // Both checks throw before any field is set if the caller passes null.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(list, "list");
        this.activity = activity;
        this.cards = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because the RecyclerView, not the inflater, attaches the row to
        // the parent.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_dm_card, viewGroup, false);
        return new DmCardViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DmCardViewHolder dmCardViewHolder = (DmCardViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(dmCardViewHolder, "holder");
        AppUtilsKt.loadImage(dmCardViewHolder.getImage(), this.cards.get(i).getImage(), this.activity);
        dmCardViewHolder.getInfo().setText(this.cards.get(i).getInfo());
        // Each bind installs a new listener that holds the current index i, replacing the old one,
        // so a recycled holder opens the card it now shows.
        dmCardViewHolder.getImage().setOnClickListener(new DmCardClickListener(this, i));
    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }

    public static final class DmCardViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView info;
        public final View rootView;

        ImageView getImage() {
            return this.image;
        }

        public DmCardViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.rootView = view;
            View findViewById = view.findViewById(R.id.img_dm_card);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.img_dm_card)");
            this.image = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.txt_card_info);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.txt_card_info)");
            this.info = (TextView) findViewById2;
        }

        public final TextView getInfo() {
            return this.info;
        }
    }
}
