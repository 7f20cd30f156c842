/*
 * Binds FlashBenefitData items to row_layout_flash_benefit cards. Each card shows a title, a
 * description, promo text and an image. The offer row is hidden only for the "contest_giveaways"
 * deal type. onCreateViewHolder always builds a FlashBenefitViewHolder, and onBindViewHolder fills
 * it from the item at its position. It then hands the adapter and that position to
 * PromotionRowClickListener, which can reach the list, activity and analytics through the public
 * fields.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FlashBenefitData;

import java.util.List;

import app.util.AppUtilsKt;

/**
 * Shows flash benefit cards from list. The list is held by reference, so changes made to it
 * elsewhere reach the view only after a notify call.
 */
public final class FlashBenefitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<FlashBenefitData> items;
    public final Activity activity;
    /**
     * Not read anywhere in this class. It is public, like the list and activity, so code holding
     * the adapter can use it.
     */
    public final FirebaseAnalytics analytics;

    public FlashBenefitAdapter(List<FlashBenefitData> list, Activity activity, FirebaseAnalytics analytics) {
        super();
        this.items = list;
        this.activity = activity;
        this.analytics = analytics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches the row; the parent is passed only so
        // the XML layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_flash_benefit, parent, false);
        return new FlashBenefitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because this adapter has a single view type, and onCreateViewHolder only
        // returns FlashBenefitViewHolder.
        FlashBenefitViewHolder holder = (FlashBenefitViewHolder) viewHolder;
        holder.titleText.setText(items.get(position).getTitle());
        // The description goes through AppUtilsKt.setHtmlText, unlike the title and promo text,
        // which are set as plain text.
        AppUtilsKt.setHtmlText(holder.descText, items.get(position).getDesc());
        holder.promoText.setText(items.get(position).getPromo());
        // The activity is passed as the context for image loading, so the adapter must not outlive
        // it.
        AppUtilsKt.loadImage(holder.image, items.get(position).getImageURL(), activity);
        // The literal comes first, so a null deal type counts as not a giveaway and the offer row
        // stays visible.
        if ("contest_giveaways".equals(items.get(position).getDealType())) {
            holder.offerLayout.setVisibility(View.GONE);
        } else {
            holder.offerLayout.setVisibility(View.VISIBLE);
        }
        // A fresh listener on each bind captures this position, so it always matches the item just
        // drawn.
        holder.card.setOnClickListener(
                new PromotionRowClickListener(
                        this,
                        position
                )
        );
    }

    @Override
    public int getItemCount() {
        // An empty list shows no cards and binds nothing.
        return items.size();
    }

    /**
     * Looks up each card's child views once, when the holder is created, so binding only sets
     * their contents.
     */
    public static final class FlashBenefitViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final CardView card;
        public final TextView titleText;
        public final TextView descText;
        public final TextView promoText;
        public final ImageView image;
        public final RelativeLayout offerLayout;

        public FlashBenefitViewHolder(View view) {
            super(view);
            this.view = view;
            card = (CardView) view.findViewById(R.id.card_fm_horizontal);
            titleText = (TextView) view.findViewById(R.id.txt_title);
            descText = (TextView) view.findViewById(R.id.txt_content);
            promoText = (TextView) view.findViewById(R.id.txt_offer);
            image = (ImageView) view.findViewById(R.id.img_promotion);
            offerLayout = (RelativeLayout) view.findViewById(R.id.rlt_offer);
        }
    }
}
