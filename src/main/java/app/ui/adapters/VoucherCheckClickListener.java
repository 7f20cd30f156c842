/*
 * Toggles the check icon of one voucher row and reports the tapped voucher to the adapter's
 * onVoucherSelected callback. The checked state lives only in the icon's tag, 1 for checked and 0
 * for not. The voucher's own isSelected is not changed here, so the next bind redraws the icon
 * from isSelected.
 */
package app.ui.adapters;

import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.ApplyVoucherData;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class VoucherCheckClickListener implements View.OnClickListener {
    public final VoucherAdapter adapter;
    public final VoucherAdapter.VoucherViewHolder holder;
    public final int position;

    public VoucherCheckClickListener(VoucherAdapter voucherAdapter, VoucherAdapter.VoucherViewHolder voucherViewHolder, int i) {
        this.adapter = voucherAdapter;
        this.holder = voucherViewHolder;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        // Objects.equals handles a missing tag, which counts as unchecked and is switched to 1.
        if (Objects.equals(this.holder.getApplyIcon().getTag(), Integer.valueOf(1))) {
            this.holder.getApplyIcon().setTag(Integer.valueOf(0));
            this.holder.getApplyIcon().setImageResource(R.drawable.ic_unchecked_2);
        } else {
            this.holder.getApplyIcon().setTag(Integer.valueOf(1));
            this.holder.getApplyIcon().setImageResource(R.drawable.ic_checked_2);
        }
        Function1<? super ApplyVoucherData, Unit> onVoucherSelected = this.adapter.onVoucherSelected;
        if (onVoucherSelected != null) {
            onVoucherSelected.invoke(this.adapter.vouchers.get(this.position));
        }
    }
}
