/*
 * Shows the detail screen for one deal, whose kind comes from the "dealType" intent extra.
 * onCreate sets up the layout, attaches the click listeners and reveals the bottom bar that
 * matches the deal type. Each onResume resets the voucher counter to 1, builds a path from the
 * "id" extra and the deal type, and fetches it through ApiClient. On success the matching bind
 * function copies data.detail into the views and into this activity's public fields, refills
 * sliders and rebuilds the pager. buildCategoryTabs then derives the tabs from the stored
 * description and terms, and the listener classes read the public fields afterwards.
 */
package com.galvovik.hometeamns.view.promotion

import android.annotation.SuppressLint
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.promotion.CopyPromoClickListener
import app.promotion.FaqOptionClickListener
import app.promotion.PromotionWebViewClickListener
import app.promotion.TokenDealClickListener
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.ui.adapters.PromotionAdapter
import app.util.logScreenView
import app.util.setHtmlText
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.SliderData
import com.galvovik.hometeamns.utility.showDismissableAlert
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_promotion_detail.*
import kotlinx.android.synthetic.main.category_layout.view.*
import org.json.JSONException
import org.json.JSONObject
import unnamed.PromotionDetailClickListener

class PromotionDetailActivity : MainActivity() {

    /**
     * Assigned in setupViewPager, which onCreate calls before any response can arrive.
     */
    private lateinit var viewPagerPromotions: ViewPager2
    @JvmField
    var quantity = 0
    @JvmField
    var voucherPrice = 0.0
    @JvmField
    var originalPrice = 0.0
    lateinit var  firebaseAnalytics: FirebaseAnalytics
    /**
     * Image URLs for the pager; PromotionAdapter receives this same list, and every bind function
     * clears it before refilling.
     */
    val sliders: MutableList<SliderData> =  mutableListOf()
    /**
     * Rebuilt by buildCategoryTabs; the position of a title matches the tag on its tab view and
     * the index used by optionContent.
     */
    var categoryTitles: MutableList<String> = mutableListOf()
    @JvmField
    var categoryViews: MutableList<View> = mutableListOf()
    @JvmField
    var voucherCount = 1
    /**
     * Compared with the text "null" in buildCategoryTabs; an empty string still produces a tab.
     */
    var description = ""
    var termsAndConditions = ""
    var subtitle = ""
    var promoCode = ""
    /**
     * Keeps "Proceed" only until a contest or token response overwrites it, and a missing
     * "cta_label" overwrites it with "".
     */
    @JvmField
    var ctaLabel = "Proceed"
    @JvmField
    var ctaUrl = ""
    @JvmField
    var messagePrompt = ""
    @JvmField
    var dealId = ""
    /**
     * The "dealType" extra as text, or "null" when absent; it chooses the bottom bar, the request
     * path and the bind function.
     */
    var dealType = ""

    /**
     * Text behind the tab at each index of categoryTitles, shown by FaqOptionClickListener. An
     * index with no tab gives "".
     */
    val firstOptionContent: String get() = optionContent(0)
    val secondOptionContent: String get() = optionContent(1)
    val thirdOptionContent: String get() = optionContent(2)

    /**
     * Looks up the title at the index rather than a fixed position. With description "null" and
     * terms present, the titles are ["Terms & Conditions"], so index 0 returns termsAndConditions
     * and index 1 returns "".
     */
    private fun optionContent(index: Int): String = when (categoryTitles.getOrNull(index)) {
        "Details" -> description
        "Terms & Conditions" -> termsAndConditions
        else -> ""
    }

