package app.ui.adapters;

import android.os.Bundle;
import android.view.View;

import app.common.ViewUtils;
import app.voucher.VoucherTncBottomSheet;

/**
 * Opens the terms bottom sheet for one voucher. The voucher's title, date and terms go into the
 * bundle under NAME_PARAM, DATE_PARAM and TERMS_PARAM.
 */
public final class VoucherTncClickListener implements View.OnClickListener {
    public final VoucherAdapter adapter;
    public final int position;

    public VoucherTncClickListener(VoucherAdapter voucherAdapter, int i) {
        this.adapter = voucherAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        // All three values are read from the adapter's list at tap time, using the position
        // captured when the row was bound.
        String title = this.adapter.vouchers.get(this.position).getTitle();
        String date = this.adapter.vouchers.get(this.position).getDate();
        String termsConditions = this.adapter.vouchers.get(this.position).getTermsConditions();
        x2.h.b.d.e(title, "name");
        x2.h.b.d.e(date, "date");
        x2.h.b.d.e(termsConditions, "terms");
        VoucherTncBottomSheet bottomSheet = new VoucherTncBottomSheet();
        Bundle bundle = ViewUtils.bundleOfStrings("NAME_PARAM", title, "DATE_PARAM", date);
        bundle.putString("TERMS_PARAM", termsConditions);
        bottomSheet.B0(bundle);
        bottomSheet.M0(this.adapter.fragmentManager, "VoucherTNCBottomSheetDialog");
    }
}
