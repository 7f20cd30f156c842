/*
 * Runs the villa access flow in one fragment container. It picks the first screen from the
 * launching intent's "action" extra and copies the other extras into public fields that the
 * screens read. Back presses are handled according to the fragment currently in the container:
 * some pop the back stack and restore the title, the divider view or the toolbar, some close the
 * activity, and two screens ignore the press. Screens that pop back to the access screen also send
 * a local "villa_access" broadcast with an "action" extra. Camera permission goes through
 * askPermissionAndStartCamera, and onResume asks again while a request is still marked pending.
 */
package com.galvovik.hometeamns.view.villa.access

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galvovik.hometeamns.R
import app.biometric.PermissionHelper
import com.galvovik.hometeamns.view.villa.access.fragment.InventoryAcknowledgementFragment
import app.villa.access2.ViewMapFragment
import com.galvovik.hometeamns.view.villa.access.fragment.ShareAccessFragment
import com.galvovik.hometeamns.view.villa.access.fragment.VillaAccessFragment
import app.villa.access2.VillaAccessSuccessFragment
import app.villa.access2.VillaBookingDetailsCPFragment
import app.villa.access2.VillaBookingDetailsFragment
import app.villa.access2.VillaBookingPaymentMethodFragment
import app.villa.access2.VillaPaymentWebFragment
import app.villa.access2.VillaVerificationFragment
import app.villa.access.VillaAccessBackListener
import com.galvovik.hometeamns.view.villa.access.fragment.StartCameraRunnable

class VillaAccessActivity : AppCompatActivity() {
    /**
     * Starts true and turns false only when permission is granted while the verification screen is
     * the requesting fragment.
     */
    @JvmField var cameraDenied = true
    /**
     * While true, back from ShareAccessFragment closes the activity. While false, back pops the
     * share screen and sets this back to true.
     */
    @JvmField var shareAccessPaused = true
    @JvmField var villaId = ""
    @JvmField var checkIn = ""
    @JvmField var checkOut = ""
    @JvmField var guestName = ""
    @JvmField var day = ""
    @JvmField var month = ""
    @JvmField var pdf = ""
    @JvmField var module = ""
    @JvmField var guestAccessToken = ""
    @JvmField var doorAccess = false
    @JvmField var poolAccess = false
    @JvmField var gymAccess = false
    /**
     * While true, back from the verification screen clears the flag, pops the screen and
     * broadcasts "gym_redeem" instead of running the default back handling.
     */
    @JvmField var gymRedeemPending = false
    @JvmField var gymQuantity = 1
    @JvmField var shared = false
    /**
     * Read outside this class, for example by VillaAccessPaymentCallback, to swap screens in
     * R.id.fl_villa_access.
     */
    @JvmField val fragmentManager: FragmentManager = supportFragmentManager
    /**
     * Written by VillaAccessPaymentCallback with "response_message" when the payment reply carries
     * code "007".
     */
    var errorMessage = ""
    @JvmField var pageIndex = 1
    /**
     * Assigned at the start of every permission request. onResume reads it only when
     * permissionPending is true, and that flag can only be set after this field has been assigned,
     * so the lateinit read does not fail.
     */
    lateinit var childFragment: Fragment
    /**
     * Marks a denied request that onResume should repeat for childFragment.
     */
    private var permissionPending = false

