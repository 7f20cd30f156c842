package com.galvovik.hometeamns.view.renew

import android.os.Bundle
import android.widget.RelativeLayout
import app.ui.MainActivity
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData

/**
 * Summary step of a membership renewal. Its header (rlt_renew_header and view_renew_header) is
 * hidden while the voucher picker is shown, and the confirm-payment step goes in
 * fl_renew_confirm_payment.
 */
class RenewSummaryActivity : MainActivity() {

    /**
     * Vouchers applied to this renewal. The voucher picker lists them as valid and writes the new
     * selection back here.
     */
    val appliedVouchers: MutableList<ApplyVoucherData> = mutableListOf()

    /** Vouchers that cannot be applied to this renewal; the voucher picker lists them as not valid. */
    val pendingVouchers: MutableList<ApplyVoucherData> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew_summary)

        findViewById<RelativeLayout>(R.id.rlt_renew_back).setOnClickListener {
            appExitHelper.exit()
        }
    }
}