    companion object {
        /**
         * Passed as the index for the back button's PromotionDetailClickListener; the other
         * buttons pass 1 to 4.
         */
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun buildCategoryTabs(activity: PromotionDetailActivity) {
            // Both lists and the container are emptied first; otherwise each onResume would append
            // another set of tabs.
            activity.categoryViews.clear()
            activity.categoryTitles.clear()
            activity.ln_faq_category.removeAllViews()

            // A JSON null is read back by optString as the text "null", and only that value drops
            // the tab.
            if(activity.description != "null"){
                activity.categoryTitles.add("Details")
            }
            if(activity.termsAndConditions != "null"){
                activity.categoryTitles.add("Terms & Conditions")
            }
            val activeTextColor = ContextCompat.getColor(activity, R.color.colorSecondary)
            val activeColor = ContextCompat.getColor(activity, R.color.colorPrimary)
            val activeLineColor = ContextCompat.getColor(activity, R.color.colorLightGrey2)
            val inActiveTextColor = ContextCompat.getColor(activity, R.color.colorDarkGrey)

            // The divider under the tabs shows only when at least one tab exists.
            if(activity.categoryTitles.size > 0){
                activity.view_line.visibility = View.VISIBLE
            } else {
                activity.view_line.visibility = View.GONE
            }


            for (i in 0 until activity.categoryTitles.size) {
                val inflater = activity.layoutInflater
                // Inflated without a parent, so the layout params are applied when the view is
                // added to ln_faq_category.
                val item = inflater.inflate(R.layout.category_layout, null, false)
                // A spacer is inflated on every pass but added only between tabs.
                val spaceItem = inflater.inflate(R.layout.category_space_layout, null, false)
                val title = item.txt_faq_option
                title.text = activity.categoryTitles[i]

                // The tag carries the tab's index, for example 1 for the second tab, for the click
                // listener to read.
                item.rlt_faq_option.tag = i

                // Only tab 0 keeps the default colours, which marks it as the selected tab on
                // first display.
                if(i != 0){
                    item.view_faq_option.setBackgroundColor(activeLineColor)
                    item.txt_faq_option.setTextColor(inActiveTextColor)
                    item.txt_faq_option.setTypeface(activity.resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
                } else{
                    item.txt_faq_option.setTypeface(activity.resources.getFont(R.font.helvetica_neue_medium), Typeface.BOLD)
                }
                item.rlt_faq_option.setOnClickListener(FaqOptionClickListener(activity, item, activeColor, activeTextColor, activeLineColor, inActiveTextColor))

                activity.ln_faq_category.addView(item)
                // Spacer only between tabs, not after the last one
                if(i + 1 != activity.categoryTitles.size) {
                    activity.ln_faq_category.addView(spaceItem)
                }
                // Added in the same order as categoryTitles, so index i in both lists refers to
                // the same tab.
                activity.categoryViews.add(item)
            }
        }

        @JvmStatic
        fun bindVoucherDetail(activity: PromotionDetailActivity, responseJson: JSONObject) {
            // Cleared first so that images from an earlier load don't pile up across resumes.
            activity.sliders.clear()
            val data = responseJson.optJSONObject("data")
            if (data != null) {
                val detail = data.optJSONObject("detail")
                if (detail != null) {
                    val title = detail.optString("name")
                    activity.txt_promotions_title.text = title
                    // The screen name is built from the shown title, for example
                    // "member_promotion_detail_" followed by the deal name.
                    logScreenView(activity.firebaseAnalytics, "member_promotion_detail_" + activity.txt_promotions_title.text)
                    val quantity = detail.optInt("quantity")
                    activity.quantity = quantity
                    val description = detail.optString("description")
                    activity.description = description
                    // -1.0 stands for a missing or non-numeric price and is checked below to blank
                    // the label.
                    val price = detail.optDouble("voucher_price", -1.0)
                    activity.voucherPrice = price
                    val originalPrice = detail.optDouble("original_price", -1.0)
                    activity.originalPrice = originalPrice
                    val termsAndConditions = detail.optString("terms_and_conditions")
                    activity.termsAndConditions = termsAndConditions

                    // A missing "quantity" reads as 0, so it is treated as sold out: the server's
                    // error message is shown, the counter rows are hidden and Buy Now is disabled.
                    if (quantity <= 0) {
                        val errorMessage = detail.optString("quantity_error_message")
                        activity.txt_promotion_error_message.visibility = View.VISIBLE
                        activity.txt_promotion_error_message.text = errorMessage
                        activity.rlt_voucher_num.visibility = View.GONE
                        activity.rlt_number_line.visibility = View.GONE
                        activity.btn_buy_now.isEnabled = false
                    } else {
                        activity.txt_promotion_error_message.visibility = View.GONE
                        activity.rlt_voucher_num.visibility = View.VISIBLE
                        activity.rlt_number_line.visibility = View.VISIBLE
                        activity.btn_buy_now.isEnabled = true
                    }
                    // When in stock, 12.5 renders as "$12.50" and -1.0 as blank; when sold out,
                    // both labels show "$0.00" whatever prices were sent.
                    if(quantity > 0) {
                        if (price == -1.0) {
                            activity.txt_voucher_price.text = ""
                        } else {
                            activity.txt_voucher_price.text = "$" + String.format("%.2f", price)
                        }


                        if (originalPrice == -1.0) {
                            activity.txt_voucher_original_price.text = ""
                        } else {
                            activity.txt_voucher_original_price.text =
                                "$" + String.format("%.2f", originalPrice)
                        }
                    } else {
                        activity.txt_voucher_price.text = "$0.00"
                        activity.txt_voucher_original_price.text = "$0.00"
                    }
                    setHtmlText(activity.txt_promotion_content, description)


                    // Without an "images" array the pager is not rebuilt, so it keeps its previous
                    // adapter.
                    val images = detail.optJSONArray("images")
                    if (images != null) {
                        for (i in 0 until images.length()) {
                            val imageUrls = images.optString(i)
                            activity.sliders.add(SliderData(imageUrls, ""))
                        }
                        activity.setupViewPager()
                    }

                }
            }
        }

        @JvmStatic
        fun bindContestDetail(activity: PromotionDetailActivity, responseJson: JSONObject) {
            activity.sliders.clear()
            val data = responseJson.optJSONObject("data")
            if (data != null) {
                val detail = data.optJSONObject("detail")
                if (detail != null) {
                    val title = detail.optString("name")
                    activity.txt_promotions_title.text = title
                    logScreenView(activity.firebaseAnalytics, "member_promotion_detail_" + activity.txt_promotions_title.text)
                    val description = detail.optString("description")
                    activity.description = description
                    val image = detail.optString("image")
                    val termsAndConditions = detail.optString("terms_and_conditions")
                    activity.termsAndConditions = termsAndConditions

                    activity.ctaLabel = detail.optString("cta_label")
                    activity.ctaUrl = detail.optString("cta_url")
                    activity.messagePrompt = detail.optString("message_prompt")

                    setHtmlText(activity.txt_promotion_content, description)

                    activity.sliders.add(SliderData(image, ""))
                    activity.setupViewPager()

                }
            }
        }

        @JvmStatic
        fun bindFlashBenefitDetail(activity: PromotionDetailActivity, responseJson: JSONObject) {
            activity.sliders.clear()
            val data = responseJson.optJSONObject("data")
            if (data != null) {
                val detail = data.optJSONObject("detail")
                if (detail != null) {
                    val name = detail.optString("name")
                    activity.txt_promotions_title.text = name
                    logScreenView(activity.firebaseAnalytics, "member_promotion_detail_" + activity.txt_promotions_title.text)
                    val description = detail.optString("description")
                    activity.description = description
                    val discount = detail.optString("discount")
                    val termsAndConditions = detail.optString("terms_and_conditions")
                    activity.termsAndConditions = termsAndConditions

                    activity.txt_promo_offer.text = discount
                    setHtmlText(activity.txt_promotion_content, description)

                    val images = detail.optJSONArray("images")
                    if (images != null) {
                        for (i in 0 until images.length()) {
                            val imageUrls = images.optString(i)
                            activity.sliders.add(SliderData(imageUrls, ""))
                        }
                        activity.setupViewPager()
                    }

                }
            }
        }

        @JvmStatic
        fun bindPromoCodeDetail(activity: PromotionDetailActivity, responseJson: JSONObject) {
            activity.sliders.clear()
            val data = responseJson.optJSONObject("data")
            if (data != null) {
                val detail = data.optJSONObject("detail")
                if (detail != null) {
                    val title = detail.optString("name")
                    activity.txt_promotions_title.text = title
                    logScreenView(activity.firebaseAnalytics, "member_promotion_detail_" + activity.txt_promotions_title.text)
                    val description = detail.optString("description")
                    activity.description = description
                    val promoCode = detail.optString("promo_code")
                    val termsAndConditions = detail.optString("terms_and_conditions")
                    activity.termsAndConditions = termsAndConditions

                    activity.promoCode = promoCode

                    activity.txt_promo_code.text = promoCode
                    setHtmlText(activity.txt_promotion_content, description)

                    val images = detail.optJSONArray("images")
                    if (images != null) {
                        for (i in 0 until images.length()) {
                            val imageUrls = images.optString(i)
                            activity.sliders.add(SliderData(imageUrls, ""))
                        }
                        activity.setupViewPager()
                    }
                }
            }
        }

        @JvmStatic
        fun bindTokenDetail(activity: PromotionDetailActivity, responseJson: JSONObject) {
            activity.sliders.clear()
            val data = responseJson.optJSONObject("data")
            if (data != null) {
                val detail = data.optJSONObject("detail")
                if (detail != null) {
                    val title = detail.optString("name")
                    activity.txt_promotions_title.text = title
                    logScreenView(activity.firebaseAnalytics, "member_promotion_detail_" + activity.txt_promotions_title.text)
                    val description = detail.optString("description")
                    activity.description = description
                    val image = detail.optString("image")
                    val termsAndConditions = detail.optString("terms_and_conditions")
                    activity.termsAndConditions = termsAndConditions

                    activity.ctaLabel = detail.optString("cta_label")
                    activity.messagePrompt = detail.optString("message_prompt")

                    setHtmlText(activity.txt_promotion_content, description)

                    activity.sliders.add(SliderData(image, ""))
                    activity.setupViewPager()

                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun setupViewPager() {
        viewPagerPromotions = findViewById(R.id.viewPager_promotion_detail)
        val adapter = PromotionAdapter(this, sliders, null)
        viewPagerPromotions.adapter = adapter
        viewPagerPromotions.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Converts the zero-based position to a label, so position 1 of 3 images shows
                // "2/3".
                txt_page_number.text = "${position + 1}/${sliders.size}"
            }
        })

        // The counter appears only for two or more images and starts at "1/n", because
        // onPageSelected has not fired yet.
        if (sliders.size > 1) {
            rlt_page_number.visibility = View.VISIBLE
            txt_page_number.text = "1/${sliders.size}"
        } else {
            rlt_page_number.visibility = View.GONE
        }


    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_detail)
        firebaseAnalytics = Firebase.analytics

        // Adds strike-through to the original price while keeping the TextView's other paint
        // flags.
        txt_voucher_original_price.paintFlags = txt_voucher_original_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // Runs before any data arrives so that viewPagerPromotions is initialised.
        setupViewPager()

        rlt_promotions_back.setOnClickListener(PromotionDetailClickListener(DEFAULT_INDEX, this))
        // A mutable holder starting at 0, handed to CopyPromoClickListener so the value persists
        // between its clicks.
        val mLastClickTime= Ref.LongRef()
        mLastClickTime. element = 0L

        rlt_promo_copy.setOnClickListener(CopyPromoClickListener(this, mLastClickTime))
        // The buttons that share PromotionDetailClickListener differ only in the integer passed.
        btn_buy_now.setOnClickListener(PromotionDetailClickListener(1, this))
        btn_book_now.setOnClickListener(TokenDealClickListener(this))
        btn_join_now.setOnClickListener(PromotionWebViewClickListener(this))
        btn_eCard.setOnClickListener(PromotionDetailClickListener(2, this))
        rlt_voucher_add.setOnClickListener(PromotionDetailClickListener(3, this))
        rlt_voucher_minus.setOnClickListener(PromotionDetailClickListener(4, this))


        // A missing extra becomes the text "null", which matches no case below.
        dealType = (intent.getStringExtra("dealType") as String?).toString()



        // "internal_voucher" and "voucher" share the same bar. An unknown type returns before any
        // bar is shown, so every bar keeps its layout visibility.
        val bottomDealType = when (dealType) {
            "internal_voucher" -> rlt_voucher_bottom
            "contest_giveaways" -> rlt_giveaways_bottom
            "token" -> rlt_cathay_bottom
            "flash_benefits" -> rlt_flash_benefit_bottom
            "voucher" -> rlt_voucher_bottom
            "promo_code" -> rlt_promo_bottom
            else -> return
        }

        bottomDealType.visibility = View.VISIBLE



    }

    /**
     * Runs on every return to the screen, so the deal is fetched again and all fields are rebound
     * each time.
     */
    override fun onResume() {
        super.onResume()
        txt_voucher_num.text = "1"
        voucherCount = 1

        val dealType = dealType

        val client = ApiClient(this)
        val token = SharedPrefManager.getInstance(this).accessToken
        val id = intent.getStringExtra("id")
        // Stored on the activity for later reads of the current deal.
        dealId = id.toString()

        var url = ""
        // For id "42" and type "token", the path is "/deals_promo_voucher/42/token". A type
        // outside the list gives an empty path.
        if (id != "" && dealType != "null") {

            url = when (dealType) {
                "internal_voucher" -> "/deals_promo_voucher/" + id + "/internal_voucher"
                "contest_giveaways" -> "/deals_promo_voucher/" + id + "/contest_giveaways"
                "token" -> "/deals_promo_voucher/" + id + "/token"
                "flash_benefits" -> "/deals_promo_voucher/" + id + "/flash_benefits"
                "voucher" -> "/deals_promo_voucher/" + id + "/voucher"
                "promo_code" -> "/deals_promo_voucher/" + id + "/promo_code"
                else -> ""
            }


            // Only the "success" result is handled; any other result leaves the screen as it was.
            client.get(token, url, true, false, true) { result, responseJson, error ->
                when (result) {
                    "success" -> {
                        if (responseJson != null) {
                            try {
                                val mainObj = JSONObject(responseJson)
                                val isSuccess = mainObj.optBoolean("is_success")
                                // When is_success is false, nothing is rebound and no message is
                                // shown.
                                if (isSuccess) {
                                    when (dealType) {
                                        "internal_voucher" -> bindVoucherDetail(
                                            this,
                                            mainObj
                                        )
                                        "voucher" -> bindVoucherDetail(this, mainObj)
                                        "contest_giveaways" -> bindContestDetail(this, mainObj)
                                        "token" -> bindTokenDetail(this, mainObj)
                                        "flash_benefits" -> bindFlashBenefitDetail(this, mainObj)
                                        "promo_code" -> bindPromoCodeDetail(this, mainObj)
                                    }
                                    // Runs after the bind so the tabs reflect the description and
                                    // terms that were just stored.
                                    buildCategoryTabs(this)

                                }
                            } catch (e: JSONException) {
                                // Malformed JSON is logged and turned into the generic API error
                                // alert instead of crashing.
                                e.printStackTrace()
                                showDismissableAlert(
                                    this,
                                    "",
                                    getString(R.string.general_api_error_message)
                                )
                            }
                        }
                    }
                }
            }
        }

    }

}
