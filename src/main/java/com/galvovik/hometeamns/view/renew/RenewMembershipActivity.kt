package com.galvovik.hometeamns.view.renew

import android.os.Bundle
import android.widget.RelativeLayout
import app.ui.MainActivity
import com.galvovik.hometeamns.R

/**
 * Membership renewal screen, opened from the home renew button and the "membership" deep link.
 * It shows the title bar above the ln_renew_content area that holds the renewal options; the back
 * button leaves the screen.
 */
class RenewMembershipActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew_membership)

        findViewById<RelativeLayout>(R.id.rlt_renew_back).setOnClickListener {
            appExitHelper.exit()
        }
    }
}
