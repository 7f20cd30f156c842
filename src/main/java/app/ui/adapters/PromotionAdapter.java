/*
 * Shows promotion banners as image cards, with images loaded through the shared helper on each
 * bind. A card is tappable only when its banner's link is usable. The tap is handled by a listener
 * that reads the activity, the banner list and analytics back from this adapter.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.SliderData;

import java.util.List;

public final class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder> {

    public final Activity activity;
    public final List<SliderData> sliders;
    public final FirebaseAnalytics analytics;

    public PromotionAdapter(Activity activity, List<SliderData> sliders, FirebaseAnalytics analytics) {
        super();
        this.activity = activity;
        this.sliders = sliders;
        this.analytics = analytics;
    }

    public static final class PromotionViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final ImageView imageView;
        public final CardView cardView;

        public PromotionViewHolder(View view) {
            super(view);
            this.view = view;
            imageView = view.findViewById(R.id.img_promotion_slider);
            cardView = view.findViewById(R.id.card_promotion);
        }
    }

    @Override
    public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PromotionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion_slider, parent, false));
    }

    @Override
    public void onBindViewHolder(PromotionViewHolder holder, int position) {

        AppUtilsKt.loadImage(holder.imageView, sliders.get(position).getImage(), activity);

        // Usable means not empty, not the literal text "null" and accepted by the platform URL
        // check. Each bind decides this again because cards are reused between banners.
        if (!"".equals(sliders.get(position).getUrl()) && !"null".equals(sliders.get(position).getUrl()) && URLUtil.isValidUrl(sliders.get(position).getUrl())) {
            // The listener keeps the position fixed at bind time and looks the banner up by it on
            // tap.
            holder.cardView.setOnClickListener(new PromotionClickListener(this, position));
        } else {
            holder.cardView.setOnClickListener(null);
            // Dropping the listener alone does not reset clickability, so this keeps a reused card
            // that was tappable before from still taking taps.
            holder.cardView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return sliders.size();
    }
}
