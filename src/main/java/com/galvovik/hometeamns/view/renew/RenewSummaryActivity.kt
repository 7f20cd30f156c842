package com.galvovik.hometeamns.view.renew

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.MainActivity
import app.ui.click.RenewSummaryBackListener
import app.voucher.VoucherSelectionFragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData
import com.galvovik.hometeamns.view.renew.fragment.RenewCPFragment

/**
 * Summary step of a membership renewal. Its header (rlt_renew_header and view_renew_header) is
 * hidden while the voucher picker is shown, and the confirm-payment step goes in
 * fl_renew_confirm_payment: RenewCPFragment for the transaction in the extra transactionRefNo.
 */
class RenewSummaryActivity : MainActivity() {

    /**
     * Vouchers applied to this renewal. The voucher picker lists them as valid and writes the new
     * selection back here.
     */
    val appliedVouchers: MutableList<ApplyVoucherData> = mutableListOf()

    /** Vouchers that cannot be applied to this renewal; the voucher picker lists them as not valid. */
    val pendingVouchers: MutableList<ApplyVoucherData> = mutableListOf()

    /** Vouchers the last summary reported as applied to this renewal. */
    val confirmedVouchers: MutableList<ApplyVoucherData> = mutableListOf()

    /** The renewal's transaction; the payment step may hand back a new one. */
    var transactionRefNo = ""

    fun setTransactionReference(reference: String) {
        transactionRefNo = reference
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew_summary)

        findViewById<RelativeLayout>(R.id.rlt_renew_back).setOnClickListener(RenewSummaryBackListener(this))
        if (savedInstanceState == null) {
            val fragment = RenewCPFragment()
            fragment.arguments = Bundle().apply { putString("TRANSACTION_REF_PARAM", intent.getStringExtra("transactionRefNo")) }
            supportFragmentManager.beginTransaction().replace(R.id.fl_renew_confirm_payment, fragment).commit()
        }
    }

    override fun onBackPressed() {
        // Leaving the voucher picker shows the header again and has RenewCPFragment apply the selection.
        if (supportFragmentManager.findFragmentById(R.id.fl_renew_confirm_payment) is VoucherSelectionFragment) {
            findViewById<RelativeLayout>(R.id.rlt_renew_header).visibility = View.VISIBLE
            findViewById<View>(R.id.view_renew_header).visibility = View.VISIBLE
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("apply_voucher"))
            supportFragmentManager.popBackStack()
            return
        }
        super.onBackPressed()
    }
}
