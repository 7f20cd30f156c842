/*
 * Shows slider banners as pages. Each page has an image, its page index and, when the banner's
 * link is usable, a tap that opens that link. The adapter holds the activity and analytics
 * instance that its click listener reads back when a banner is tapped. The page views are looked
 * up inside each bind rather than cached in the holder.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.SliderData;

import java.util.List;

public final class PagerAdapter extends RecyclerView.Adapter<PagerAdapter.PagerViewHolder> {

    public final List<SliderData> sliders;
    public final Activity activity;
    public final FirebaseAnalytics analytics;

    public PagerAdapter(List<SliderData> sliders, Activity activity, FirebaseAnalytics analytics) {
        super();
        this.sliders = sliders;
        this.activity = activity;
        this.analytics = analytics;
    }

    public static final class PagerViewHolder extends RecyclerView.ViewHolder {

        public final View view;

        public PagerViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    @Override
    public PagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pager_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PagerViewHolder holder, int position) {

        AppUtilsKt.loadImage((ImageView) holder.view.findViewById(R.id.imageView), sliders.get(position).getImage(), activity);

        ((AppCompatTextView) holder.view.findViewById(R.id.pageNumber)).setText(String.valueOf(position));

        // A link is usable only when it is not empty, is not the literal text "null" and passes
        // the platform URL check; plain text with no scheme fails that check. A page without a
        // usable link gets its listener cleared, since a reused page may still hold the previous
        // banner's listener.
        if (!"".equals(sliders.get(position).getUrl()) && !"null".equals(sliders.get(position).getUrl()) && URLUtil.isValidUrl(sliders.get(position).getUrl())) {
            ((ConstraintLayout) holder.view.findViewById(R.id.constraint_banner)).setOnClickListener(new PagerClickListener(this, position));
        } else {
            ((ConstraintLayout) holder.view.findViewById(R.id.constraint_banner)).setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return sliders.size();
    }
}
