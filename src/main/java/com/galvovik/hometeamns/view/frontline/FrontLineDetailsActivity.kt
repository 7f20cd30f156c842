/*
 * Shows a paged list of magazine articles: either all articles of one group or the results of a
 * search, chosen by the "type" extra of the launching intent. onCreate picks the mode and starts
 * the first request. getMagazineArticles or getSearchArticles then fetches the first page of the
 * current group of page numbers and passes the JSON to showArticlesWithPagination, which fills the
 * shared articles list, rebuilds the numbered page strip and sets the adapter. Tapping a numbered
 * button fetches just that page through the companion page loaders, which render with showArticles
 * and leave the strip as it is. The companion functions read and write the activity's pageNumber,
 * startPage, totalPages and articles, so startPage must be set before a first-page response is
 * rendered.
 */
package com.galvovik.hometeamns.view.frontline

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.frontline.FrontLineDetailsSearchWatcher
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.ui.adapters.FrontLineAdapter3
import app.util.logScreenView
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FrontLineArticles
import com.galvovik.hometeamns.utility.setupBottomNavigation
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.hideBottomBarOnKeyboard
import org.json.JSONException
import org.json.JSONObject
import unnamed.FrontLineClickListener2

class FrontLineDetailsActivity : MainActivity() {
    /**
     * Assigned in onCreate, before onResume reads it for screen-view logging.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics
    @JvmField
    var pageNumber = 1
    /**
     * Total page count from the latest response; it stays -1 until the first response arrives, and
     * becomes 0 if the field is missing.
     */
    private var totalPages = -1
    /**
     * Articles requested per page, sent both in the group path and in the search body.
     */
    private val pageSize = 6
    /**
     * Number of page buttons per group, and so also the step between the start pages of
     * consecutive groups.
     */
    private val visiblePageCount = 5
    @JvmField
    var viewType = ""

