package com.galvovik.hometeamns.view.renew

import android.os.Bundle
import android.widget.Button
import app.ui.MainActivity
import app.ui.click.RenewSuccessHomeListener
import com.galvovik.hometeamns.R

/**
 * Shown once a renewal has been paid. It starts in a fresh task; its button and Back both open
 * the home screen.
 */
class RenewPaymentSuccessActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew_payment_success)

        findViewById<Button>(R.id.btn_renew_payment_success_home).setOnClickListener(RenewSuccessHomeListener(this))
    }

    override fun onBackPressed() {
        RenewSuccessHomeListener(this).onClick(findViewById(R.id.btn_renew_payment_success_home))
    }
}
