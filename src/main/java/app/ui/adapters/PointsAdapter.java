/*
 * Shows point options as cards with a type, a points value and a radio icon, and lets
 * PointSelectListener toggle the selection. The selected flag on each item in points is the state
 * both classes share: onBindViewHolder draws from it, and the listener changes it and redraws
 * holders directly. The listener walks holders to reset the look of other cards without waiting
 * for a rebind.
 */
package app.ui.adapters;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.Points;

import java.util.ArrayList;
import java.util.List;

public final class PointsAdapter extends RecyclerView.Adapter {

    /**
     * Each holder made by onCreateViewHolder is appended here, including any that no longer show
     * an item.
     */
    public final List<PointViewHolder> holders;
    public final List<Points> points;
    /**
     * Called with the tapped item's id after each tap; if it is left null, taps still toggle the
     * selection.
     */
    public Function1<? super Integer, Unit> onSelectionChanged;

    public static final class PointViewHolder extends RecyclerView.ViewHolder {
        public final MaterialCardView cardView;
        public final View rootView;
        public final ImageView radioImage;
        public final TextView pointsText;
        public final TextView typeText;

        public PointViewHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.card_item_point);
            this.cardView = (MaterialCardView) findViewById;
            this.typeText = view.findViewById(R.id.txt_item_point_type);
            this.pointsText = view.findViewById(R.id.txt_item_point);
            this.radioImage = view.findViewById(R.id.img_points_radio);
        }
    }

    public PointsAdapter(List<Points> list, Activity activity) {
        this.points = list;
        this.holders = new ArrayList<>();
    }

    @Override
    public PointViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_point, viewGroup, false);
        PointViewHolder pointViewHolder = new PointViewHolder(inflate);
        this.holders.add(pointViewHolder);
        return pointViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        String str;
        ImageView imageView;
        PointViewHolder pointViewHolder = (PointViewHolder) viewHolder;
        pointViewHolder.typeText.setText(this.points.get(i).getType());
        pointViewHolder.pointsText.setText(this.points.get(i).getPoints());
        // Selected cards get elevation 5 and the checked icon with the selected tint; others get 0
        // and the unchecked icon. These are the same looks PointSelectListener applies, so a
        // rebind matches what a tap drew.
        if (this.points.get(i).isSelected()) {
            pointViewHolder.cardView.setCardElevation(5.0f);
            pointViewHolder.radioImage.setImageResource(R.drawable.ic_radio_checked);
            imageView = pointViewHolder.radioImage;
            str = "#275799";
        } else {
            pointViewHolder.cardView.setCardElevation(0.0f);
            pointViewHolder.radioImage.setImageResource(R.drawable.ic_radio_unchecked);
            imageView = pointViewHolder.radioImage;
            str = "#333333";
        }
        imageView.setColorFilter(Color.parseColor(str), PorterDuff.Mode.SRC_IN);
        // A new listener on every bind, so it carries this position and this holder.
        pointViewHolder.cardView.setOnClickListener(new PointSelectListener(this, i, pointViewHolder));
    }

    @Override
    public int getItemCount() {
        return this.points.size();
    }
}
