/*
 * Opens a VoucherTncBottomSheet for the voucher at the bound position, passing its title, raw date
 * string and terms text as arguments.
 */
package app.ui.adapters;

import android.os.Bundle;
import android.view.View;

import app.voucher.VoucherTncBottomSheet;
import kotlin.jvm.internal.Intrinsics;

public final class VoucherTncClickListener implements View.OnClickListener {
    public final VoucherAdapter adapter;
    public final int position;

    public VoucherTncClickListener(VoucherAdapter voucherAdapter, int i) {
        this.adapter = voucherAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        String title = this.adapter.vouchers.get(this.position).getTitle();
        String date = this.adapter.vouchers.get(this.position).getDate();
        String termsConditions = this.adapter.vouchers.get(this.position).getTermsConditions();
        // Each check throws if that voucher field is null, before the sheet is created.
        Intrinsics.checkNotNullParameter(title, "name");
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(termsConditions, "terms");
        VoucherTncBottomSheet bottomSheet = new VoucherTncBottomSheet();
        Bundle bundle = new Bundle();
        // These three keys name the bottom sheet's arguments; the date sent is the unformatted
        // value, not the "Valid until" label.
        bundle.putString("NAME_PARAM", title);
        bundle.putString("DATE_PARAM", date);
        bundle.putString("TERMS_PARAM", termsConditions);
        bottomSheet.setArguments(bundle);
        bottomSheet.show(this.adapter.fragmentManager, "VoucherTNCBottomSheetDialog");
    }
}
