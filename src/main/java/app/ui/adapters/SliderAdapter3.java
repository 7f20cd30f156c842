/*
 * Shows slider images in e-wallet slider cards, loading each one through AppUtilsKt.loadImage. A
 * card is clickable only when its slide has a usable URL; clicks on such a card go to a
 * SliderItemClickListener built from this adapter and the position. Cards without a usable URL
 * have any earlier listener removed, so recycled cards do not keep stale click behaviour.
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

import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.SliderData;

import java.util.List;

public final class SliderAdapter3 extends RecyclerView.Adapter<SliderAdapter3.SliderViewHolder>
{
    public final Activity activity;
    public final List<SliderData> sliders;

    public SliderAdapter3(Activity activity, List<SliderData> list)
    {
        this.activity = activity;
        this.sliders = list;
    }

    @Override
    public int getItemCount()
    {
        return this.sliders.size();
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return new SliderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_e_wallet_slider, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SliderViewHolder sliderViewHolder, int i)
    {
        AppUtilsKt.loadImage(sliderViewHolder.image, this.sliders.get(i).getImage(), this.activity);
        // Only slides with a usable link are clickable
        if (!("".equals(this.sliders.get(i).getUrl()) || "null".equals(this.sliders.get(i).getUrl()) || !URLUtil.isValidUrl(this.sliders.get(i).getUrl())))
        {
            sliderViewHolder.card.setOnClickListener(new SliderItemClickListener(this, i));
        }
        else
        {
            sliderViewHolder.card.setOnClickListener(null);
            // setOnClickListener(null) still marks the view clickable, so setClickable(false) has
            // to come after it to stop a recycled card from responding to taps.
            sliderViewHolder.card.setClickable(false);
        }
    }


    public static final class SliderViewHolder extends RecyclerView.ViewHolder
    {
        public final CardView card;
        public final ImageView image;
        public final View itemView;

        public SliderViewHolder(View view)
        {
            super(view);
            this.itemView = view;
            View findViewById = view.findViewById(R.id.img_e_wallet_slider);
            this.image = (ImageView) findViewById;
            this.card = view.findViewById(R.id.card_e_wallet_slider);
        }
    }
}
