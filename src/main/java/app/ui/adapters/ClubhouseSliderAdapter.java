/*
 * Shows a row of slider images whose slides can open their link when tapped. onBindViewHolder
 * loads each image through AppUtilsKt.loadImage with the adapter's activity, then decides per
 * slide whether its layout gets a ClubhouseSliderClickListener bound to that position.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.SliderData;

import java.util.List;
import java.util.Objects;

import app.util.AppUtilsKt;

public final class ClubhouseSliderAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    public final List<SliderData> sliders;

    public ClubhouseSliderAdapter(Activity activity2, List<SliderData> list) {
        this.activity = activity2;
        this.sliders = list;
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.clubhouse_slider_layout, viewGroup, false);
        return new SliderViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SliderViewHolder sliderViewHolder = (SliderViewHolder) viewHolder;
        AppUtilsKt.loadImage(sliderViewHolder.sliderImage, this.sliders.get(i).getImage(), this.activity);
        // Only slides with a usable link become clickable
        if (!Objects.equals(this.sliders.get(i).getUrl(), "") && !Objects.equals(this.sliders.get(i).getUrl(), "null") && URLUtil.isValidUrl(this.sliders.get(i).getUrl())) {
            sliderViewHolder.sliderLayout.setOnClickListener(new ClubhouseSliderClickListener(this, i));
        } else {
            // Holders are recycled, so the listener must be cleared here, or a slide without a
            // link would keep the listener, and position, of whatever slide the holder showed
            // before.
            sliderViewHolder.sliderLayout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return this.sliders.size();
    }

    public static final class SliderViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView sliderImage;
        public final RelativeLayout sliderLayout;

        public SliderViewHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.img_clubhouse_slider);
            this.sliderImage = (ImageView) findViewById;
            this.sliderLayout = view.findViewById(R.id.rlt_clubhouse_slider);
        }
    }
}
