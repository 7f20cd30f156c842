package com.galvovik.hometeamns.view.promotion

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import app.ui.MainActivity
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.HomeActivity
import promotion.deals.PromotionsDealsFragment
import unnamed.BackPressListener

/**
 * Promotions and deals screen, opened from the home menu, the sidebar and promotion deep links
 * that carry no promotion id. It shows the title bar above the fl_promotions_deals container, which
 * holds PromotionsDealsFragment; the search and category lists open over it. Back closes the top
 * list; after a purchase (type "success") the screen was opened in a fresh task, so Back from the
 * deals page goes home.
 */
class PromotionDealsActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_deals)

        findViewById<RelativeLayout>(R.id.rlt_promotions_back).setOnClickListener(BackPressListener(0, this))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_promotions_deals, PromotionsDealsFragment()).commit()
        }
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 0 && intent.getStringExtra("type") == "success") {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
