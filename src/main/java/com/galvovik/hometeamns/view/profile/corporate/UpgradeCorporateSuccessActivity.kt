package com.galvovik.hometeamns.view.profile.corporate

import android.os.Bundle
import android.widget.Button
import app.ui.MainActivity
import app.corporate.NoOpBackCallback
import app.corporate.UpgradeSuccessClickListener
import com.galvovik.hometeamns.R

/**
 * Shown once a corporate membership has been paid for or activated. It starts in a fresh task; its button opens
 * the home screen; Back does nothing.
 */
class UpgradeCorporateSuccessActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_corporate_success)

        findViewById<Button>(R.id.btn_upgrade_corporate_success_home).setOnClickListener(UpgradeSuccessClickListener(this))
        onBackPressedDispatcher.addCallback(this, NoOpBackCallback(true))
    }
}
