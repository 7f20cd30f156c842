/*
 * Shows one e-wallet voucher's details, using extras from the launching intent: title, HTML
 * description, terms, id, an optional header image and whether the bottom bar appears. onCreate
 * reads those extras first, then builds the header slider, a row of text tabs and the slide seek
 * bar. Clicks and slides go to separate listener objects that are given this activity. The
 * description, terms, id and tab lists are kept in public fields rather than locals. Analytics is
 * set up in onCreate and used on every onResume.
 */
package com.galvovik.hometeamns.view.eWallet

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.viewpager2.widget.ViewPager2
import app.ui.adapters.SliderAdapter3
import app.ui.MainActivity
import app.ewallet.voucher.EWalletButtonListener
import app.ewallet.voucher.SlideToRedeemListener
import app.ewallet.voucher.WalletOptionClickListener
import app.util.logScreenView
import app.util.setHtmlText
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.SliderData
import com.galvovik.hometeamns.utility.CustomSlideSeekBar

class EWalletDetailActivity : MainActivity() {
    lateinit var viewPagerPromotions: ViewPager2
    /**
     * Gets at most one entry, the header image, which is added only when the image extra is
     * non-empty.
     */
    val sliderItems: ArrayList<SliderData> = ArrayList()
    var tabTitles: MutableList<String> = ArrayList()
    /**
     * Filled in the same order as tabTitles, so a tab's tag index also indexes this list.
     */
    @JvmField var tabViews: MutableList<View> = ArrayList()
    @JvmField var description = ""
    @JvmField var termsConditions = ""
    /**
     * -999 is also the default when the intent has no id extra, so reading -999 means the extra
     * was absent or was itself -999.
     */
    @JvmField var id: Int = -999

    lateinit var firebaseAnalytics: FirebaseAnalytics

    // Resolves a color resource and applies the given alpha fraction (0.0 - 1.0)
    fun colorWithAlpha(resId: Int, alpha: Double): Int {
        // The alpha is truncated, not rounded: 0.3 gives 76.5, which is stored as 76.
        return ColorUtils.setAlphaComponent(getColor(resId), (alpha * 255).toInt())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_e_wallet_detail)

        //FirebaseProvider
        firebaseAnalytics = Firebase.analytics

        // A string template around a nullable extra gives the literal text "null" when the extra
        // is missing, which is why the later checks compare against "null" rather than null.
        title = "${intent.getStringExtra("title")}"
        title.let {
            val txtTitle = findViewById<TextView>(R.id.txt_e_wallet_details)
            txtTitle.text = it
        }
        description = "${intent.getStringExtra("description")}"
        termsConditions = "${intent.getStringExtra("terms_conditions")}"
        id = intent.getIntExtra("id", -999)

        // A missing extra counts as false, which hides both the spacer and the bottom bar.
        var hasSlide = intent.getBooleanExtra("hasSlide", false)
        if(hasSlide){
            val view = findViewById<View>(R.id.view_e_wallet_space)
            view.visibility = View.VISIBLE

            val rltBottomBar = findViewById<RelativeLayout>(R.id.rlt_e_wallet_bottom_bar)
            rltBottomBar.visibility = View.VISIBLE
        }
        else {
            val view = findViewById<View>(R.id.view_e_wallet_space)
            view.visibility = View.GONE

            val rltBottomBar = findViewById<RelativeLayout>(R.id.rlt_e_wallet_bottom_bar)
            rltBottomBar.visibility = View.GONE
        }

        //Details View
        if(description != "null") {
            val txtDetails = findViewById<TextView>(R.id.txt_e_wallet_content)
            txtDetails.setHtmlText(description)
        }

        //Header Back Button
        val rltBack = findViewById<RelativeLayout>(R.id.rlt_e_wallet_voucher_back)
        rltBack.setOnClickListener(EWalletButtonListener(this))

