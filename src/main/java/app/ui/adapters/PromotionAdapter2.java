/*
 * Shows promotion deals as horizontal cards with an image, a title and promo text, using one
 * item_card_horizontal4 row each. onBindViewHolder fills the views from the deal at that position
 * and gives the promo label a dark background only when it has real text. Clicks on the card
 * container go to a PromotionClickListener2 built from this adapter and the position.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.PromotionDealsData;

import java.util.List;

public final class PromotionAdapter2 extends RecyclerView.Adapter<PromotionAdapter2.PromotionViewHolder>
{
    public final Activity activity;
    public final FirebaseAnalytics analytics;
    public final List<PromotionDealsData> promotions;

    public PromotionAdapter2(List<PromotionDealsData> list, Activity activity, FirebaseAnalytics firebaseAnalytics)
    {
        this.promotions = list;
        this.activity = activity;
        this.analytics = firebaseAnalytics;
    }

    @Override
    public int getItemCount()
    {
        return this.promotions.size();
    }

    @Override
    public PromotionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return new PromotionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card_horizontal4, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PromotionViewHolder promotionViewHolder, int i)
    {
        int parseColor;
        promotionViewHolder.titleText.setText(this.promotions.get(i).getTitle());
        promotionViewHolder.offerText.setText(this.promotions.get(i).getPromo());
        // The image is loaded through AppUtilsKt.loadImage, with the stored activity passed in
        // alongside the URL.
        AppUtilsKt.loadImage(promotionViewHolder.image, this.promotions.get(i).getImageURL(), this.activity);
        // A promo counts as present only if it is neither empty nor the literal text "null"; for
        // example, a promo of "null" makes z false.
        boolean z = !"".equals(this.promotions.get(i).getPromo()) && !"null".equals(this.promotions.get(i).getPromo());
        TextView offerText = promotionViewHolder.offerText;
        if (z)
        {
            parseColor = Color.parseColor("#222222");
        }
        else
        {
            // When there is no promo, the label still gets an explicit color, so a recycled row
            // does not keep the dark background from an earlier deal.
            parseColor = -1;
        }
        offerText.setBackgroundColor(parseColor);
        // A new listener is set on every bind so that a reused container reports its current
        // position.
        promotionViewHolder.container.setOnClickListener(new PromotionClickListener2(this, i));
    }


    public static final class PromotionViewHolder extends RecyclerView.ViewHolder
    {
        public final RelativeLayout container;
        public final ImageView image;
        public final TextView offerText;
        public final TextView titleText;
        public final View itemView;

        /**
         * Child views are found by id once per inflated row; item_card_horizontal4 must contain
         * all four ids.
         */
        public PromotionViewHolder(View view)
        {
            super(view);
            this.itemView = view;
            View findViewById = view.findViewById(R.id.img_horizontal);
            this.image = (ImageView) findViewById;
            this.titleText = view.findViewById(R.id.txt_horizontal_title);
            this.offerText = view.findViewById(R.id.txt_horizontal_offer);
            this.container = view.findViewById(R.id.rlt_horizontal);
        }
    }
}
