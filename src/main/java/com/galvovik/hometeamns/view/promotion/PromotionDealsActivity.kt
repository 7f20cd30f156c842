package com.galvovik.hometeamns.view.promotion

import android.os.Bundle
import android.widget.RelativeLayout
import app.ui.MainActivity
import com.galvovik.hometeamns.R

/**
 * Promotions and deals screen, opened from the home menu, the sidebar and promotion deep links
 * that carry no promotion id. It shows the title bar above the fl_promotions_deals container that
 * holds the deals list; the back button leaves the screen.
 */
class PromotionDealsActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_deals)

        findViewById<RelativeLayout>(R.id.rlt_promotions_back).setOnClickListener {
            appExitHelper.exit()
        }
    }
}
