package com.galvovik.hometeamns.view.registration

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import app.network.ApiClient
import androidx.fragment.app.Fragment
import app.registration.ui.CommunicationFragment
import app.registration.ui.FamilyMemberFragment
import app.registration.ui.SignUpTypeFragment
import app.ui.MainActivity
import app.util.logEvent
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData
import com.galvovik.hometeamns.models.FileData
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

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

    /** The confirm-payment step's name for appliedVouchers. */
    val voucherOptions: MutableList<ApplyVoucherData> get() = appliedVouchers

    /** Corporate sign-up (HTD verified): the family step is skipped and "htd" is sent. */
    var isLocked = false

    /** Singpass details handed from the sign-up type step to the personal-info form, in the slots
     *  SignUpTypeFragment writes them to (name holds the NRIC, email the name, and so on). */
    var name = ""; var email = ""; var mobile = ""; var password = ""; var dateOfBirth = ""
    var referralCode = ""; var postalCode = ""; var floor = ""; var address = ""
    var nationality = ""; var city = ""; var country = ""

    /** The applicant's document (index 0) and the family members' documents. */
    val selectedFiles: MutableList<FileData> = mutableListOf()
    val uploadedFiles: MutableList<FileData> = mutableListOf()

    var transactionRefNo = ""

    /** Page 1 of the corporate sign-up, kept while its HTD is confirmed. */
    var userId: String? = null
    private var traceName: String? = null
    private var permissionFragment: Fragment? = null

    /** The running OTP countdown of the affiliate step, stopped when the screen goes. */
    var handler: Handler? = null
    var backRunnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        findViewById<RelativeLayout>(R.id.rlt_back_parent).setOnClickListener {
            onBackPressed()
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_registration,
                SignUpTypeFragment.newInstance(null, null, null, null, null, null)).commit()
        }
    }

    fun updateTransactionRefNo(refNo: String) { transactionRefNo = refNo }

    override fun onDestroy() {
        backRunnable?.let { handler?.removeCallbacks(it) }
        super.onDestroy()
    }

    /** The camera is asked for before a step takes a photo of a document. */
    fun requestPermission(fragment: Fragment, requestCode: Int) {
        permissionFragment = fragment
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera(fragment)
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            permissionFragment?.let { openCamera(it) }
        }
    }

    /** The step that asked takes its photo: Communication's document or a family member's. */
    private fun openCamera(fragment: Fragment) {
        when (fragment) {
            is CommunicationFragment -> fragment.openCamera()
            is FamilyMemberFragment -> fragment.takePhoto()
        }
    }

    /** Leaving payment: the pending registration transaction is given up. */
    fun cancelTransaction() {
        if (transactionRefNo.isEmpty()) return
        ApiClient(this).post(null, "/payment/cancel_transaction", false,
            hashMapOf("transaction_ref_no" to transactionRefNo), false, false)
        transactionRefNo = ""
    }

    /** Analytics of the sign-up funnel: which kind was started, and how it ended. */
    fun startTrace(kind: String) { traceName = kind }

    fun stopTraceComplete() { stopTrace("complete") }

    fun stopTraceIncomplete() { stopTrace("incomplete") }

    private fun stopTrace(end: String) {
        traceName?.let { logEvent(Firebase.analytics, "registration_${it.lowercase()}_$end") }
        traceName = null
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
