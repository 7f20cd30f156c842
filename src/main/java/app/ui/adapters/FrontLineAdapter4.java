/*
 * Shows front-line slides, each as an image loaded from the slide's URL plus its title text. The
 * adapter keeps the activity and list it is given and only reads them: onCreateViewHolder inflates
 * the slider layout, FrontLineViewHolder finds the image and title views once, and
 * onBindViewHolder fills them for the bound position. No click handling is attached here.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FrontLineSlider;

import java.util.List;

import app.util.AppUtilsKt;

public final class FrontLineAdapter4 extends RecyclerView.Adapter {

    public final Activity activity;
    /**
     * Held by reference; getItemCount and binding read it directly.
     */
    public final List<FrontLineSlider> slides;

    public FrontLineAdapter4(Activity activity2, List<FrontLineSlider> list) {
        this.activity = activity2;
        this.slides = list;
    }

    @Override
    public FrontLineViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frontline_slider_layout, viewGroup, false);
        return new FrontLineViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FrontLineViewHolder frontLineViewHolder = (FrontLineViewHolder) viewHolder;
        // getUrl supplies the image address here, not a link to open; the activity is handed to
        // loadImage along with it.
        AppUtilsKt.loadImage(frontLineViewHolder.sliderImage, this.slides.get(i).getUrl(), this.activity);
        frontLineViewHolder.sliderTitle.setText(this.slides.get(i).getTitle());
    }

    @Override
    public int getItemCount() {
        return this.slides.size();
    }

    public static final class FrontLineViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView sliderImage;
        public final TextView sliderTitle;

        public FrontLineViewHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.img_frontLine_slider);
            this.sliderImage = (ImageView) findViewById;
            this.sliderTitle = view.findViewById(R.id.txt_frontLine_slider);
        }
    }
}
