/*
 * Runs the family-membership flow in one container, R.id.fl_family_membership, swapping fragments
 * there and holding the state they share: member name and id, voucher lists, the payment
 * transaction reference, the OTP analytics event name and a handler and runnable pair. onCreate
 * picks the first fragment from an intent extra, but only on a fresh start. onBackPressed acts on
 * whichever fragment fills the container before it pops the back stack. askPermission and
 * onRequestPermissionsResult form a two-step camera permission path that ends in
 * AddEditFamilyMemberFragment.takePhoto.
 */
package com.galvovik.hometeamns.view.profile.family

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.network.ApiClient
import app.family.member.AddFamilySuccessFragment
import app.family.member.FamilyMembershipListFragment
import app.family.member.FamilyPaymentOptionsFragment
import app.ui.MainActivity
import app.util.logScreenView
import app.voucher.VoucherSelectionFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.profile.ProfileActivity
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment
import com.galvovik.hometeamns.view.profile.family.fragment.FamilyCPFragment
import com.galvovik.hometeamns.view.profile.family.fragment.FamilyVerifyOTPFragment

class FamilyMembershipActivity: MainActivity() {

    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Both are saved by askPermission so the result callback can match the request code and knows
     * which fragment to hand the camera to.
     */
    private var permissionRequestCode = 0
    private var permissionFragment: Fragment? = null
    val fragmentManager: FragmentManager = supportFragmentManager

    var memberName = ""
    var memberId = ""
    var otpAnalyticsEvent = ""

    /**
     * These lists live on the activity, so they outlive any single fragment in the flow.
     */
    val vouchers = mutableListOf<ApplyVoucherData>()
    val appliedVouchers = mutableListOf<ApplyVoucherData>()
    val selectedVouchers = mutableListOf<ApplyVoucherData>()
    var transactionRefNo = ""

    /**
     * Back from the OTP screen removes pendingRunnable from handler. showFamilyListFragment clears
     * pendingAction.
     */
    var handler: Handler? = null
    var pendingRunnable: Runnable? = null
    var pendingAction: String? = null
    /**
     * Sent as newsletter_subscribe (1 or 0) with the family make_payment request. Nothing in this
     * flow opts in, so it stays false.
     */
    var isNewsSubscribed = false

    /**
     * Camera and storage (camera only on Android 10 and newer) are requested together. If either
     * one is missing, both are requested and the camera is not launched here. It is launched
     * from onRequestPermissionsResult once both are granted.
     */
    fun askPermission(fragment: Fragment, permissionRequestCode: Int) {
        this.permissionFragment = fragment
        this.permissionRequestCode = permissionRequestCode

        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            arrayOf(Manifest.permission.CAMERA)
        else arrayOf(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

        for (permission in permissions) {
            val checkPermission = ContextCompat.checkSelfPermission(this, permission)
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, permissionRequestCode)
                return
            }
        }

        // Only AddEditFamilyMemberFragment has an action. Any other fragment gets nothing even
        // when every permission is already granted.
        when (fragment) {
            is AddEditFamilyMemberFragment -> fragment.takePhoto()
        }
    }

    /**
     * The replace is not added to the back stack, so back from the list is handled by the
     * FamilyMembershipListFragment branch of onBackPressed.
     */
    fun showFamilyListFragment() {
        val ft = fragmentManager.beginTransaction()
        ft.replace(R.id.fl_family_membership, FamilyMembershipListFragment())
        ft.commit()
        pendingAction = null
    }

    /**
     * Branches that return leave the screen without popping. All others run their side effect and
     * then fall through to popBackStack.
     */
    override fun onBackPressed() {
        val currentFragment = fragmentManager.findFragmentById(R.id.fl_family_membership)
        when (currentFragment) {
            is FamilyMembershipListFragment -> {
                // The clear-task and new-task flags make ProfileActivity the root of a fresh task,
                // so back from it will not return here.
                val intent = Intent(this, ProfileActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                return
            }
            is AddEditFamilyMemberFragment -> {
                logScreenView(
                    firebaseAnalytics, "my_account_dependents_overview")
            }
            is AddFamilySuccessFragment -> {
                // The success screen can be the first fragment set by onCreate, with no back stack
                // entry below it, so it is replaced with the list instead of popped.
                showFamilyListFragment()
                return
            }
            is FamilyVerifyOTPFragment -> {
                // otpAnalyticsEvent is set outside this file. While it is still empty, an empty
                // name is logged.
                logScreenView(
                    firebaseAnalytics, otpAnalyticsEvent)

                // Removing the callback stops a delayed OTP task from running after the screen is
                // gone.
                pendingRunnable?.let {
                    handler?.removeCallbacks(it)
                }
            }
            is FamilyCPFragment -> {
                // Leaving the payment screen cancels the transaction named by transactionRefNo.
                // The reply is ignored, and the pop below runs without waiting for it.
                val apiClient = ApiClient(this)

                val params = HashMap<String, String>()
                params["transaction_ref_no"] = transactionRefNo

                apiClient.post(
                    null, "/payment/cancel_transaction", false, params, false
                ) { status, responseObject, errorResponseObject ->
                    when (status) {
                        "success" -> {

                        }
                    }
                }

                logScreenView(
                    firebaseAnalytics, "my_account_dependent_verify_otp")
            }
            is VoucherSelectionFragment -> {
                logScreenView(
                    firebaseAnalytics, "my_account_confirm_payment")

                // Local receivers get "apply_voucher" before the voucher screen is popped.
                val intent = Intent("apply_voucher")
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            }
            is FamilyPaymentOptionsFragment -> {
                logScreenView(
                    firebaseAnalytics, "my_account_confirm_payment")
            }
        }
        // On an empty back stack the pop does nothing, and super.onBackPressed is never called, so
        // the activity stays open.
        fragmentManager.popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_family_membership)

        firebaseAnalytics = Firebase.analytics

        // On recreation the FragmentManager restores the container's fragment itself. Replacing it
        // here would drop that restored state.
        if (savedInstanceState != null) return

        val fragment: Fragment

        // A missing extra counts as false, so the list screen is shown.
        when (intent.getBooleanExtra("isAddFamilyPaymentSuccess", false)) {
            false -> fragment = FamilyMembershipListFragment()
            true -> fragment = AddFamilySuccessFragment()
        }

        val ft = fragmentManager.beginTransaction()
        ft.replace(R.id.fl_family_membership, fragment)
        ft.commit()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes go only to super.
        if (requestCode == permissionRequestCode) {
            // The results match the permissions requested in askPermission. All of them must be
            // granted.
            if (grantResults.isNotEmpty() &&
                grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                permissionFragment?.let {
                    when (it) {
                        is AddEditFamilyMemberFragment -> it.takePhoto()
                    }
                }
            }
            else {
                // An empty result array, as when the request is interrupted, also ends here.
                showShortToast(this, "Permission denied")
            }
        }
    }
}
