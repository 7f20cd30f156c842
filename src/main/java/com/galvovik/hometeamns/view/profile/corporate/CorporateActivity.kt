package com.galvovik.hometeamns.view.profile.corporate

import android.os.Bundle
import android.widget.RelativeLayout
import app.corporate.CorporateBackCallback
import app.corporate.CorporateBackClickListener
import app.corporate.payment.UpgradeCorporateFragment
import app.ui.MainActivity
import com.galvovik.hometeamns.R

/**
 * Upgrade to a corporate membership, from My account: UpgradeCorporateFragment lists the types,
 * its Proceed adds ConfirmPaymentFragment2 in fl_corporate. Back leaves from the first step and
 * goes back one step otherwise (CorporateBackCallback).
 */
class CorporateActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_corporate)

        findViewById<RelativeLayout>(R.id.rlt_corporate_back).setOnClickListener(CorporateBackClickListener(this))
        onBackPressedDispatcher.addCallback(this, CorporateBackCallback(this, true))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_corporate, UpgradeCorporateFragment()).commit()
        }
    }
}
