package com.galvovik.hometeamns.view.registration

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import app.ui.MainActivity
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData

/**
 * Membership sign-up screen, opened from the login screen ("create account" and the instruction
 * dialog's "sign up now"). Its steps are fragments shown in the fl_registration container under
 * the back header (rlt_back_parent and view_registration_header).
 */
class RegistrationActivity : MainActivity() {

    /** Vouchers picked on the voucher step, copied in by ApplyVoucherClickListener. */
    val voucherList: MutableList<ApplyVoucherData> = mutableListOf()

    /** Vouchers already applied to this registration; the voucher step lists them as unavailable. */
    val appliedVouchers: MutableList<ApplyVoucherData> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        findViewById<RelativeLayout>(R.id.rlt_back_parent).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Ends the voucher step: the header it hid is shown again and its fragment is popped, so the
     * payment step underneath continues with voucherList.
     */
    fun onPaymentConfirmed() {
        findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.VISIBLE
        findViewById<View>(R.id.view_registration_header).visibility = View.VISIBLE
        supportFragmentManager.popBackStack()
    }
}
