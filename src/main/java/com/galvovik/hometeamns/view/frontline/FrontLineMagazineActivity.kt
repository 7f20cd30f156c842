/*
 * Runs the magazine home screen. It fetches a home JSON and builds four things from it: a banner
 * slider with page dots, a rotating top ad, a row of category tabs and a vertical list of card
 * groups. Tapping a category tab, or a card group named like a category, goes through
 * selectCategory, which switches the list to that category's groups; the "All" entry (id -1)
 * redraws from the stored homeData instead. getMagazineHomeAPI and selectCategory only fetch or
 * choose data, while handleMagazineHomeData and handleMagazineCategoryData parse JSON into the
 * shared cardGroups list and replace the RecyclerView adapter. The slideshow runs on two
 * main-thread handlers, which startSlideshow resets and onDestroy clears.
 */
package com.galvovik.hometeamns.view.frontline

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.volley.VolleyError
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.AdsData
import com.galvovik.hometeamns.models.CardGroup
import com.galvovik.hometeamns.models.CategoryData
import com.galvovik.hometeamns.models.FrontLineArticles
import com.galvovik.hometeamns.models.FrontLineCategoryData
import com.galvovik.hometeamns.models.FrontLineSlider
import com.galvovik.hometeamns.utility.dpToPx
import com.galvovik.hometeamns.utility.hideBottomBarOnKeyboard
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.updatePageDots
import app.util.loadImage
import app.util.logScreenView
import app.ui.MainActivity
import app.ui.adapters.CardGroupAdapter
import app.ui.adapters.FrontLineAdapter4
import unnamed.FrontLineClickListener
import app.frontline.FrontLineNavListener
import app.frontline.FrontLineOptionClickListener
import app.frontline.FrontLineMagazineSearchWatcher
import app.frontline.FrontLinePageChangeCallback
import app.frontline.AdsRotationRunnable
import app.network.ApiClient
import app.storage.SharedPrefManager
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