        //Header Image Slider ViewPager2
        val file = getIntent().getStringExtra("image")
        // viewPagerPromotions is assigned only in this branch, so it stays uninitialized when the
        // image extra is null or empty.
        file?.let {
            if (it.isNotEmpty()) {
                sliderItems.add(SliderData(file, ""))

                viewPagerPromotions = findViewById<ViewPager2>(R.id.viewPager_e_wallet_detail)
                val sliderAdapter = SliderAdapter3(this, sliderItems)
                viewPagerPromotions.adapter = sliderAdapter
            }
        }

        //Category Tab
        tabViews.clear()
        tabTitles.clear()
        // Tab order is fixed: Details comes first, then Terms & Conditions, and each is skipped
        // when its extra was missing.
        if(description != "null") {
            tabTitles.add("Details")
        }
        if(termsConditions != "null") {
            tabTitles.add("Terms & Conditions")
        }

        val blackGrey = Color.parseColor("#282828")
        val colorPrimary = getColor(R.color.colorPrimary)
        val separatorGrey = Color.parseColor("#E6E6E6")
        // The underline is shown only when at least one tab exists.
        if (tabTitles.size > 0) {
            val line = findViewById<View>(R.id.view_line)
            line.visibility = View.VISIBLE
        }
        else{
            val line = findViewById<View>(R.id.view_line)
            line.visibility = View.GONE
        }

        for (i in 0 until tabTitles.size) {
            val inflater = layoutInflater
            val tabView = inflater.inflate(R.layout.category_layout_2, null, false)
            val tabSpareView = inflater.inflate(R.layout.category_space_layout_2, null, false)

            val txtTabTitle = tabView.findViewById<TextView>(R.id.txt_option)
            txtTabTitle.text = tabTitles[i]

            val rltTab = tabView.findViewById<RelativeLayout>(R.id.rlt_option)
            // Stores the tab's position in tabTitles and tabViews as the tag of its clickable
            // layout.
            rltTab.tag = i

            // Only the first tab keeps its layout's default separator and text colors and is set
            // bold. Later tabs get a grey separator, dark text and normal weight.
            if (i != 0) {
                tabView.findViewById<View>(R.id.view_option).setBackgroundColor(separatorGrey)
                tabView.findViewById<TextView>(R.id.txt_option).setTextColor(blackGrey)
                tabView.findViewById<TextView>(R.id.txt_option).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
            } else {
                tabView.findViewById<TextView>(R.id.txt_option).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.BOLD)
            }

            tabView.findViewById<RelativeLayout>(R.id.rlt_option).setOnClickListener(WalletOptionClickListener(
                this,
                tabView,
                colorPrimary,
                separatorGrey,
                blackGrey,
            ))

            val tabCategory = findViewById<LinearLayout>(R.id.ln_tab_category)
            tabCategory.addView(tabView)

            // Spacers go only between tabs: with two tabs the row is tab, spacer, tab.
            if (i + 1 != tabTitles.size) {
                val tabSpaceCategory = findViewById<LinearLayout>(R.id.ln_tab_category)
                tabSpaceCategory.addView(tabSpareView)
            }

            tabViews.add(tabView)
        }

        //Slide To Redeem
        val txtSeekBar = findViewById<TextView>(R.id.txt_seekBar)
        // This is the same calculation as colorWithAlpha(R.color.black, 0.3), which gives black at
        // alpha 76.
        txtSeekBar.setTextColor(ColorUtils.setAlphaComponent(getColor(R.color.black), (255 * 0.3).toInt()))
        val seekBar = findViewById<CustomSlideSeekBar>(R.id.seekBar_e_wallet_slide)
        seekBar.setOnSeekBarChangeListener(SlideToRedeemListener(this))
    }

    override fun onResume() {
        super.onResume()

        // firebaseAnalytics is assigned in onCreate, which runs before onResume, so the lateinit
        // is ready here. The event is logged each time the screen resumes.
        firebaseAnalytics.logScreenView("my_account_e_wallet_voucher_detail")
    }
}
