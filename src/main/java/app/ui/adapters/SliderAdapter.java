/*
 * Binds slider items. Each row shows a slide image and, when the slide has a usable URL, gets a
 * click handler on the surrounding layout. Clicks are handled by SliderClickListener, which reads
 * the slide list, activity and FirebaseAnalytics back from this adapter's fields using the
 * position fixed at bind time.
 */
package app.ui.adapters;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.SliderData;

import java.util.List;

public final class SliderAdapter extends RecyclerView.Adapter {
    /**
     * Read by SliderClickListener when it logs a click.
     */
    public final FirebaseAnalytics analytics;
    public final Activity activity;
    public final List<SliderData> slides;

    /**
     * All three arguments are null-checked; a null throws before any field is assigned.
     */
    public SliderAdapter(Activity activity, List<SliderData> list, FirebaseAnalytics firebaseAnalytics) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(firebaseAnalytics, "firebaseAnalytics");
        this.activity = activity;
        this.slides = list;
        this.analytics = firebaseAnalytics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false; the RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_slider, viewGroup, false);
        return new SliderViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SliderViewHolder sliderViewHolder = (SliderViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(sliderViewHolder, "holder");
        Activity activity = this.activity;
        // The image loads on every bind, whether or not the slide ends up clickable.
        AppUtilsKt.loadImage(sliderViewHolder.getImage(), this.slides.get(i).getImage(), activity);
        // A slide gets a click listener only if its URL is not empty, not the literal text "null",
        // and passes URLUtil.isValidUrl. Otherwise any listener from an earlier bind stays cleared.
        sliderViewHolder.getSliderLayout().setOnClickListener(null);
        // Intrinsics.areEqual is null-safe, so a null URL passes both text checks and is then
        // rejected by URLUtil.isValidUrl, which returns false for null or empty input.
        if (!Intrinsics.areEqual(this.slides.get(i).getUrl(), "") && !Intrinsics.areEqual(this.slides.get(i).getUrl(), "null")) {
            if (URLUtil.isValidUrl(this.slides.get(i).getUrl())) {
                // The listener holds index i, so it opens the slide this holder was last bound to.
                sliderViewHolder.getSliderLayout().setOnClickListener(new SliderClickListener(this, i));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.slides.size();
    }

    public static final class SliderViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView image;
        public final RelativeLayout sliderLayout;

        /**
         * Each lookup throws if item_home_slider lacks the id, so a layout mismatch fails when the
         * holder is built rather than on first bind.
         */
        public SliderViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.rootView = view;
            View findViewById = view.findViewById(R.id.img_home_slider);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.img_home_slider)");
            this.image = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.rlt_home_slider);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.rlt_home_slider)");
            this.sliderLayout = (RelativeLayout) findViewById2;
        }

        public final View getRootView() {
            return this.rootView;
        }

        public final ImageView getImage() {
            return this.image;
        }

        public final RelativeLayout getSliderLayout() {
            return this.sliderLayout;
        }
    }
}
