package com.galvovik.hometeamns.view.eWallet

import android.os.Bundle
import android.widget.RelativeLayout
import app.ui.MainActivity
import com.galvovik.hometeamns.R

/**
 * The e-wallet voucher screen. The guest home menu opens it with the "type" extra "guest" once a
 * guest e-wallet login is stored. It shows the title bar above the ln_e_wallet_content area that
 * holds the vouchers; the back button leaves the screen.
 */
class EWalletVoucherActivity : MainActivity() {

    /** The "type" extra: "guest" for a guest e-wallet login, empty for a member. */
    var userType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_e_wallet_voucher)
        userType = intent.getStringExtra("type") ?: ""

        findViewById<RelativeLayout>(R.id.rlt_e_wallet_back).setOnClickListener {
            appExitHelper.exit()
        }
    }
}
