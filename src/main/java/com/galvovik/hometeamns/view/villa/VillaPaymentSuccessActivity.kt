package com.galvovik.hometeamns.view.villa

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.storage.SharedPrefManager
import app.util.logScreenView
import app.villa.ui.FacilitiesNavigationListener
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.HomeActivity
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * Shown after VillaActivity.completePayment succeeds; VillaActivity starts it in a fresh task. It
 * leaves either for the facilities screen (FacilitiesNavigationListener) or for home, which opens
 * with its drawer, like the other payment-result screens. Back also goes home.
 */
class VillaPaymentSuccessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_villa_payment_success)

        findViewById<Button>(R.id.btn_villa_payment_back_to_facilities)
            .setOnClickListener(FacilitiesNavigationListener(this))
        findViewById<RelativeLayout>(R.id.rlt_villa_payment_home).setOnClickListener { goHome() }
    }

    override fun onResume() {
        super.onResume()
        Firebase.analytics.logScreenView("villa_booking_payment_success")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        goHome()
    }

    private fun goHome() {
        val intent = if (SharedPrefManager.getInstance(this).isLoggedIn) {
            Intent(this, HomeActivity::class.java)
        } else {
            Intent(this, GuestHomeActivity::class.java)
        }
        intent.putExtra("isDrawerOpen", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }
}
