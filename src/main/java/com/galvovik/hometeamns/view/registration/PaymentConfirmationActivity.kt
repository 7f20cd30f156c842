package com.galvovik.hometeamns.view.registration

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.ui.MainActivity
import app.util.logScreenView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.HomeActivity
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * The end of a registration: the new account is signed in (its tokens were saved before this
 * screen opens), and the welcome e-mail goes to the address shown. Continue opens the member home.
 * Extras: firebase_module, email, type ("affiliate" or "guest" for those accounts).
 */
class PaymentConfirmationActivity : MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_confirmation)
        val kind = when (intent.getStringExtra("type")) { "affiliate" -> "affiliate account"; "guest" -> "guest account"; else -> "membership" }
        findViewById<TextView>(R.id.txt_confirmation_message).text =
            "Your $kind registration is complete. A confirmation has been sent to ${intent.getStringExtra("email")}."
        findViewById<Button>(R.id.btn_confirmation_continue).setOnClickListener { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        logScreenView(Firebase.analytics, intent.getStringExtra("firebase_module") ?: "registration_success")
    }

    override fun onBackPressed() {
        startActivity(Intent(this, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
