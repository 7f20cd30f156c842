package com.galvovik.hometeamns.view.promotion

import android.os.Bundle
import android.widget.Button
import app.promotion.PromotionSuccessDealsClickListener
import app.ui.MainActivity
import com.galvovik.hometeamns.R

/**
 * Shown once a voucher purchase has been paid. It starts in a fresh task; its button and Back both
 * open the deals list.
 */
class PromotionSuccessActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_success)

        findViewById<Button>(R.id.btn_promotion_success_deals).setOnClickListener(PromotionSuccessDealsClickListener(this))
    }

    override fun onBackPressed() {
        PromotionSuccessDealsClickListener(this).onClick(findViewById(R.id.btn_promotion_success_deals))
    }
}