    @JvmField
    var searchText = ""
    /**
     * Backing list handed to FrontLineAdapter3; each loader clears it before requesting, and each
     * renderer clears it again before refilling.
     */
    private val articles = arrayListOf<FrontLineArticles>()
    /**
     * First page number of the current group, set by the two first-page loaders and read by
     * showArticlesWithPagination to label buttons and toggle the previous button.
     */
    private var startPage = 1

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_front_line_details)
        firebaseAnalytics = Firebase.analytics

        findViewById<RelativeLayout>(R.id.rlt_flm_details_back).setOnClickListener {
            this.finish()
        }
        findViewById<FloatingActionButton>(R.id.ic_fab).setOnClickListener {
            this.finish()
        }
        // The search button shows once a query is typed (FrontLineDetailsSearchWatcher): it searches.
        findViewById<RelativeLayout>(R.id.rlt_search_fm).setOnClickListener(FrontLineClickListener2(2, this))
        findViewById<RelativeLayout>(R.id.rlt_page_previous).setOnClickListener {
            previous()
        }
        findViewById<RelativeLayout>(R.id.rlt_page_next).setOnClickListener {
            next()
        }
        val navView: BottomNavigationView = findViewById(R.id.bottom_nav_view)
        setupBottomNavigation(this, navView)

        // Used as the group name in group mode and as the initial query in search mode.
        val selectedName = intent.getStringExtra("name")
        // Calling toString on the nullable value turns a missing extra into the string "null",
        // which falls through to group mode.
        viewType = (intent.getStringExtra("type") as String?).toString()
        if (viewType != "search") {
            findViewById<TextView>(R.id.txt_view_type).text =
                StringBuilder().append(getString(R.string.view_all_result))
                    .append(" ").append(selectedName).toString()
            getMagazineArticles()
            findViewById<RelativeLayout>(R.id.rlt_search_article).visibility =
                View.GONE
        } else {
            findViewById<TextView>(R.id.txt_view_type).text =
                StringBuilder().append(getString(R.string.search_result))
                    .append(" ").append(selectedName).toString()

            // The watcher is attached before setText below, so it is also notified of that
            // programmatic text change.
            findViewById<EditText>(R.id.ed_search_magazine).addTextChangedListener(
                FrontLineDetailsSearchWatcher(this)
            )
            // A missing "name" extra becomes the query "null" here.
            searchText = selectedName.toString()
            getSearchArticles()
            findViewById<RelativeLayout>(R.id.rlt_search_article).visibility =
                View.VISIBLE
            findViewById<EditText>(R.id.ed_search_magazine).setText(selectedName)
        }

        val bottomAppBar = findViewById<BottomAppBar>(R.id.bottom_app_bar)
        val fabMain = findViewById<FloatingActionButton>(R.id.ic_fab)
        hideBottomBarOnKeyboard(this, bottomAppBar, fabMain)
    }

    // Moves to the previous group of pages and reloads it
    private fun previous() {
        // showArticlesWithPagination hides the previous button while startPage is 1, so this is
        // reached from the second group onward.
        pageNumber--
        if (viewType == "search") getSearchArticles() else getMagazineArticles()
    }

    // Moves to the next group of pages and reloads it
    private fun next() {
        // showArticlesWithPagination hides the next button once the current group reaches
        // totalPages.
        pageNumber++
        if (viewType == "search") getSearchArticles() else getMagazineArticles()
    }

    /**
     * Loads the first page of the current group for the group id in the intent. Only a "success"
     * status with a non-null body reaches the UI; any other status leaves the screen unchanged.
     */
    fun getMagazineArticles() {
        articles.clear()
        val apiService = ApiClient(this)
        val groupId = intent.getIntExtra("id", -1)
        // First page of the current group of visiblePageCount pages
        startPage = if (pageNumber == 1) pageNumber else ((pageNumber - 1) * visiblePageCount) + 1
        // For example, group 7 in its second group of pages gives
        // "/magazine/get_all_articles_by_group/7/6/6"; a missing id extra puts -1 in the path.
        val param = "/magazine/get_all_articles_by_group/$groupId/$pageSize/$startPage"
        apiService.get(
            SharedPrefManager.getInstance(this).accessToken,
            param,
            true,
            false,
            true
        ) { status, data, _ ->
            when (status) {
                "success" -> {
                    if (data != null) {
                        try {
                            val jsonObject = JSONObject(data)
                            // optBoolean returns false when the key is missing, so such a body
                            // shows response_message, which is an empty string when that key is
                            // missing too.
                            val isSuccess = jsonObject.optBoolean("is_success")
                            val responseMessage = jsonObject.optString("response_message")

                            if (isSuccess) {
                                showArticlesWithPagination(this@FrontLineDetailsActivity, jsonObject)
                            } else
                                showDismissableAlert(this@FrontLineDetailsActivity, "", responseMessage)
                        } catch (e: JSONException) {
                            // Thrown by the JSONObject constructor when the body is not a JSON
                            // object; the user sees the generic error message.
                            e.printStackTrace()
                            showDismissableAlert(
                                this@FrontLineDetailsActivity,
                                "",
                                this.getString(R.string.general_api_error_message)
                            )
                        }
                    }
                }
            }
        }

    }

    /**
     * Search counterpart of getMagazineArticles: it posts the query and the same computed start
     * page, then renders through the same success, failure and parse-error paths.
     */
    fun getSearchArticles() {
        articles.clear()
        val apiService = ApiClient(this)
        startPage = if (pageNumber == 1) pageNumber else ((pageNumber - 1) * visiblePageCount) + 1
        // For example, searchText "fire" and pageNumber 2 send search_text "fire", page 6,
        // pageSize 6.
        val data = hashMapOf<String, Any>(
            "search_text" to searchText,
            "page" to startPage,
            "pageSize" to pageSize
        )
        apiService.post(
            SharedPrefManager.getInstance(this).accessToken,
            "/magazine/search",
            true,
            data as Map<String, Any>,
            false,
            true
        ) { status, response, _ ->
            when (status) {
                "success" -> {
                    if (response != null) {
                        try {
                            val jsonObject = JSONObject(response)
                            val isSuccess = jsonObject.optBoolean("is_success")
                            val responseMessage = jsonObject.optString("response_message")

                            if (isSuccess) {
                                showArticlesWithPagination(this@FrontLineDetailsActivity, jsonObject)
                            } else
                                showDismissableAlert(this@FrontLineDetailsActivity, "", responseMessage)

                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showDismissableAlert(
                                this@FrontLineDetailsActivity,
                                "",
                                this.getString(R.string.general_api_error_message)
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the adapter, which was built with this activity as an argument.
        findViewById<RecyclerView>(R.id.recycler_view_fm_details).adapter = null
    }

    companion object {
        /**
         * Renders a first-page response. It refills articles, rebuilds the numbered strip for the
         * current group, sets previous and next visibility and installs a fresh adapter. Nothing
         * changes when "data" is missing.
         */
        fun showArticlesWithPagination(activity: FrontLineDetailsActivity, jsonObject: JSONObject) {
            activity.articles.clear()
            activity.findViewById<RecyclerView>(R.id.recycler_view_fm_details).adapter = null
            // Removing the old buttons first keeps the new strip from being appended after the
            // previous group's buttons.
            activity.findViewById<LinearLayout>(R.id.ln_fm_pagination).removeAllViews()
            // Holds only this strip's buttons; every click listener below captures it to grey out
            // its siblings.
            val pageList = arrayListOf<View>()
            val data = jsonObject.optJSONObject("data")
            data?.let { data ->
                activity.totalPages = data.optInt("total_pages")
                data.optJSONArray("items")?.let { itemsArray ->
                    for (j in 0 until itemsArray.length()) {
                        val obj = itemsArray.optJSONObject(j)
                        // This appends to articles. The list is cleared when the response
                        // arrives, so each response replaces the earlier results.
                        activity.articles.add(
                            FrontLineArticles(
                                obj.optString("thumb_url"),
                                obj.optString("title"),
                                obj.optString("short_desc"),
                                obj.optString("main_category"),
                                obj.optString("url")
                            )
                        )
                    }
                }

                // The previous button is hidden on the first group, where startPage is 1.
                if (activity.startPage == 1)
                    activity.findViewById<RelativeLayout>(R.id.rlt_page_previous).visibility =
                        View.GONE
                else
                    activity.findViewById<RelativeLayout>(R.id.rlt_page_previous).visibility =
                        View.VISIBLE

                // With no articles the whole pagination bar is hidden, but an adapter over the
                // empty list is still installed below.
                if (activity.articles.isNotEmpty()) {
                    activity.findViewById<RelativeLayout>(R.id.rlt_fm_pagination).visibility =
                        View.VISIBLE
                    val colorPrimary = activity.getColor(R.color.colorPrimary)
                    // Colour for unselected buttons; colorPrimary marks the selected one.
                    val colorDarkGrey = activity.getColor(R.color.colorLightGrey)
                    // First group: buttons run from 1 to the smaller of visiblePageCount and
                    // totalPages.
                    if (activity.pageNumber == 1) {
                        // For example, totalPages 12 gives count 6 (buttons 1–5, next shown);
                        // totalPages 3 gives count 4 (buttons 1–3, next hidden).
                        val count = if (activity.visiblePageCount < activity.totalPages) {
                            activity.findViewById<RelativeLayout>(R.id.rlt_page_next).visibility =
                                View.VISIBLE
                            activity.visiblePageCount + 1
                        } else {
                            activity.findViewById<RelativeLayout>(R.id.rlt_page_next).visibility =
                                View.GONE
                            activity.totalPages + 1
                        }

                        // count is exclusive, which is why both branches above add 1.
                        for (i in 1 until count) {
                            val page = activity.layoutInflater.inflate(R.layout.item_page, null, false)
                            val tv = page.findViewById<TextView>(R.id.txt_page)
                            tv.text = i.toString()
                            // Page 1 is the page just loaded, so its button starts highlighted.
                            if (i == 1) {
                                val card = page.findViewById<CardView>(R.id.card_fm_page)
                                card.setCardBackgroundColor(colorPrimary)
                            }
                            pageList.add(page)
                            activity.findViewById<LinearLayout>(R.id.ln_fm_pagination).addView(
                                page
                            )
                            // Highlights only the tapped button, then loads that single page,
                            // which leaves this strip and pageNumber unchanged.
                            page.findViewById<CardView>(R.id.card_fm_page).setOnClickListener {
                                for (item in pageList) {
                                    item.findViewById<CardView>(R.id.card_fm_page)
                                        .setCardBackgroundColor(colorDarkGrey)
                                }
                                page.findViewById<CardView>(R.id.card_fm_page)
                                    .setCardBackgroundColor(colorPrimary)
                                // The page number is recovered by parsing the button label, which
                                // was set from i.
                                val selectedPage =
                                    page.findViewById<TextView>(R.id.txt_page).text.toString().toInt()
                                if (activity.viewType == "search")
                                    getSearchMagazineArticlesPage(activity, selectedPage)
                                else
                                    getMagazineArticlesPage(activity, selectedPage)
                            }
                        }
                    } else {
                        // Later groups: with startPage 6, totalPages 12 gives 10 < 12, so count 11
                        // (buttons 6–10, next shown); totalPages 8 gives 10 >= 8, so count 9
                        // (buttons 6–8, next hidden).
                        val count =
                            if (activity.startPage + activity.visiblePageCount - 1 >= activity.totalPages) {
                                activity.findViewById<RelativeLayout>(R.id.rlt_page_next).visibility =
                                    View.GONE
                                activity.totalPages + 1
                            } else {
                                activity.findViewById<RelativeLayout>(R.id.rlt_page_next).visibility =
                                    View.VISIBLE
                                activity.startPage + activity.visiblePageCount
                            }
                        for (i in activity.startPage until count) {
                            val page = activity.layoutInflater.inflate(R.layout.item_page, null, false)
                            val tv = page.findViewById<TextView>(R.id.txt_page)
                            tv.text = i.toString()
                            // The group's first page is the one just fetched, so its button starts
                            // highlighted.
                            if (i == activity.startPage) {
                                val card = page.findViewById<CardView>(R.id.card_fm_page)
                                card.setCardBackgroundColor(colorPrimary)
                            }
                            pageList.add(page)
                            activity.findViewById<LinearLayout>(R.id.ln_fm_pagination).addView(
                                page
                            )
                            page.findViewById<CardView>(R.id.card_fm_page)
                                .setOnClickListener {
                                    for (item in pageList) {
                                        item.findViewById<CardView>(R.id.card_fm_page)
                                            .setCardBackgroundColor(colorDarkGrey)
                                    }
                                    page.findViewById<CardView>(R.id.card_fm_page)
                                        .setCardBackgroundColor(colorPrimary)
                                    val selectedPage =
                                        page.findViewById<TextView>(R.id.txt_page).text.toString().toInt()
                                    if (activity.viewType == "search")
                                        getSearchMagazineArticlesPage(activity, selectedPage)
                                    else
                                        getMagazineArticlesPage(activity, selectedPage)
                                }
                        }
                    }
                } else {
                    activity.findViewById<RelativeLayout>(R.id.rlt_fm_pagination).visibility =
                        View.GONE
                }
                // A new layout manager and adapter are set on each render rather than the old
                // adapter being notified.
                activity.findViewById<RecyclerView>(R.id.recycler_view_fm_details).run {
                    layoutManager = LinearLayoutManager(context)
                    adapter = FrontLineAdapter3(activity.articles, activity)
                }
                // Returns to the top so the new page's first article is in view.
                activity.findViewById<NestedScrollView>(R.id.scroll_fm).scrollTo(0, 0)


            }
        }

        /**
         * Renders a single-page response: it refills articles and the adapter and updates
         * totalPages, but leaves the page strip and the previous and next buttons untouched.
         */
        fun showArticles(activity: FrontLineDetailsActivity, jsonObject: JSONObject) {
            activity.articles.clear()
            activity.findViewById<RecyclerView>(R.id.recycler_view_fm_details).adapter = null
            val data = jsonObject.optJSONObject("data")
            data?.let { data ->
                activity.totalPages = data.optInt("total_pages")
                data.optJSONArray("items")?.let { itemsArray ->
                    for (j in 0 until itemsArray.length()) {
                        val obj = itemsArray.optJSONObject(j)
                        activity.articles.add(
                            FrontLineArticles(
                                obj.optString("thumb_url"),
                                obj.optString("title"),
                                obj.optString("short_desc"),
                                obj.optString("main_category"),
                                obj.optString("url")
                            )
                        )
                    }
                }

                activity.findViewById<RecyclerView>(R.id.recycler_view_fm_details).run {
                    layoutManager = LinearLayoutManager(context)
                    adapter = FrontLineAdapter3(activity.articles, activity)
                }
                activity.findViewById<NestedScrollView>(R.id.scroll_fm).scrollTo(0, 0)


            }
        }

        /**
         * Fetches one exact page number for the group, without the group arithmetic, leaving
         * startPage and pageNumber as they are. Failures are handled as in getMagazineArticles.
         */
        @JvmStatic
        fun getMagazineArticlesPage(activity: FrontLineDetailsActivity, page: Int) {

            activity.articles.clear()
            val apiService = ApiClient(activity)
            val groupId = activity.intent.getIntExtra("id", -1)

            // page goes straight into the path, for example page 8 of group 7 gives
            // "/magazine/get_all_articles_by_group/7/6/8".
            val param = "/magazine/get_all_articles_by_group/$groupId/${activity.pageSize}/$page"
            apiService.get(
                SharedPrefManager.getInstance(activity).accessToken,
                param,
                true,
                false,
                true
            ) { status, data, _ ->
                when (status) {
                    "success" -> {
                        if (data != null) {
                            try {
                                val jsonObject = JSONObject(data)
                                val isSuccess = jsonObject.optBoolean("is_success")
                                val responseMessage = jsonObject.optString("response_message")

                                if (isSuccess) {
                                    showArticles(activity, jsonObject)
                                } else
                                    showDismissableAlert(
                                        activity,
                                        "",
                                        responseMessage
                                    )
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                showDismissableAlert(
                                    activity,
                                    "",
                                    activity.getString(R.string.general_api_error_message)
                                )
                            }
                        }
                    }
                }
            }
        }

        /**
         * Search counterpart of getMagazineArticlesPage: it posts the stored searchText with the
         * exact page and renders through showArticles.
         */
        @JvmStatic
        fun getSearchMagazineArticlesPage(activity: FrontLineDetailsActivity, page: Int) {

            activity.articles.clear()
            val apiService = ApiClient(activity)
            // The page number is sent unchanged, unlike getSearchArticles, which sends the group's
            // start page.
            val data = hashMapOf<String, Any>(
                "search_text" to activity.searchText,
                "page" to page,
                "pageSize" to activity.pageSize
            )
            apiService.post(
                SharedPrefManager.getInstance(activity).accessToken,
                "/magazine/search",
                true,
                data as Map<String, Any>,
                false,
                true
            ) { status, response, _ ->
                when (status) {
                    "success" -> {
                        if (response != null) {
                            try {
                                val jsonObject = JSONObject(response)
                                val isSuccess = jsonObject.optBoolean("is_success")
                                val responseMessage = jsonObject.optString("response_message")

                                if (isSuccess) {
                                    showArticles(activity, jsonObject)
                                } else
                                    showDismissableAlert(
                                        activity,
                                        "",
                                        responseMessage
                                    )
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                showDismissableAlert(
                                    activity,
                                    "",
                                    activity.getString(R.string.general_api_error_message)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs a screen view on every resume, named by mode and by whether the user is logged in.
     */
    override fun onResume() {
        super.onResume()
        if (viewType != "search") {
            val view = intent.getStringExtra("name")
            // For example, a logged-in user viewing group "Sports" logs
            // "member_frontline_view_all_Sports"; a missing name extra appends "null".
            val viewName = if (SharedPrefManager.getInstance(this).isLoggedIn) "member_frontline_view_all_" else "guest_frontline_view_all_"
            logScreenView(
                firebaseAnalytics,
                "$viewName$view"
            )
        } else {
            // Search views log a fixed name without the query.
            val viewName = if (SharedPrefManager.getInstance(this).isLoggedIn) "member_frontline_search" else "guest_frontline_search"
            logScreenView(
                firebaseAnalytics,
                viewName
            )
        }
    }
}