class FrontLineMagazineActivity : MainActivity() {
    /**
     * Assigned only inside the first banner setup in handleMagazineHomeData; the slideshow
     * runnable reads it, and startSlideshow is only called here right after that assignment.
     */
    lateinit var viewPager: ViewPager2
    var frontLineAdapter: CardGroupAdapter? = null
    /**
     * Becomes true after the first home response that has a banners array. Later home redraws,
     * such as choosing "All" again, then keep the existing sliders, dots, pager adapter and
     * running slideshow instead of rebuilding them.
     */
    var bannersLoaded = false
    /**
     * Exposed as plain public fields without accessors, so other classes such as the page-change
     * callback can reach them directly; dotViews holds one view per entry in sliders, in the same
     * order.
     */
    @JvmField
    val sliders = ArrayList<FrontLineSlider>()
    @JvmField
    val dotViews = ArrayList<View>()
    /**
     * When the response has any categories, index 0 is the synthetic "All" entry with id -1.
     * fmCategoryViewList holds the matching tab view for each entry, in the same order.
     */
    var categories: MutableList<CategoryData> = ArrayList()
    @JvmField
    var fmCategoryViewList: MutableList<View> = ArrayList()
    /**
     * A single list handed to every CardGroupAdapter; both handlers clear it and refill it in
     * place, then build a new adapter over it.
     */
    var cardGroups: MutableList<CardGroup> = ArrayList()
    /**
     * Starts at -1, so the first automatic advance computes 0 (−1 + 1).
     */
    @JvmField
    var currentSlide = -1
    /**
     * -1 stands for "All". Because it starts at -1, calling selectCategory with -1 before any
     * other tab is chosen changes nothing.
     */
    var selectedCategoryId = -1
    /**
     * autoSlideHandler only holds the first 5-second delay; slideHandler carries the repeating
     * tick that re-posts itself.
     */
    @JvmField
    val slideHandler = Handler(Looper.getMainLooper())
    val autoSlideHandler = Handler(Looper.getMainLooper())
    /**
     * An empty object means no successful home response has been stored yet; selectCategory checks
     * its length to decide whether to refetch.
     */
    var homeData = JSONObject()
    /**
     * Keyed by category id through FrontLineCategoryData; in this file entries are only added,
     * never removed.
     */
    var categoryDataCache: MutableList<FrontLineCategoryData> = ArrayList()
    val topAds = ArrayList<AdsData>()
    val handler = Handler(Looper.getMainLooper())
    lateinit var firebaseAnalytics: FirebaseAnalytics
    companion object {
        const val INITIAL_POSITION = 0
        @JvmStatic
        fun selectCategory(activity: FrontLineMagazineActivity, categoryId: Int) {
            if (categoryId == -1 && activity.selectedCategoryId != categoryId) {
                val recyclerView = activity.findViewById<RecyclerView>(R.id.recycler_view_fm)
                recyclerView.adapter = null
                // An empty homeData, for example after the first home call failed or returned
                // is_success false, triggers a new fetch instead of drawing nothing.
                if (activity.homeData.length() == 0)
                    activity.getMagazineHomeAPI()
                else
                    activity.handleMagazineHomeData(activity.homeData)
            } else if (categoryId != activity.selectedCategoryId) {
                val recyclerView = activity.findViewById<RecyclerView>(R.id.recycler_view_fm)
                recyclerView.adapter = null
                var cacheExists = false
                var cacheData = JSONObject()
                // Reuse a category response that was already downloaded
                for (i in activity.categoryDataCache.indices)
                    // The loop does not stop at the first match, so if one id was cached twice the
                    // later entry is used.
                    if (activity.categoryDataCache[i].id == categoryId) {
                        cacheExists = true
                        cacheData = activity.categoryDataCache[i].jsonObject
                    }
                if (cacheExists)
                    activity.handleMagazineCategoryData(cacheData)
                else {
                    val apiClient = ApiClient(activity)
                    val urlEndPoint = "/magazine/get_articles_by_category/$categoryId"
                    val accessToken = SharedPrefManager.getInstance(activity).accessToken
                    // Anything other than a "success" result with a non-null body is ignored
                    // without an alert, and error is not read.
                    fun onApiResponse(result: String, message: String?, error: VolleyError?) {
                        if (result == "success" && message != null) {
                            try {
                                val contentResponse = JSONObject(message)
                                val isSuccess = contentResponse.optBoolean("is_success")
                                val responseMessage = contentResponse.optString("response_message")
                                if (isSuccess) {
                                    // The response is cached even if the user has since moved to
                                    // another tab, so returning to this category later skips the
                                    // request.
                                    activity.categoryDataCache.add(FrontLineCategoryData(categoryId, contentResponse))
                                    // Only drawn if this category is still the selected one when
                                    // the response is handled, so a late reply does not overwrite
                                    // a newer tab's list.
                                    if (activity.selectedCategoryId == categoryId)
                                        activity.handleMagazineCategoryData(contentResponse)
                                } else
                                    showDismissableAlert(activity, "", responseMessage)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                val errorMessage = activity.getString(R.string.general_api_error_message)
                                showDismissableAlert(activity, "", errorMessage)
                            }
                        }
                    }
                    apiClient.get(accessToken, urlEndPoint, true, false, true, ::onApiResponse)
                }
            }
            // Runs after the request has only been started, so the check in the callback compares
            // against the selection at the time the response is handled.
            activity.selectedCategoryId = categoryId
        }
    }
    /**
     * Fetches the home payload. On success it stores the payload in homeData for later "All"
     * selections before drawing it. An is_success of false shows the server's response_message,
     * and an unparsable body shows the general error string.
     */
    fun getMagazineHomeAPI() {
        val apiClient = ApiClient(this)
        val urlEndPoint = "/magazine/get_home"
        val accessToken = SharedPrefManager.getInstance(this).accessToken
        fun onApiResponse(result: String, message: String?, error: VolleyError?) {
            if (result == "success" && message != null) {
                try {
                    val contentResponse = JSONObject(message)
                    val isSuccess = contentResponse.optBoolean("is_success")
                    val responseMessage = contentResponse.optString("response_message")
                    if (isSuccess) {
                        homeData = JSONObject()
                        homeData = contentResponse
                        handleMagazineHomeData(contentResponse)
                    } else
                        showDismissableAlert(this, "", responseMessage)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    val errorMessage = getString(R.string.general_api_error_message)
                    showDismissableAlert(this, "", errorMessage)
                }
            }
        }
        apiClient.get(accessToken, urlEndPoint, true, false, true, ::onApiResponse)
    }
    /**
     * Here "data" is an array of groups. Each group becomes a CardGroup: articles from "items",
     * ads from "ads", and a size that stays 0×0 when "size" is absent. All groups are then shown
     * in a fresh adapter whose clicks always open the details screen.
     */
    fun handleMagazineCategoryData(contentResponse: JSONObject) {
        cardGroups.clear()
        frontLineAdapter?.releaseHandlers()
        // Making the scroll view focusable in touch mode lets requestFocus take effect on a touch
        // screen, so focus moves onto the category strip.
        findViewById<HorizontalScrollView>(R.id.horizontal_scroll_fm).isFocusableInTouchMode = true
        findViewById<HorizontalScrollView>(R.id.horizontal_scroll_fm).clearFocus()
        findViewById<HorizontalScrollView>(R.id.horizontal_scroll_fm).requestFocus()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_fm)
        recyclerView.adapter = null
        val data = contentResponse.optJSONArray("data")
        // With no "data" array the RecyclerView is left with no adapter, so the list appears
        // empty.
        if (data != null) {
            for (j in 0 until data.length()) {
                val dataObj = data.optJSONObject(j)
                // Category responses carry the group id under "group_id", while home items use
                // "id".
                val id = dataObj.optInt("group_id")
                val name = dataObj.optString("name")
                val displayType = dataObj.optInt("display_type")
                val items = dataObj.optJSONArray("items")
                val adsArray = dataObj.optJSONArray("ads")
                var withAds = false
                var cardGroupWidth = 0
                var cardGroupHeight = 0
                val articlesList = arrayListOf<FrontLineArticles>()
                val adsList = arrayListOf<AdsData>()
                if (items != null) {
                    for (i in 0 until items.length()) {
                        val itemObj = items.optJSONObject(i)
                        val thumbUrl = itemObj.optString("thumb_url")
                        val title = itemObj.optString("title")
                        val shortDesc = itemObj.optString("short_desc")
                        val mainCategory = itemObj.optString("main_category")
                        val articleURL = itemObj.optString("url")
                        articlesList.add(FrontLineArticles(thumbUrl, title, shortDesc, mainCategory, articleURL))
                    }
                }
                if (adsArray != null) {
                    for (k in 0 until adsArray.length()) {
                        val adsObj = adsArray.optJSONObject(k)
                        val adLink = adsObj.optString("ad_link")
                        val imageUrl = adsObj.optString("image_url")
                        adsList.add(AdsData(imageUrl, adLink))
                        // withAds ends up true only when the ads array has at least one element;
                        // an empty array leaves it false.
                        withAds = true
                    }
                }
                val maxSizeObj = dataObj.optJSONObject("size")
                if (maxSizeObj != null) {
                    cardGroupWidth = maxSizeObj.optInt("width")
                    cardGroupHeight = maxSizeObj.optInt("height")
                }
                cardGroups.add(CardGroup(id, name, displayType, articlesList, withAds, adsList, cardGroupWidth, cardGroupHeight))
            }
            frontLineAdapter = CardGroupAdapter(cardGroups, supportFragmentManager, this).apply {
                // Passes the clicked group's id and name with type "view" to
                // FrontLineDetailsActivity.
                onItemClickListener = {
                    val frontlineDetailActivity = Intent(this@FrontLineMagazineActivity, FrontLineDetailsActivity::class.java)
                    frontlineDetailActivity.putExtra("id", it.id)
                    frontlineDetailActivity.putExtra("name", it.name)
                    frontlineDetailActivity.putExtra("type", "view")
                    startActivity(frontlineDetailActivity)
                }
            }
            // A new layout manager is created on every redraw, together with the new adapter.
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = frontLineAdapter
        }
    }
    /**
     * Parses the home object. It sets up banners only once, rebuilds the top ads and category tabs
     * on every call, and builds card groups from "items". Card-group clicks either switch to the
     * category with the same name or open the details screen.
     */
    fun handleMagazineHomeData(contentResponse: JSONObject) {
        cardGroups.clear()
        topAds.clear()
        // Once the banners have been loaded, sliders is kept, because the pager adapter built from
        // it stays in place.
        if (!bannersLoaded)
            sliders.clear()
        categories.clear()
        frontLineAdapter?.releaseHandlers()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_fm)
        recyclerView.adapter = null
        val data = contentResponse.optJSONObject("data")
        if (data != null) {
            val banners = data.optJSONArray("banners")
            // Everything in this block, including pager sizing, dots, callback registration and
            // the slideshow start, happens at most once per activity.
            if (banners != null && !bannersLoaded) {
                for (i in 0 until banners.length()) {
                    val bannersObj = banners.optJSONObject(i)
                    val url = bannersObj.optString("url")
                    val title = bannersObj.optString("title")
                    sliders.add(FrontLineSlider(url, title))
                }
                bannersLoaded = true
                findViewById<LinearLayout>(R.id.ln_dot_layout_flm).removeAllViews()
                dotViews.clear()
                viewPager = findViewById(R.id.viewPager_flm)
                val displayMetrics = DisplayMetrics()
                // On API 30 and above the real display metrics are read from the activity's
                // display; older versions use the deprecated default display.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    display?.getRealMetrics(displayMetrics)
                else
                    @Suppress("DEPRECATION")
                    windowManager.defaultDisplay.getMetrics(displayMetrics)
                // Slider height is 2.5/8 of the width left after the side margins
                val detectViewWidth = (displayMetrics.widthPixels - dpToPx(this, 20f).toInt() - dpToPx(this, 20f).toInt()) * 2.5 / 8f
                viewPager.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, detectViewWidth.toInt())
                viewPager.adapter = FrontLineAdapter4(this, sliders)
                // With no banners the whole slider block is hidden, but bannersLoaded is already
                // true, so an empty banner list is not retried.
                if (sliders.size == 0)
                    findViewById<RelativeLayout>(R.id.rlt_flm_slider).visibility = View.GONE
                else
                    findViewById<RelativeLayout>(R.id.rlt_flm_slider).visibility = View.VISIBLE
                // One dot is inflated per banner; only the dot at INITIAL_POSITION starts
                // selected.
                for (position in sliders.indices) {
                    val dotLayout = layoutInflater.inflate(R.layout.dot_layout, null, false)
                    dotLayout.findViewById<ImageView>(R.id.img_dot_layout).setImageResource(if (position == INITIAL_POSITION) R.drawable.selected_dot_2 else R.drawable.default_dot_2)
                    findViewById<LinearLayout>(R.id.ln_dot_layout_flm).addView(dotLayout)
                    dotViews.add(dotLayout)
                }
                // Registered only here, inside the once-only banner block, so the pager gets a
                // single callback.
                viewPager.registerOnPageChangeCallback(FrontLinePageChangeCallback(this))
                startSlideshow()
            }
            // Top ads are parsed whenever "ads_on_top" exists, but the image is only sized, shown
            // and rotated when that object also has "size".
            val adsOnTop = data.optJSONObject("ads_on_top")
            if (adsOnTop != null) {
                val adsOnTopArray = adsOnTop.optJSONArray("ads")
                if (adsOnTopArray != null) {
                    for (i in 0 until adsOnTopArray.length()) {
                        val adsOnTopObj = adsOnTopArray.optJSONObject(i)
                        val adLink = adsOnTopObj.optString("ad_link")
                        val imageUrl = adsOnTopObj.optString("image_url")
                        topAds.add(AdsData(imageUrl, adLink))
                    }
                }
                val size = adsOnTop.optJSONObject("size")
                if (size != null) {
                    val width = size.optInt("width")
                    val height = size.optInt("height")
                    val displayMetrics = DisplayMetrics()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        display?.getRealMetrics(displayMetrics)
                    else
                        @Suppress("DEPRECATION")
                        windowManager.defaultDisplay.getMetrics(displayMetrics)
                    // Subtracts 280 raw pixels, not dp. Example: 1080 − 280 = 800 px; an ad sized
                    // 600×300 has ratio 2.0, giving 800 / 2.0 = 400 px of height.
                    val viewWidth = displayMetrics.widthPixels - 140 - 140
                    // A zero width or height leaves the image's layout params as they are and
                    // avoids dividing by zero.
                    if (width > 0 && height > 0) {
                        val aspectRatio = width.toFloat() / height
                        val viewHeight = (viewWidth / aspectRatio).toInt()
                        findViewById<ImageView>(R.id.img_fm_ads_top).layoutParams.width = viewWidth
                        findViewById<ImageView>(R.id.img_fm_ads_top).layoutParams.height = viewHeight
                    }
                    // A mutable int box starting at 0, shared with AdsRotationRunnable so both see
                    // the same ad index.
                    val currentAdIndex = Ref.IntRef()
                    currentAdIndex.element = 0
                    if (topAds.size > 0) {
                        findViewById<ImageView>(R.id.img_fm_ads_top).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_fm_ads_top).loadImage(topAds[currentAdIndex.element].image, this)
                        // Rotate through the top ads when there is more than one
                        if (topAds.size > 1)
                            // The first rotation is posted 5000 ms later on a newly created
                            // main-thread Handler, not on one of the handler fields.
                            Handler(Looper.getMainLooper()).postDelayed(AdsRotationRunnable(this, currentAdIndex), 5000)
                    }
                }
            }
            // Declared once outside the loop and reset to false for each group.
            var withAds: Boolean
            val categoriesData = data.optJSONArray("categories")
            if (categoriesData != null) {
                // "All" (id -1) is added only when the response has at least one category, so an
                // empty array leaves categories empty and hides the divider line.
                if (categoriesData.length() != 0)
                    categories.add(CategoryData(-1, "All"))
                for (x in 0 until categoriesData.length()) {
                    val categoriesDataObj = categoriesData.optJSONObject(x)
                    val id = categoriesDataObj.optInt("id")
                    val name = categoriesDataObj.optString("name")
                    categories.add(CategoryData(id, name))
                }
                // Old tab views are dropped from both the list and the layout before the new ones
                // are inflated, keeping the two aligned with categories.
                fmCategoryViewList.clear()
                findViewById<LinearLayout>(R.id.ln_fm_category).removeAllViews()
                val black = this.getColor(R.color.colorSecondary)
                val orange = this.getColor(R.color.colorPrimary)
                val lightGrey = this.getColor(R.color.colorLightGrey2)
                val darkGrey = this.getColor(R.color.colorDarkGrey)
                findViewById<View>(R.id.view_line_fm).visibility = if (categories.size > 0) View.VISIBLE else View.GONE
                for (position in categories.indices) {
                    val layout = layoutInflater.inflate(R.layout.category_layout, null, false)
                    val space = layoutInflater.inflate(R.layout.category_space_layout, null, false)
                    layout.findViewById<TextView>(R.id.txt_faq_option).text = categories[position].name
                    // The category id is stored as the tab's tag, so the "All" tab carries -1.
                    layout.findViewById<RelativeLayout>(R.id.rlt_faq_option).tag = categories[position].id
                    // The first tab ("All") starts highlighted in bold. Every other tab gets the
                    // light-grey underline, dark-grey text and normal weight.
                    if (position != 0) {
                        layout.findViewById<View>(R.id.view_faq_option).setBackgroundColor(lightGrey)
                        layout.findViewById<TextView>(R.id.txt_faq_option).setTextColor(darkGrey)
                        layout.findViewById<TextView>(R.id.txt_faq_option).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
                    } else {
                        layout.findViewById<TextView>(R.id.txt_faq_option).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.BOLD)
                    }
                    // The listener receives the tab view and all four colours, the same ones used
                    // below to restyle tabs.
                    layout.findViewById<RelativeLayout>(R.id.rlt_faq_option).setOnClickListener(FrontLineOptionClickListener(this, layout, orange, black, lightGrey, darkGrey))
                    findViewById<LinearLayout>(R.id.ln_fm_category).addView(layout)
                    // A spacer is placed between tabs but not after the last one.
                    if (position + 1 != categories.size)
                        findViewById<LinearLayout>(R.id.ln_fm_category).addView(space)
                    fmCategoryViewList.add(layout)
                }
            }
            // Without an "items" array no adapter is attached, so the list stays empty while the
            // slider and tabs still show.
            val items = data.optJSONArray("items")
            if (items != null) {
                for (i in 0 until items.length()) {
                    val itemObj = items.optJSONObject(i)
                    // Home groups read their id from "id", unlike category responses, which use
                    // "group_id".
                    val id = itemObj.optInt("id")
                    val name = itemObj.optString("name")
                    val displayType = itemObj.optInt("display_type")
                    val articlesData = itemObj.optJSONArray("items")
                    val adsArray = itemObj.optJSONArray("ads")
                    val articlesList = arrayListOf<FrontLineArticles>()
                    val adsList = arrayListOf<AdsData>()
                    var cardGroupWidth = 0
                    var cardGroupHeight = 0
                    withAds = false
                    if (articlesData != null) {
                        for (x in 0 until articlesData.length()) {
                            val articlesDataObj = articlesData.optJSONObject(x)
                            val thumbUrl = articlesDataObj.optString("thumb_url")
                            val title = articlesDataObj.optString("title")
                            val shortDesc = articlesDataObj.optString("short_desc")
                            val mainCategory = articlesDataObj.optString("main_category")
                            val articleURL = articlesDataObj.optString("url")
                            articlesList.add(FrontLineArticles(thumbUrl, title, shortDesc, mainCategory, articleURL))
                        }
                    }
                    if (adsArray != null) {
                        for (k in 0 until adsArray.length()) {
                            val adsObj = adsArray.optJSONObject(k)
                            val adLink = adsObj.optString("ad_link")
                            val imageUrl = adsObj.optString("image_url")
                            adsList.add(AdsData(imageUrl, adLink))
                            withAds = true
                        }
                    }
                    val maxSizeObj = itemObj.optJSONObject("size")
                    if (maxSizeObj != null) {
                        cardGroupWidth = maxSizeObj.optInt("width")
                        cardGroupHeight = maxSizeObj.optInt("height")
                    }
                    cardGroups.add(CardGroup(id, name, displayType, articlesList, withAds, adsList, cardGroupWidth, cardGroupHeight))
                }
                // Captured by the click lambda below to restyle the tabs when a card group links
                // to a category.
                val black = this.getColor(R.color.colorSecondary)
                val orange = this.getColor(R.color.colorPrimary)
                val lightGrey = this.getColor(R.color.colorLightGrey2)
                val darkGrey = this.getColor(R.color.colorDarkGrey)
                frontLineAdapter = CardGroupAdapter(cardGroups, supportFragmentManager, this).apply {
                    onItemClickListener = {
                        // A group named like a category switches to that category tab
                        var linkPage = false
                        var linkPageId = 0
                        for (i in categories.indices)
                            if (categories[i].name == it.name) {
                                // Names are compared exactly, and the loop does not break, so with
                                // duplicate names the last category wins. A group named "All" maps
                                // to -1.
                                linkPage = true
                                linkPageId = categories[i].id
                            }
                        if (linkPage) {
                            for (z in fmCategoryViewList.indices)
                                // Tabs are matched by their displayed text, not by their tag. The
                                // matching tab gets the orange underline, black bold text, and all
                                // others revert to grey.
                                if (fmCategoryViewList[z].findViewById<TextView>(R.id.txt_faq_option).text != it.name) {
                                    fmCategoryViewList[z].findViewById<View>(R.id.view_faq_option).setBackgroundColor(lightGrey)
                                    fmCategoryViewList[z].findViewById<TextView>(R.id.txt_faq_option).setTextColor(darkGrey)
                                    fmCategoryViewList[z].findViewById<TextView>(R.id.txt_faq_option).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
                                } else {
                                    fmCategoryViewList[z].findViewById<View>(R.id.view_faq_option).setBackgroundColor(orange)
                                    fmCategoryViewList[z].findViewById<TextView>(R.id.txt_faq_option).setTextColor(black)
                                    fmCategoryViewList[z].findViewById<TextView>(R.id.txt_faq_option).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.BOLD)
                                }
                            // Reuses the same path as a tab tap, so the cache, the refetch and the
                            // selected-id bookkeeping all apply.
                            selectCategory(this@FrontLineMagazineActivity, linkPageId)
                        } else {
                            // Groups whose name matches no category open the details screen with
                            // id, name and type "view".
                            val frontlineDetailActivity = Intent(this@FrontLineMagazineActivity, FrontLineDetailsActivity::class.java)
                            // The id extra is the group's own id, as in the category list.
                            frontlineDetailActivity.putExtra("id", it.id)
                            frontlineDetailActivity.putExtra("name", it.name)
                            frontlineDetailActivity.putExtra("type", "view")
                            startActivity(frontlineDetailActivity)
                        }
                    }
                }
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                recyclerView.adapter = frontLineAdapter
            }
        }
    }
    /**
     * Wires the back, floating, search and slider previous/next controls to
     * FrontLineClickListener, each with its own integer code. It also attaches the bottom
     * navigation and search watcher and starts the home fetch; the content is drawn when the
     * response arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frontline_magazine)
        firebaseAnalytics = Firebase.analytics
        findViewById<RelativeLayout>(R.id.rlt_flm_back).setOnClickListener(FrontLineClickListener(0, this))
        findViewById<FloatingActionButton>(R.id.ic_fab).setOnClickListener(FrontLineClickListener(1, this))
        findViewById<RelativeLayout>(R.id.rlt_search_fm).setOnClickListener(FrontLineClickListener(2, this))
        findViewById<RelativeLayout>(R.id.rlt_flm_slider_prev).setOnClickListener(FrontLineClickListener(3, this))
        findViewById<RelativeLayout>(R.id.rlt_flm_slider_next).setOnClickListener(FrontLineClickListener(4, this))
        findViewById<BottomNavigationView>(R.id.bottom_nav_view).setOnItemSelectedListener(FrontLineNavListener(this, this))
        findViewById<EditText>(R.id.ed_search_magazine).addTextChangedListener(FrontLineMagazineSearchWatcher(this))
        // Called on every activity creation; homeData starts empty, so nothing cached survives
        // recreation.
        getMagazineHomeAPI()
        val bottomAppBar = findViewById<BottomAppBar>(R.id.bottom_app_bar)
        val fab = findViewById<FloatingActionButton>(R.id.ic_fab)
        hideBottomBarOnKeyboard(this, bottomAppBar, fab)
    }
    /**
     * Clears both handlers first, so calling it again never leaves two ticking loops. The first
     * advance happens after 5 s, and each later one 5 s after the previous.
     */
    fun startSlideshow() {
        slideHandler.removeCallbacksAndMessages(null)
        autoSlideHandler.removeCallbacksAndMessages(null)
        // Advance the banner every 5 seconds, wrapping back to the first one
        autoSlideHandler.postDelayed({
            slideHandler.post(object : Runnable {
                override fun run() {
                    if (sliders.size > 0) {
                        // Example with 3 banners: −1→0, 0→1, 1→2, then 2 + 2 = 4 > 3 wraps to 0.
                        currentSlide = if (currentSlide + 2 > sliders.size) 0 else currentSlide + 1
                        viewPager.setCurrentItem(currentSlide)
                        updatePageDots(currentSlide, dotViews)
                    }
                    // Re-posts even when sliders is empty, so the loop keeps running until its
                    // handler is cleared.
                    slideHandler.postDelayed(this, 5000)
                }
            })
        }, 5000)
    }
    /**
     * Detaches the list adapter and clears all three handler fields, which stops the slideshow
     * loop.
     */
    override fun onDestroy() {
        super.onDestroy()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_fm)
        recyclerView.adapter = null
        handler.removeCallbacksAndMessages(null)
        slideHandler.removeCallbacksAndMessages(null)
        autoSlideHandler.removeCallbacksAndMessages(null)
    }
    /**
     * Logs the screen view on every resume, using a member or guest screen name depending on the
     * stored login state at that moment.
     */
    override fun onResume() {
        super.onResume()
        if (SharedPrefManager.getInstance(this).isLoggedIn)
            logScreenView(firebaseAnalytics, "member_frontline_homepage")
        else
            logScreenView(firebaseAnalytics, "guest_frontline_homepage")
    }
}
