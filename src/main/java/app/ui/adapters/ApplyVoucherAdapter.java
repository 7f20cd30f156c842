/*
 * Shows applied vouchers in a RecyclerView, one row per ApplyVoucherData with its title and a
 * discount line. onCreateViewHolder inflates row_layout_select_voucher into an ApplyVoucherHolder,
 * and onBindViewHolder fills that holder from items at the given position. Each holder wires its
 * remove area once, when it is created. A click on that area passes the row's current item to
 * selectionListener, which the owner assigns after construction.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.ApplyVoucherData;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class ApplyVoucherAdapter extends RecyclerView.Adapter<ApplyVoucherAdapter.ApplyVoucherHolder> {

    /**
     * Set from outside after construction. While it is null, clicks on a row's remove area do
     * nothing, and its Unit return value is never used.
     */
    public Function1<? super ApplyVoucherData, Unit> selectionListener;

    public final List<ApplyVoucherData> items;

    @Override
    public void onBindViewHolder(@NotNull ApplyVoucherHolder holder, int position) {
        holder.titleText.setText(items.get(position).getTitle());
        double discount = items.get(position).getDiscount();
        // a discount of -1 is shown as an unknown amount
        if (discount != -1.0) {
            // Formats with two decimals in the default locale, so a discount of 3.5 shows as "- $
            // 3.50" and a discount of -1.0 shows as "- $-".
            holder.discountText.setText("- $ " + String.format("%.2f", discount));
        } else {
            holder.discountText.setText("- $-");
        }
    }

    @NotNull
    @Override
    public ApplyVoucherHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return new ApplyVoucherHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_select_voucher,
                parent, false));
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * once the adapter is notified.
     */
    public ApplyVoucherAdapter(@NotNull List<ApplyVoucherData> list) {
        items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, because the click listener reaches the adapter's selectionListener and items
     * through getOuter.
     */
    public final class ApplyVoucherHolder extends RecyclerView.ViewHolder {
        @NotNull
        public final View rootView;
        @NotNull
        public final TextView titleText;
        @NotNull
        public final TextView discountText;
        @NotNull
        public final RelativeLayout removeLayout;

        public ApplyVoucherHolder(@NotNull View view) {
            super(view);
            this.rootView = view;

            View findViewById = view.findViewById(R.id.txt_select_voucher_title);
            this.titleText = (TextView) findViewById;
            findViewById = view.findViewById(R.id.txt_select_voucher_discount);
            this.discountText = (TextView) findViewById;
            findViewById = view.findViewById(R.id.rlt_select_voucher_remove);
            this.removeLayout = (RelativeLayout) findViewById;

            // The listener is set once per holder, not on each bind, so it reads the row's
            // position only when the click happens. getAdapterPosition returns NO_POSITION while
            // the row is being removed or is not yet laid out, and the check below keeps that -1
            // from being used as an index into items.
            this.removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    Function1<? super ApplyVoucherData, Unit> listener = getOuter().selectionListener;
                    int position = ApplyVoucherHolder.this.getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        Unit result = listener.invoke(getOuter().items.get(position));
                    }
                }
            });
        }

        final ApplyVoucherAdapter getOuter() {
            return ApplyVoucherAdapter.this;
        }

    }
}
