/*
 * Handles a tap on a points card as a single-choice toggle. A tap on an unselected item selects it
 * and clears the flag on every item with a different id; a tap on a selected item clears it,
 * leaving nothing selected. It then redraws the tapped holder, resets every other holder the
 * adapter has created to the unselected look, and reports the tapped item's id to
 * onSelectionChanged if one is set.
 */
package app.ui.adapters;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.galvovik.hometeamns.R;

import java.util.Objects;

public final class PointSelectListener implements View.OnClickListener {
    public final PointsAdapter adapter;
    public final PointsAdapter.PointViewHolder holder;
    public final int position;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ImageView imageView;
        int parseColor;
        // Taken before the toggle; the callback gets this same id whether the tap selected or
        // cleared the item, so the receiver cannot tell the two apart from the id alone.
        int id = this.adapter.points.get(this.position).getId();
        if (this.adapter.points.get(this.position).isSelected()) {
            this.adapter.points.get(this.position).setSelected(false);
            this.holder.cardView.setCardElevation(0.0f);
            this.holder.radioImage.setImageResource(R.drawable.ic_radio_unchecked);
            imageView = this.holder.radioImage;
            parseColor = Color.parseColor("#333333");
        } else {
            this.adapter.points.get(this.position).setSelected(true);
            int size = this.adapter.points.size();
            for (int i2 = 0; i2 < size; i2++) {
                // Compares ids, not positions: with ids 4, 7, 4 and a tap at position 0, position
                // 2 shares id 4 and keeps whatever flag it had.
                if (this.adapter.points.get(i2).getId() != this.adapter.points.get(this.position).getId()) {
                    this.adapter.points.get(i2).setSelected(false);
                }
            }
            this.holder.cardView.setCardElevation(5.0f);
            this.holder.radioImage.setImageResource(R.drawable.ic_radio_checked);
            imageView = this.holder.radioImage;
            parseColor = Color.parseColor("#275799");
        }
        imageView.setColorFilter(parseColor, PorterDuff.Mode.SRC_IN);
        // Show every other created holder as unselected
        int size2 = this.adapter.holders.size();
        for (int i3 = 0; i3 < size2; i3++) {
            if (!Objects.equals(this.adapter.holders.get(i3), this.holder)) {
                this.adapter.holders.get(i3).cardView.setCardElevation(0.0f);
                this.adapter.holders.get(i3).radioImage.setImageResource(R.drawable.ic_radio_unchecked);
                this.adapter.holders.get(i3).radioImage.setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_IN);
            }
        }
        Function1<? super Integer, Unit> listener = this.adapter.onSelectionChanged;
        if (listener != null) {
            listener.invoke(id);
        }
    }

    public PointSelectListener(PointsAdapter pointsAdapter, int i, PointsAdapter.PointViewHolder pointViewHolder) {
        this.adapter = pointsAdapter;
        this.position = i;
        this.holder = pointViewHolder;
    }
}