    override fun onBackPressed() {
        // Screens not matched here fall through to the default back handling.
        // VillaAccessSuccessFragment and VillaPaymentWebFragment have empty branches, so back does
        // nothing on those screens.
        when (supportFragmentManager.findFragmentById(R.id.fl_villa_access)) {
            is VillaBookingDetailsFragment -> finish()
            is VillaAccessFragment -> finish()
            is VillaVerificationFragment -> {
                if (gymRedeemPending) {
                    gymRedeemPending = false
                    val txtVillaAccessTitle =
                        findViewById<TextView>(R.id.txt_villa_access_title)
                    txtVillaAccessTitle.text = getString(R.string.villa_access)
                    // The pop runs before the broadcast, so receivers act once the verification
                    // screen has been removed.
                    fragmentManager.popBackStack()
                    val bookingCpIntent =
                        Intent("villa_access")
                    bookingCpIntent.putExtra("action", "gym_redeem")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(bookingCpIntent)
                } else {
                    super.onBackPressed()
                }
            }
            is InventoryAcknowledgementFragment -> {
                // Back from inventory acknowledgement pops it and hides both the divider view and
                // the toolbar.
                fragmentManager.popBackStack()
                val viewVillaAccess = findViewById<View>(R.id.view_villa_access)
                viewVillaAccess.visibility = View.GONE
                val rltToolbar = findViewById<RelativeLayout>(R.id.rlt_villa_access_toolbar)
                rltToolbar.visibility = View.GONE
            }
            is VillaBookingDetailsCPFragment -> {
                // Popping returns to the inventory acknowledgement screen, so that screen's title
                // is restored and the divider stays hidden.
                fragmentManager.popBackStack()
                val viewVillaAccess = findViewById<View>(R.id.view_villa_access)
                viewVillaAccess.visibility = View.GONE
                val txtVillaAccessTitle =
                    findViewById<TextView>(R.id.txt_villa_access_title)
                txtVillaAccessTitle.text = getString(R.string.inventory_acknowledgement)
            }
            is VillaBookingPaymentMethodFragment -> {
                // Popping returns to the payment confirmation step, so its title is shown again.
                fragmentManager.popBackStack()
                val txtVillaAccessTitle =
                    findViewById<TextView>(R.id.txt_villa_access_title)
                txtVillaAccessTitle.text = getString(R.string.confirm_payment)
            }
            is ShareAccessFragment -> {
                if (!shareAccessPaused) {
                    shareAccessPaused = true
                    fragmentManager.popBackStack()
                    val txtVillaAccessTitle =
                        findViewById<TextView>(R.id.txt_villa_access_title)
                    txtVillaAccessTitle.text = getString(R.string.villa_access)
                    val viewVillaAccess = findViewById<View>(R.id.view_villa_access)
                    viewVillaAccess.visibility = View.VISIBLE
                    // The "timer" action is sent after returning to the access screen, and the
                    // same action is sent from the map branch.
                    val timerIntent = Intent("villa_access")
                    timerIntent.putExtra("action", "timer")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(timerIntent)
                } else {
                    finish()
                }
            }
            is ViewMapFragment -> {
                // The map hides the divider and toolbar, so both are made visible again after
                // popping back.
                fragmentManager.popBackStack()
                val viewVillaAccess = findViewById<View>(R.id.view_villa_access)
                viewVillaAccess.visibility = View.VISIBLE
                val rltToolbar = findViewById<RelativeLayout>(R.id.rlt_villa_access_toolbar)
                rltToolbar.visibility = View.VISIBLE
                val timerIntent = Intent("villa_access")
                timerIntent.putExtra("action", "timer")
                LocalBroadcastManager.getInstance(this).sendBroadcast(timerIntent)
            }
            is VillaAccessSuccessFragment -> {
            }
            is VillaPaymentWebFragment -> {
            }
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_villa_access)

        val action = intent.getStringExtra("action")
        // Because of the string template, a missing extra becomes the text "null" rather than an
        // empty string.
        villaId = "${intent.getStringExtra("id")}"
        checkIn = "${intent.getStringExtra("checkIn")}"
        checkOut = "${intent.getStringExtra("checkOut")}"
        guestName = "${intent.getStringExtra("name")}"
        day = "${intent.getStringExtra("day")}"
        month = "${intent.getStringExtra("month")}"
        pdf = "${intent.getStringExtra("pdf")}"
        module = "${intent.getStringExtra("module")}"
        guestAccessToken = "${intent.getStringExtra("guest_access_token")}"
        doorAccess = intent.getBooleanExtra("hasDoorAccess", false)
        poolAccess = intent.getBooleanExtra("hasPoolAccess", false)
        gymAccess = intent.getBooleanExtra("hasGymAccess", false)
        shared = intent.getBooleanExtra("isShared", false)

        // Only "ACTIVE" opens the verification screen, which gets check-in and check-out as
        // arguments. Any other value, including a missing extra, opens VillaAccessFragment.
        if (action == "ACTIVE") {
            val transaction: FragmentTransaction =
                fragmentManager.beginTransaction()
            transaction.replace(
                R.id.fl_villa_access, VillaVerificationFragment().apply
                {
                    val bundle: Bundle = Bundle()
                    bundle.putString("CHECK_IN_PARAM", checkIn)
                    bundle.putString("CHECK_OUT_PARAM", checkOut)
                    this.arguments = bundle
                })
            transaction.commit()
        } else {
            val transaction: FragmentTransaction =
                fragmentManager.beginTransaction()
            transaction.replace(
                R.id.fl_villa_access,
                VillaAccessFragment()
            )
            transaction.commit()
        }

        findViewById<RelativeLayout>(R.id.rlt_back_parent_villa_access)
            .setOnClickListener(VillaAccessBackListener(this))
    }

    fun askPermissionAndStartCamera(fragment: Fragment) {
        // Cleared before each request, so only the outcome of this request decides whether
        // onResume asks again.
        permissionPending = false
        childFragment = fragment
        val permissionHelper = PermissionHelper(
            this
        ) { granted, permission ->
            if (granted) {
                // A grant starts the camera only for the verification screen. For other fragments
                // nothing happens here.
                if (fragment is VillaVerificationFragment) {
                    cameraDenied = false
                    val view = fragment.view
                    // With no fragment view, for example after the view was destroyed, the camera
                    // is not started.
                    if (view != null) {
                        // Start the verification camera once the provider is ready
                        val cameraProviderFuture =
                            ProcessCameraProvider.getInstance(fragment.requireContext())
                        // The runnable runs on the main thread once the camera provider future
                        // completes.
                        cameraProviderFuture.addListener(
                            StartCameraRunnable(fragment, cameraProviderFuture, view),
                            ContextCompat.getMainExecutor(fragment.requireContext())
                        )
                    }
                }
            } else {
                cameraDenied = true
                // A denial with a false second flag sets the pending mark, and the next onResume
                // repeats the whole request.
                if (!permission) {
                    permissionPending = true
                }
            }
        }
        permissionHelper.requestCameraPermission()
    }

    override fun onResume() {
        super.onResume()

        // Repeats the request for the same fragment, which resets permissionPending before asking.
        if (permissionPending) {
            askPermissionAndStartCamera(childFragment)
        }
    }
}
