/*
 * Shows villa access entries as cards whose whole color scheme depends on the entry's status, and
 * reports taps on the details row through the optional onItemClick callback. onBindViewHolder
 * first styles the card for the status, then fills the month, day, name, check-in and check-out
 * texts from the same item, and finally attaches a VillaAccessClickListener for the position. The
 * "ACCESS" and "ACTIVE" statuses share one style that shows the active section. "INACTIVE" uses a
 * second style that shows the inactive section with its label. The callback runs only when the
 * owner has set it.
 */
package app.ui.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.VillaAccess;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class VillaAccessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned by the owner, and VillaAccessClickListener reads it at click time and does nothing
     * while it is null.
     */
    public Function1<? super VillaAccess, Unit> onItemClick;
    public final List<VillaAccess> items;

    public VillaAccessAdapter(List<VillaAccess> items) {
        super();
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_villa_access, parent, false);
        return new VillaAccessViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        VillaAccessViewHolder holder = (VillaAccessViewHolder) viewHolder;
        // A switch on a String matches exact, case-sensitive text, so "active" would not match
        // "ACTIVE", and a null status throws NullPointerException. Any other status runs no case,
        // and the card keeps the styling set by an earlier bind.
        switch (items.get(position).getStatus()) {
            case "ACCESS":
            case "ACTIVE":
                holder.card.setCardBackgroundColor(Color.WHITE);
                holder.headerLayout.setBackgroundColor(Color.parseColor("#275799"));
                holder.dateLayout.setBackgroundResource(R.drawable.bg_white_rounded_8dp);
                holder.monthText.setTextColor(Color.parseColor("#FF7F3D"));
                holder.dayText.setTextColor(Color.parseColor("#FF7F3D"));
                holder.nameText.setTextColor(Color.WHITE);
                holder.checkInText.setTextColor(Color.WHITE);
                holder.checkOutText.setTextColor(Color.WHITE);
                // SRC_IN keeps the icon's shape and replaces its colors with the tint, so the
                // icons switch fully between the two schemes.
                holder.checkInIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                holder.checkOutIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                // Each branch sets the visibility of both sections, so a holder reused from the
                // other status never shows both.
                holder.inactiveLayout.setVisibility(View.GONE);
                holder.activeLayout.setVisibility(View.VISIBLE);
                break;
            case "INACTIVE":
                holder.card.setCardBackgroundColor(Color.parseColor("#FDFDFD"));
                holder.headerLayout.setBackgroundColor(Color.WHITE);
                holder.dateLayout.setBackgroundResource(R.drawable.bg_blue_rounded_8dp);
                holder.monthText.setTextColor(Color.parseColor("#245FB0"));
                holder.dayText.setTextColor(Color.parseColor("#245FB0"));
                holder.nameText.setTextColor(Color.parseColor("#245FB0"));
                holder.checkInText.setTextColor(Color.parseColor("#66000000"));
                holder.checkOutText.setTextColor(Color.parseColor("#66000000"));
                holder.checkInIcon.setColorFilter(Color.parseColor("#BFD1FF"), PorterDuff.Mode.SRC_IN);
                holder.checkOutIcon.setColorFilter(Color.parseColor("#BFD1FF"), PorterDuff.Mode.SRC_IN);
                holder.inactiveText.setTextColor(Color.parseColor("#DADADA"));
                // Tint the compound drawables of the text in the same color
                int drawableColor = Color.parseColor("#DADADA");
                // getCompoundDrawablesRelative returns four slots (start, top, end and bottom)
                // with null for empty ones, hence the null check. Each drawable that is present
                // gets the same SRC_IN filter as the label's text color.
                for (Drawable drawable : holder.inactiveText.getCompoundDrawablesRelative()) {
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN));
                    }
                }
                holder.inactiveLayout.setVisibility(View.VISIBLE);
                // The label is a fixed string rather than a value taken from the item.
                holder.inactiveText.setText("Inactive");
                holder.activeLayout.setVisibility(View.GONE);
                break;
        }
        // The texts are set after the switch, so they are filled for every status, including
        // statuses that no case matches.
        holder.monthText.setText(items.get(position).getMonth());
        holder.dayText.setText(items.get(position).getDay());
        holder.nameText.setText(items.get(position).getName());
        holder.checkInText.setText(items.get(position).getCheckIn());
        holder.checkOutText.setText(items.get(position).getCheckOut());
        // The listener carries this adapter and the position fixed at this bind, and it looks the
        // item up in items only at click time.
        holder.detailsLayout.setOnClickListener(new VillaAccessClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches every view that the status styling and the text binding touch, so each bind only sets
     * values.
     */
    public static final class VillaAccessViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final CardView card;
        public final RelativeLayout headerLayout;
        public final LinearLayout dateLayout;
        public final TextView monthText;
        public final TextView dayText;
        public final TextView nameText;
        public final TextView checkInText;
        public final TextView checkOutText;
        public final RelativeLayout inactiveLayout;
        public final TextView inactiveText;
        public final RelativeLayout activeLayout;
        public final RelativeLayout detailsLayout;
        public final ImageView checkInIcon;
        public final ImageView checkOutIcon;

        public VillaAccessViewHolder(View view) {
            super(view);
            this.view = view;
            card = (CardView) view.findViewById(R.id.card_villa_access);
            headerLayout = (RelativeLayout) view.findViewById(R.id.rlt_villa_access_header);
            dateLayout = (LinearLayout) view.findViewById(R.id.ln_villa_access_date);
            monthText = (TextView) view.findViewById(R.id.txt_villa_access_month);
            dayText = (TextView) view.findViewById(R.id.txt_villa_access_day);
            nameText = (TextView) view.findViewById(R.id.txt_villa_access_name);
            checkInText = (TextView) view.findViewById(R.id.txt_villa_access_checkIn);
            checkOutText = (TextView) view.findViewById(R.id.txt_villa_access_checkOut);
            inactiveLayout = (RelativeLayout) view.findViewById(R.id.rlt_villa_access_inactive);
            inactiveText = (TextView) view.findViewById(R.id.txt_villa_access_inactive);
            activeLayout = (RelativeLayout) view.findViewById(R.id.rlt_villa_access_active);
            detailsLayout = (RelativeLayout) view.findViewById(R.id.rlt_villa_access_details);
            checkInIcon = (ImageView) view.findViewById(R.id.img_villa_access_checkIn);
            checkOutIcon = (ImageView) view.findViewById(R.id.img_villa_access_checkOut);
        }
    }
}
