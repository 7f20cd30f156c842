/*
 * Shows a slider of images, one page per SliderData, by passing each item's image and the activity
 * to AppUtilsKt.loadImage. onCreateViewHolder inflates item_inventory_slider into a SliderHolder.
 * onBindViewHolder does nothing else, so the pages have no click handling.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.SliderData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SliderAdapter2 extends RecyclerView.Adapter<SliderAdapter2.SliderHolder> {
    public final Activity activity;

    public final List<SliderData> items;

    @Override
    public void onBindViewHolder(@NotNull final SliderHolder holder, final int position) {
        // Runs on every bind, so a recycled page's ImageView is always given the new item's image.
        AppUtilsKt.loadImage(holder.image, items.get(position).getImage(), activity);
    }

    @NotNull
    @Override
    public SliderHolder onCreateViewHolder(@NotNull final ViewGroup parent, int viewType) {
        return new SliderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inventory_slider, parent, false));
    }

    public SliderAdapter2(@NotNull Activity activity, @NotNull List<SliderData> list) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds only the root view and the single ImageView, found once for each inflated page. The
     * cast throws ClassCastException if img_slider is a different type of view.
     */
    public static final class SliderHolder extends RecyclerView.ViewHolder {
        @NotNull
        public final View rootView;
        @NotNull
        public final ImageView image;

        public SliderHolder(@NotNull View view) {
            super(view);
            this.rootView = view;

            View findViewById = view.findViewById(R.id.img_slider);
            this.image = (ImageView) findViewById;
        }

    }
}
