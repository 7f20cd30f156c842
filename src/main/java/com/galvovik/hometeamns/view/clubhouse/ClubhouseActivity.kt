/*
 * Shows one clubhouse's details: a banner slider, action buttons for directions, 360 view, email
 * and call, Overview/Happenings/Directory tabs, and an offerings grid. On creation it always
 * requests the list of all clubhouses to fill the spinner. Unless launched with isFromHome, it
 * also requests the default clubhouse and renders it straight from that response. Rendering a
 * clubhouse, whether from that response or from clubhouseList through updateClubhouseData, clears
 * the shared happenings, directory and offering lists, sets the contact fields and toggles the
 * action buttons. It also rebuilds the banners from the saved banner list and selects the first
 * tab that has content. The banner pager advances itself every five seconds through two
 * main-thread handlers, which onDestroy clears.
 */
package com.galvovik.hometeamns.view.clubhouse

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.adapters.AlphabetAdapter
import app.ui.adapters.ClubhouseOfferingAdapter
import app.ui.adapters.ClubhouseSliderAdapter
import app.ui.adapters.DirectoryGroupAdapter
import app.ui.adapters.FaqAdapter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.clubhouse.ui.ClubhouseActionClickListener
import app.clubhouse.ui.ClubhouseMapsClickListener
import app.clubhouse.ui.ClubhouseSpinnerAdapter
import app.clubhouse.ui.ClubhouseSpinnerListener
import app.clubhouse.ui.ScrollToDirectoryAfterResponse
import app.clubhouse.ui.ScrollToDirectoryAfterUpdate
import app.util.logScreenView
import app.util.makeTextLinks
import app.util.setHtmlText
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.CategoryImageData
import com.galvovik.hometeamns.models.ClubhouseOfferingData
import com.galvovik.hometeamns.models.ClubhousePlaceData
import com.galvovik.hometeamns.models.DirectoryData
import com.galvovik.hometeamns.models.DirectoryGroupData
import com.galvovik.hometeamns.models.FAQData
import com.galvovik.hometeamns.models.SliderData
import com.galvovik.hometeamns.utility.appendToArray
import com.galvovik.hometeamns.utility.dpToPx
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.updatePageDots
import com.galvovik.hometeamns.view.WebViewActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ClubhouseClickListener

/**
 * The companion functions take the activity as an argument and write its private state directly,
 * so response handling and UI updates share one set of fields.
 */
class ClubhouseActivity : MainActivity() {
    //Basic
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set from the intent in onCreate. When true, no default-clubhouse request is made, and
     * handleAllClubhouseResponse renders the clubhouse chosen by clubhouseId instead.
     */
    private var isFromHome = false
    //Slider
    private lateinit var viewPager: ViewPager2
    /**
     * Banners for the current clubhouse, refilled by setupBanners. The auto-scroll step reads its
     * size to decide when to wrap around.
     */
    private val sliders: MutableList<SliderData> = mutableListOf()
    /**
     * One dot view per slider, in the same order as sliders, passed to updatePageDots together
     * with the page index.
     */
    private val dotViews: MutableList<View> = mutableListOf()
    //Category
    @JvmField
    val categories: MutableList<CategoryImageData> = mutableListOf()
    /**
     * Inflated action buttons in the same order as categories. Indices 0 to 3 map to Directions,
     * 360-View, Email and Call, and every visibility check relies on that order.
     */
    private val categoryViews: MutableList<View> = mutableListOf()
    //Happening
    private val happenings: MutableList<FAQData> = mutableListOf<FAQData>()
    //Directory
    private val directoryLetters: MutableList<String> = mutableListOf<String>()
    /**
     * One group per directory letter, in response order. The alphabet filter's listener searches
     * it by title to find the scroll position.
     */
    private val directoryGroups: MutableList<DirectoryGroupData> = mutableListOf()
    //Offering
    private val offerings: MutableList<ClubhouseOfferingData> = mutableListOf<ClubhouseOfferingData>()
    //Dropdown
    @JvmField
    val clubhousePlaces: MutableList<ClubhousePlaceData> = mutableListOf<ClubhousePlaceData>()

    //Banner
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Waits out the first five seconds before auto-scroll starts, while mainHandler runs the
     * repeating step. Both handlers are cleared together to stop scrolling.
     */
    private val delayHandler = Handler(Looper.getMainLooper())
    /**
     * Kept so setupBanners can unregister the previous callback before registering a new one;
     * otherwise each re-render would add another listener.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Starts one below START_INDEX, so the first auto-scroll step moves to page 0.
     */
    private var currentPage = START_INDEX - 1

    //Category Information
    @JvmField
    var latitude: String = ""
    /**
     * Latitude and longitude hold the optString results from the clubhouse's direction object, or
     * empty text when it is absent. Both must be non-empty and not the text null for the
     * Directions button to show.
     */
    @JvmField
    var longitude: String = ""
    @JvmField
    var email: String = ""
    /**
     * Email and contact each control whether their own action button is visible, using the same
     * empty-or-null rule.
     */
    @JvmField
    var contact: String = ""
    /**
     * The 360_view value. The 360-View button shows only when it is non-empty and not the text
     * null.
     */
    @JvmField
    var view360Url: String = ""

    //Clubhouse
    @JvmField
    var clubhouseId: String = ""
    /**
     * The data array from the get-all response. updateClubhouseData searches it by id to render
     * whichever clubhouse the spinner shows.
     */
    private var clubhouseList: JSONArray = JSONArray()

    /**
     * Wires the header and tab click listeners and inflates the four action buttons hidden. It
     * then starts the network requests; all rendering happens later, in their callbacks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clubhouse)

        firebaseAnalytics = Firebase.analytics

        //Event Listener
        findViewById<RelativeLayout>(R.id.rlt_clubhouse_back).setOnClickListener(ClubhouseClickListener(0, this))
        // Each ClubhouseClickListener receives a distinct index from 0 to 4 together with this
        // activity, one per header or tab area.
        findViewById<RelativeLayout>(R.id.rlt_search_clubhouse).setOnClickListener(ClubhouseClickListener(1, this))
        findViewById<RelativeLayout>(R.id.rlt_clubhouse_overview).setOnClickListener(ClubhouseClickListener(2, this))
        findViewById<RelativeLayout>(R.id.rlt_clubhouse_happenings).setOnClickListener(ClubhouseClickListener(3, this))
        findViewById<RelativeLayout>(R.id.rlt_clubhouse_directory).setOnClickListener(ClubhouseClickListener(4, this))

        // Clearing the container and both lists first keeps them index-aligned: the button at
        // position i is always the one for categories[i].
        findViewById<LinearLayout>(R.id.ln_clubhouse_category).removeAllViews()
        categories.clear()
        categoryViews.clear()
        // The first argument is the index. The order of these four lines fixes which categoryViews
        // index each visibility check in the render code targets.
        categories.add(CategoryImageData(0, "Directions", R.drawable.ic_navigation, ""))
        categories.add(CategoryImageData(1, "360-View", R.drawable.ic_360_view, ""))
        categories.add(CategoryImageData(2, "Email", R.drawable.ic_email, ""))
        categories.add(CategoryImageData(3, "Call", R.drawable.ic_call, ""))
        val textColor = ContextCompat.getColor(this, R.color.blue)
        for (i in categories.indices) {
            // Inflating with a null parent ignores the root layout parameters from the item
            // layout, so explicit parameters are set below.
            val child = layoutInflater.inflate(R.layout.item_facilities_category, null, false)
            // Weight 1.0 shares the row's width equally among the visible buttons. GONE buttons
            // take no space, so the remaining buttons spread out to fill it.
            val childParam: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
            child.findViewById<TextView>(R.id.txt_facilities_category).setTextColor(textColor)
            child.findViewById<TextView>(R.id.txt_facilities_category).text = categories[i].name
            child.findViewById<ImageView>(R.id.img_facilities_category).setImageResource(categories[i].image)
            child.findViewById<RelativeLayout>(R.id.rlt_facilities_category).layoutParams = childParam
            // ClubhouseActionClickListener receives the button's index, which matches its position
            // in categories.
            child.findViewById<RelativeLayout>(R.id.rlt_facilities_category).setOnClickListener(ClubhouseActionClickListener(this, i))
            // Buttons stay hidden until a render step finds the matching field non-empty.
            child.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ln_clubhouse_category).addView(child)
            categoryViews.add(child)
        }

        isFromHome = intent.getBooleanExtra("isFromHome", false)
        if (isFromHome) {
            // If the extra is missing, the nullable cast followed by toString gives the text null.
            // handleAllClubhouseResponse treats that as no id and leaves the spinner at its
            // default selection.
            clubhouseId = (intent.getStringExtra("clubhouseID") as String?).toString()
        } else {
            // Not launched from home: asks the server for the default clubhouse and renders it
            // directly from this response.
            val apiClient = ApiClient(this@ClubhouseActivity)
            val appSettings = SharedPrefManager.getInstance(this@ClubhouseActivity)
            // Only a success result with a non-null body is handled; any other result does nothing
            // here.
            apiClient.get(appSettings.accessToken, "/clubhouses/get_default_clubhouse", true, false, true) { result, response, _ ->
                when (result) {
                    "success" -> {
                        if (response != null) {
                            try {
                                val jsonObject = JSONObject(response)
                                // optBoolean yields false when is_success is missing, so such a
                                // body shows response_message. That message is empty if it is
                                // missing too.
                                val success = jsonObject.optBoolean("is_success")
                                val responseMessage = jsonObject.optString("response_message")

                                if (success) {
                                    // Renders from the response itself. If the get-all list has
                                    // not arrived yet, the handler skips the spinner selection,
                                    // and handleAllClubhouseResponse sets it later from
                                    // clubhouseId.
                                    handleCurrentClubhouseResponse(this, jsonObject)
                                } else {
                                    showDismissableAlert(this, "", responseMessage)
                                }
                            } catch (e: JSONException) {
                                // Malformed JSON shows the generic API error message instead of
                                // the server's message.
                                e.printStackTrace()
                                val errorMessage = getString(R.string.general_api_error_message)
                                showDismissableAlert(this, "", errorMessage)
                            }
                        }
                    }
                }
            }
        }

        // The full clubhouse list is requested on every launch, independently of the first
        // request, so the two responses may arrive in either order.
        val apiClient2 = ApiClient(this@ClubhouseActivity)
        val appSettings2 = SharedPrefManager.getInstance(this@ClubhouseActivity)
        apiClient2.get(appSettings2.accessToken, "/clubhouses/getall", true, false, true) { result, response, _ ->
            when (result) {
                "success" -> {
                    if (response != null) {
                        try {
                            val jsonObject = JSONObject(response)
                            val success = jsonObject.optBoolean("is_success")
                            val responseMessage = jsonObject.optString("response_message")

                            if (success) {
                                // Fills the spinner and clubhouseList. When isFromHome is set, it
                                // also renders the clubhouse named by clubhouseId.
                                handleAllClubhouseResponse(this, jsonObject)
                            } else {
                                showDismissableAlert(this, "", responseMessage)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            val errorMessage = getString(R.string.general_api_error_message)
                            showDismissableAlert(this, "", errorMessage)
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders the clubhouse currently shown in the spinner from clubhouseList, using the same
     * steps as handleCurrentClubhouseResponse but reading from the stored array. The shared lists
     * and three adapters are cleared before the lookup. If no place matches the spinner text, the
     * happening and directory lists therefore end up empty with no adapters.
     */
    fun updateClubhouseData() {
        happenings.clear()
        directoryLetters.clear()
        directoryGroups.clear()
        offerings.clear()
        // The adapters hold these same list objects, so they are detached while the lists are
        // cleared and refilled, and new adapters are set once the data is parsed.
        findViewById<RecyclerView>(R.id.recycler_clubhouse_happening).adapter = null
        findViewById<RecyclerView>(R.id.recycler_clubhouse_directory_filter).adapter = null
        findViewById<RecyclerView>(R.id.recycler_clubhouse_directory).adapter = null

        val spinner = findViewById<Spinner>(R.id.spinner_clubhouse)
        // Matching is by display name: the selectedItem text is compared with each place name and
        // the first equal one wins, so two clubhouses with the same name resolve to the earlier
        // one.
        val selectedClubhouse = clubhousePlaces.find { it.name == spinner.selectedItem.toString() }

        if (selectedClubhouse != null) {
            // clubhouseId is replaced by the spinner's choice, and every later id comparison uses
            // it.
            clubhouseId = selectedClubhouse.id
            // Every array entry whose id equals clubhouseId is rendered; the loop does not stop at
            // the first match.
            for (i in START_INDEX until clubhouseList.length()) {
                val jsonObject = clubhouseList.optJSONObject(i)
                if (jsonObject.optString("id") == clubhouseId) {
                    val clubhouseName = jsonObject.optString("club_house_name")
                    val direction = jsonObject.optJSONObject("direction")
                    // Latitude and longitude are cleared when "direction" is absent, which hides
                    // the Directions button and disables the address link.
                    if (direction != null) {
                        // optString returns the text null for a JSON null, and the checks below
                        // treat that the same as an empty string.
                        latitude = direction.optString("lat")
                        longitude = direction.optString("lng")
                    } else {
                        latitude = ""
                        longitude = ""
                    }
                    email = jsonObject.optString("email")
                    contact = jsonObject.optString("contact")
                    view360Url = jsonObject.optString("360_view")

                    val clubhouseAddress = jsonObject.optString("address")
                    val clubhouseOverview = jsonObject.optString("overview")

                    // Guards the fixed indices. onCreate always adds four buttons, so this holds
                    // once onCreate has run.
                    if (categoryViews.size >= 4) {
                        // Directions needs both coordinates. For example, lat 1.35 with an empty
                        // lng still hides the button.
                        if (latitude != "null" && latitude != "" && longitude != "null" && longitude != "") {
                            categoryViews[0].visibility = View.VISIBLE
                        } else {
                            categoryViews[0].visibility = View.GONE
                        }
                        if (view360Url != "null" && view360Url != "") {
                            categoryViews[1].visibility = View.VISIBLE
                        } else {
                            categoryViews[1].visibility = View.GONE
                        }
                        if (email != "null" && email != "") {
                            categoryViews[2].visibility = View.VISIBLE
                        } else {
                            categoryViews[2].visibility = View.GONE
                        }
                        if (contact != "null" && contact != "") {
                            categoryViews[3].visibility = View.VISIBLE
                        } else {
                            categoryViews[3].visibility = View.GONE
                        }
                    }

                    //Banner
                    findViewById<TextView>(R.id.txt_clubhouse_name).text = clubhouseName
                    // Banners are filtered by clubhouse name, so this call has to come after the
                    // name is known.
                    setupBanners(clubhouseName)

                    //Overview
                    findViewById<TextView>(R.id.txt_clubhouse_overview_desc).setHtmlText(clubhouseOverview)
                    // haveData records whether any tab has content yet. The first section with
                    // content sets tabKey, and later sections leave it alone.
                    var haveData = false
                    // An empty or null overview hides the Overview tab, although its description
                    // text was already set above.
                    if (clubhouseOverview == "" || clubhouseOverview == "null") {
                        findViewById<RelativeLayout>(R.id.rlt_clubhouse_overview).visibility = View.GONE
                    } else {
                        haveData = true
                        findViewById<RelativeLayout>(R.id.rlt_clubhouse_overview).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rlt_clubhouse_category_line).visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.txt_clubhouse_location).text = clubhouseAddress
                    // makeTextLinks receives the whole address as the linked text, together with
                    // this click handler. The handler reads latitude and longitude at click time,
                    // so it uses whichever clubhouse was rendered last.
                    findViewById<TextView>(R.id.txt_clubhouse_location).makeTextLinks(
                        this,
                        Triple(true, Triple(clubhouseAddress, null, null), View.OnClickListener {
                            // The click does nothing unless both coordinates are present.
                            if (latitude != "null" && latitude != "" && longitude != "null" && longitude != "") {
                                // For lat 1.3 and lng 103.8 this builds
                                // google.navigation:q=1.3,103.8, a turn-by-turn navigation URI.
                                val gmmIntentUri = Uri.parse(StringBuilder("google.navigation:q=").append(latitude).append(',').append(longitude).toString())
                                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                                // Restricting to the Google Maps package and checking
                                // resolveActivity avoids the ActivityNotFoundException that
                                // startActivity throws when no app can handle the intent.
                                mapIntent.setPackage("com.google.android.apps.maps")
                                if (mapIntent.resolveActivity(packageManager) != null) {
                                    startActivity(mapIntent)
                                }
                            }
                        })
                    )

                    //Happenings
                    val happeningList = jsonObject.optJSONArray("happenings")
                    // A missing happenings array leaves the list empty and the happening adapter
                    // detached, which hides the Happenings tab below.
                    if (happeningList != null) {
                        for (j in START_INDEX until happeningList.length()) {
                            val childJsonObject = happeningList.optJSONObject(j)
                            val childQuestion = childJsonObject.optString("title")
                            val childAnswer = childJsonObject.optString("description")
                            // Each happening becomes an FAQ entry, with title as the question and
                            // description as the answer, so FaqAdapter can show it as an
                            // expandable item.
                            happenings.add(FAQData(childQuestion, childAnswer, ""))
                        }
                        findViewById<RecyclerView>(R.id.recycler_clubhouse_happening).apply {
                            layoutManager = LinearLayoutManager(context)
                            adapter = FaqAdapter(happenings, this@ClubhouseActivity)
                        }
                    }
                    // The first tab that has content is selected
                    var tabKey = 1
                    // Worked case: with no overview and two happenings, tabKey becomes 2. With an
                    // overview present, tabKey stays 1.
                    if (happenings.size > 0) {
                        findViewById<RelativeLayout>(R.id.rlt_clubhouse_happenings).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rlt_clubhouse_category_line).visibility = View.VISIBLE
                        if (!haveData) {
                            tabKey = 2
                        }
                        haveData = true
                    } else {
                        findViewById<RelativeLayout>(R.id.rlt_clubhouse_happenings).visibility = View.GONE
                    }

                    //Directory
                    val directoryList = jsonObject.optJSONArray("directory")
                    if (directoryList != null) {
                        // Each directory entry has a letter and a data array of contacts. An entry
                        // with no data array still adds its letter, with an empty group.
                        for (j in START_INDEX until directoryList.length()) {
                            val childJsonObject = directoryList.optJSONObject(j)
                            val childLetter = childJsonObject.optString("letter")
                            directoryLetters.add(childLetter)
                            val directoryDataList: MutableList<DirectoryData> = mutableListOf()
                            val groupJsonArray = childJsonObject.optJSONArray("data")
                            if (groupJsonArray != null) {
                                for (k in START_INDEX until groupJsonArray.length()) {
                                    val groupChildJsonObject = groupJsonArray.optJSONObject(k)
                                    val groupName = groupChildJsonObject.optString("name")
                                    val groupEmail = groupChildJsonObject.optString("email")
                                    val groupAddress = groupChildJsonObject.optString("address")
                                    val groupPhone = groupChildJsonObject.optString("contact_number")
                                    val groupImage = groupChildJsonObject.optString("image")
                                    // DirectoryData's argument order is image, name, address,
                                    // email, phone, which differs from the order in which the
                                    // values are read above.
                                    directoryDataList.add(DirectoryData(groupImage, groupName, groupAddress, groupEmail, groupPhone))
                                }
                            }
                            directoryGroups.add(DirectoryGroupData(childLetter, directoryDataList))
                        }

                        // The filter lists letters in response order, so directoryLetters[i] is
                        // the title of directoryGroups[i]. Selecting a letter posts a scroll to
                        // the directory list with the found group position.
                        val alphabetAdapter = AlphabetAdapter(directoryLetters, this).apply {
                            listener = { letter ->
                                // Find the position of the selected letter
                                var position = START_INDEX
                                for (pos in 0 until directoryGroups.size) {
                                    // The scan does not stop at a match, so if two groups share a
                                    // letter the last one is used. With no match, the position
                                    // stays 0.
                                    val group = directoryGroups[pos]
                                    if (group.title == letter) {
                                        position = pos
                                    }
                                }
                                val recyclerClubhouseDirectory = findViewById<RecyclerView>(R.id.recycler_clubhouse_directory)
                                recyclerClubhouseDirectory.post(ScrollToDirectoryAfterUpdate(this@ClubhouseActivity, position))
                            }
                        }

                        findViewById<RecyclerView>(R.id.recycler_clubhouse_directory_filter).apply {
                            layoutManager = LinearLayoutManager(context)
                            adapter = alphabetAdapter
                        }

                        findViewById<RecyclerView>(R.id.recycler_clubhouse_directory).apply {
                            layoutManager = LinearLayoutManager(context)
                            adapter = DirectoryGroupAdapter(directoryGroups, this@ClubhouseActivity)
                        }
                    }

                    // Worked case: with no overview, no happenings and at least one group, tabKey
                    // becomes 3.
                    if (directoryGroups.size > 0) {
                        findViewById<RelativeLayout>(R.id.rlt_clubhouse_directory).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rlt_clubhouse_category_line).visibility = View.VISIBLE
                        if (!haveData) {
                            tabKey = 3
                        }
                        haveData = true
                    } else {
                        findViewById<RelativeLayout>(R.id.rlt_clubhouse_directory).visibility = View.GONE
                    }

                    // When no tab has content, the tab bar line is hidden and showTab is not
                    // called, so the tab views keep their previous state.
                    if (haveData) {
                        findViewById<RelativeLayout>(R.id.rlt_clubhouse_category_line).visibility = View.VISIBLE
                        showTab(tabKey)
                    } else {
                        findViewById<RelativeLayout>(R.id.rlt_clubhouse_category_line).visibility = View.GONE
                    }

                    //Offering
                    val offeringList = jsonObject.optJSONArray("clubhouse_offerings")
                    // Offerings are read last and drawn by setupOfferings, which also hides the
                    // section title when the list is empty.
                    if (offeringList != null) {
                        for (j in START_INDEX until offeringList.length()) {
                            val childJsonObject = offeringList.optJSONObject(j)
                            val childTitle = childJsonObject.optString("name")
                            val childUrl = childJsonObject.optString("url")
                            offerings.add(ClubhouseOfferingData(childTitle, childUrl))
                        }
                    }
                    setupOfferings()
                }
            }
        }
    }

    /**
     * Shows the offerings as a centred, wrapping grid. A new adapter is created on each call, so
     * repeated renders replace the grid rather than add to it.
     */
    private fun setupOfferings() {
        if (offerings.size > 0) {
            findViewById<TextView>(R.id.txt_clubhouse_offering_title).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.txt_clubhouse_offering_title).visibility = View.GONE
        }
        val adapter = ClubhouseOfferingAdapter(offerings, this).apply {
            // Tapping an offering opens WebViewActivity with the offering's title and url, plus a
            // fixed firebase_module tag.
            onItemClick = { offering ->
                val intent = Intent(this@ClubhouseActivity, WebViewActivity::class.java)
                intent.putExtra("firebase_module", "clubhouse_offering")
                intent.putExtra("title", offering.title)
                intent.putExtra("url", offering.url)
                startActivity(intent)
            }
        }
        findViewById<RecyclerView>(R.id.recycler_clubhouse_offering).apply {
            // ROW with CENTER wraps items onto new lines as needed and centres each line.
            layoutManager = FlexboxLayoutManager(this@ClubhouseActivity).also {
                it.flexDirection = com.google.android.flexbox.FlexDirection.ROW
                it.justifyContent = com.google.android.flexbox.JustifyContent.CENTER
            }
            this.adapter = adapter
        }
    }

    /**
     * Rebuilds the banner pager for one clubhouse: sizes it to the screen, filters the saved
     * banner list by clubhouse name, recreates the dots and restarts auto-scroll. The page
     * callback is swapped rather than added, so calling this on every render keeps a single
     * listener.
     */
    private fun setupBanners(clubhouseName: String) {
        sliders.clear()
        findViewById<LinearLayout>(R.id.ln_dot_layout_clubhouse).removeAllViews()
        dotViews.clear()
        // viewPager is first assigned here. startAutoScroll's step uses it only when sliders is
        // non-empty, and only this method fills sliders.
        viewPager = findViewById(R.id.viewPager_clubhouse)
        val metrics = DisplayMetrics()
        // API 30 and above reads real metrics from the activity's display, while older versions
        // use the deprecated default display. If display is null, the ?. call skips the read and
        // metrics keep their initial values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.display?.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(metrics)
        }
        // Width is the screen width minus two dpToPx(20) margins, and height keeps an 8 to 2.5
        // ratio. For example, a 1080 px screen where dpToPx(20) gives 55 yields width 970 and
        // height 970 × 2.5 / 8 = 303.125, truncated to 303.
        val width = metrics.widthPixels - this.dpToPx(20.0f).toInt() - this.dpToPx(20.0f).toInt()
        val height = width.toDouble() * 2.5 / 8.0
        viewPager.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height.toInt())
        try {
            // The banner list is read from shared preferences as JSON text. Null means none is
            // saved, and no banners are added.
            val bannerList = SharedPrefManager.getInstance(this).getBannerList()
            if (bannerList != null) {
                val jsonArray = JSONArray(bannerList)
                for (i in START_INDEX until jsonArray.length()) {
                    val jsonObject = jsonArray.optJSONObject(i)
                    val imageUrl = jsonObject.optString("url")
                    val ctaUrl = jsonObject.optString("cta_url")
                    val bannerTypeName = jsonObject.optString("banner_type_name")
                    // Only names containing a hyphen are considered, and only the piece after the
                    // first hyphen is compared, trimmed and ignoring case. Live - Harbour Club
                    // matches a clubhouse named harbour club, while A-B-C compares only B.
                    if (bannerTypeName.contains("-")) {
                        val bannerTypeNames = bannerTypeName.split("-")
                        val bannerTypeNameWithoutStatus = bannerTypeNames[1]
                        if (bannerTypeNameWithoutStatus.trim().toString().equals(clubhouseName, ignoreCase = true)) {
                            sliders.add(SliderData(imageUrl, ctaUrl))
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            // A malformed banner list stops parsing at the bad point; banners added before it are
            // still shown.
            e.printStackTrace()
        }

        // The adapter receives the sliders list filled above.
        val slidePagerAdapter = ClubhouseSliderAdapter(this@ClubhouseActivity, sliders)
        viewPager.adapter = slidePagerAdapter
        // With no banners, the pager and dots are hidden. The dots are made visible only when
        // there is more than one banner.
        if (sliders.size == 0) {
            findViewById<ViewPager2>(R.id.viewPager_clubhouse).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ln_dot_layout_clubhouse).visibility = View.GONE
        } else {
            findViewById<ViewPager2>(R.id.viewPager_clubhouse).visibility = View.VISIBLE
            if (sliders.size > 1) {
                findViewById<LinearLayout>(R.id.ln_dot_layout_clubhouse).visibility = View.VISIBLE
            }
        }

        //Setup Dots
        repeat(sliders.size) { i ->
            val child = layoutInflater.inflate(R.layout.dot_layout, null, false)
            // The first dot starts selected, matching the pager's initial page.
            if (i == START_INDEX) {
                child.findViewById<ImageView>(R.id.img_dot_layout).setImageResource(R.drawable.selected_dot_2)
            } else {
                child.findViewById<ImageView>(R.id.img_dot_layout).setImageResource(R.drawable.default_dot_2)
            }
            findViewById<LinearLayout>(R.id.ln_dot_layout_clubhouse).addView(child)
            dotViews.add(child)
        }
        pageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            // A page change, whether from a swipe or from the auto-scroll step, records the page,
            // updates the dots and restarts the five-second wait.
            override fun onPageSelected(position: Int) {
                // Removing pending steps first stops an old cycle from firing right after a manual
                // swipe.
                mainHandler.removeCallbacksAndMessages(null)
                currentPage = position
                updatePageDots(position, dotViews)
                startAutoScroll()
            }
        }.also { viewPager.registerOnPageChangeCallback(it) }
        // Starts the first delayed cycle; without this call, nothing scrolls until a page is
        // selected.
        startAutoScroll()
    }

    /**
     * Restarts auto-scroll by clearing both handlers and then, after 5000 ms, posting a step to
     * mainHandler that reposts itself every 5000 ms. With no sliders, nothing is scheduled.
     */
    private fun startAutoScroll() {
        mainHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
        if (sliders.size > 0) {
            delayHandler.postDelayed(object : Runnable {
                override fun run() {
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            // Checked again because sliders can change between scheduling the step
                            // and running it.
                            if (sliders.size > 0) {
                                // Wraps to START_INDEX when the next page would fall past the end.
                                // With 3 sliders: from page 1, 1 + 2 = 3 is not above 3, so it
                                // moves to 2; from page 2, 4 > 3 wraps to 0; from the initial -1
                                // it moves to 0.
                                currentPage = if ((currentPage + 2) > sliders.size) {
                                    START_INDEX
                                } else {
                                    currentPage + 1
                                }
                                viewPager.setCurrentItem(currentPage)
                                updatePageDots(currentPage, dotViews)
                            }
                            // Reposts itself, so the cycle continues until
                            // removeCallbacksAndMessages on mainHandler stops it.
                            mainHandler.postDelayed(this, 5000)
                        }
                    })
                }
            }, 5000)
        }
    }

    /**
     * Selects a tab: 1 is Overview, 2 is Happenings, 3 is Directory. Each case highlights its own
     * line and text and shows its content. Keys 1 and 2 fall through to hide the directory views,
     * key 3 returns early so they stay visible, and any other key changes nothing.
     */
    fun showTab(key: Int) {
        when (key) {
            1 -> {
                val viewLineOverview = findViewById<View>(R.id.view_line_clubhouse_overview)
                val viewLineHappenings = findViewById<View>(R.id.view_line_clubhouse_happenings)
                val viewLineDirectory = findViewById<View>(R.id.view_line_clubhouse_directory)
                // The receiver line gets the primary colour, and the two arguments get the grey
                // one.
                viewLineOverview.highlightTabLines(viewLineHappenings, viewLineDirectory)

                val txtOverview = findViewById<TextView>(R.id.txt_clubhouse_overview)
                val txtHappenings = findViewById<TextView>(R.id.txt_clubhouse_happenings)
                val txtDirectory = findViewById<TextView>(R.id.txt_clubhouse_directory)
                txtOverview.styleTabTexts(txtHappenings, txtDirectory)

                findViewById<TextView>(R.id.txt_clubhouse_overview_desc).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_clubhouse_happening).visibility = View.GONE
            }
            2 -> {
                val viewLineHappenings = findViewById<View>(R.id.view_line_clubhouse_happenings)
                val viewLineOverview = findViewById<View>(R.id.view_line_clubhouse_overview)
                val viewLineDirectory = findViewById<View>(R.id.view_line_clubhouse_directory)
                viewLineHappenings.highlightTabLines(viewLineOverview, viewLineDirectory)

                val txtHappenings = findViewById<TextView>(R.id.txt_clubhouse_happenings)
                val txtOverview = findViewById<TextView>(R.id.txt_clubhouse_overview)
                val txtDirectory = findViewById<TextView>(R.id.txt_clubhouse_directory)
                txtHappenings.styleTabTexts(txtOverview, txtDirectory)

                findViewById<TextView>(R.id.txt_clubhouse_overview_desc).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_clubhouse_happening).visibility = View.VISIBLE
            }
            3 -> {
                val viewLineDirectory = findViewById<View>(R.id.view_line_clubhouse_directory)
                val viewLineOverview = findViewById<View>(R.id.view_line_clubhouse_overview)
                val viewLineHappenings = findViewById<View>(R.id.view_line_clubhouse_happenings)
                viewLineDirectory.highlightTabLines(viewLineOverview, viewLineHappenings)

                val txtDirectory = findViewById<TextView>(R.id.txt_clubhouse_directory)
                val txtOverview = findViewById<TextView>(R.id.txt_clubhouse_overview)
                val txtHappenings = findViewById<TextView>(R.id.txt_clubhouse_happenings)
                txtDirectory.styleTabTexts(txtHappenings, txtOverview)

                findViewById<TextView>(R.id.txt_clubhouse_overview_desc).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_clubhouse_happening).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_clubhouse_directory).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_clubhouse_directory_filter).visibility = View.VISIBLE
                // Returning here skips the two lines after the when that hide the directory views.
                return
            }
            else -> return
        }
        // Reached only from keys 1 and 2.
        findViewById<RecyclerView>(R.id.recycler_clubhouse_directory).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_clubhouse_directory_filter).visibility = View.GONE
    }

    //Highlight tab line
    private fun View.highlightTabLines(otherTabLine1: View, otherTabLine2: View) {
        // The receiver line is drawn in colorPrimary and the other two in colorLightGrey2, so
        // exactly one of the three lines looks active.
        val colorPrimary = ContextCompat.getColor(this@ClubhouseActivity, R.color.colorPrimary)
        val colorGrey = ContextCompat.getColor(this@ClubhouseActivity, R.color.colorLightGrey2)
        setBackgroundColor(colorPrimary)
        otherTabLine1.setBackgroundColor(colorGrey)
        otherTabLine2.setBackgroundColor(colorGrey)
    }

    //Highlight Tab Text
    private fun TextView.styleTabTexts(otherTabText1: TextView, otherTabText2: TextView) {
        // The receiver text becomes colorSecondary and bold, and the other two dark grey and
        // normal, all in the same font. Argument order does not matter, since both arguments get
        // identical styling.
        val colorSecondary = ContextCompat.getColor(this@ClubhouseActivity, R.color.colorSecondary)
        val colorDarkGrey = ContextCompat.getColor(this@ClubhouseActivity, R.color.colorDarkGrey)

        this.setTextColor(colorSecondary)
        // Resources.getFont is available from API 26.
        this.setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.BOLD)
        otherTabText1.setTextColor(colorDarkGrey)
        otherTabText1.setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
        otherTabText2.setTextColor(colorDarkGrey)
        otherTabText2.setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
    }

    /**
     * Clears both handlers so the repeating banner step cannot run after the activity is
     * destroyed, then detaches the adapters from all five recycler views.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
        findViewById<RecyclerView>(R.id.recycler_clubhouse_happening).adapter = null
        findViewById<RecyclerView>(R.id.recycler_clubhouse_directory).adapter = null
        findViewById<RecyclerView>(R.id.recycler_clubhouse_directory_filter).adapter = null
        findViewById<RecyclerView>(R.id.recycler_clubhouse_offering).adapter = null
        findViewById<RecyclerView>(R.id.recycler_clubhouse).adapter = null
    }

    /**
     * Logs a screen view on every resume, with a name chosen by whether the user is logged in.
     */
    override fun onResume() {
        super.onResume()
        if (SharedPrefManager.getInstance(this).isLoggedIn) {
            firebaseAnalytics.logScreenView("member_clubhouse_homepage")
        } else {
            firebaseAnalytics.logScreenView("guest_clubhouse_homepage")
        }
    }

    /**
     * START_INDEX is the starting index of every JSON array loop and the wrap target for banner
     * auto-scroll. Because the two handlers live in the companion, they can write the activity's
     * private fields.
     */
    companion object {
        const val START_INDEX = 0
        /**
         * Fills clubhousePlaces and the spinner from the get-all response, stores the data array
         * in clubhouseList, then selects the spinner entry for clubhouseId if it is already known.
         * When data is missing, clubhousePlaces is left empty and nothing else changes.
         */
        fun handleAllClubhouseResponse(activity: ClubhouseActivity, jsonObject: JSONObject) {
            activity.clubhousePlaces.clear()
            val jsonArray = jsonObject.optJSONArray("data")
            if (jsonArray != null) {
                activity.clubhouseList = jsonArray
                var spinnerData: Array<String> = arrayOf()
                for (i in START_INDEX until jsonArray.length()) {
                    val childJsonObject = jsonArray.optJSONObject(i)
                    val id = childJsonObject.optString("id")
                    val clubhouseName = childJsonObject.optString("club_house_name")
                    activity.clubhousePlaces.add(ClubhousePlaceData(id, clubhouseName))
                    // spinnerData grows by one name per clubhouse, in the same order as
                    // clubhousePlaces, so index positions line up between the two.
                    spinnerData = spinnerData.appendToArray(clubhouseName)
                }
                val adapter = ClubhouseSpinnerAdapter(activity, spinnerData, activity, R.layout.drop_down_layout, R.id.txt_drop_down_item, spinnerData)
                activity.findViewById<Spinner>(R.id.spinner_clubhouse).adapter = adapter
                //Set base on the selected clubhouse
                var clubhouseName = ""
                // clubhouseId may already be set, either by the intent or by a default-clubhouse
                // response that arrived first. Empty text and the text null both mean no
                // preference.
                if (activity.clubhouseId != "" && activity.clubhouseId != "null") {
                    clubhouseName = activity.clubhousePlaces.find { it.id == activity.clubhouseId }?.name ?: ""
                }
                if (clubhouseName != "" && clubhouseName != "null") {
                    activity.findViewById<Spinner>(R.id.spinner_clubhouse).setSelection(adapter.getPosition(clubhouseName))
                }
                // The listener is set only after the spinner has its adapter and initial
                // selection.
                activity.findViewById<Spinner>(R.id.spinner_clubhouse).onItemSelectedListener = ClubhouseSpinnerListener(activity)

                // When launched from home there is no default-clubhouse request, so this is where
                // the chosen clubhouse is first rendered, through the spinner's current text.
                if (activity.isFromHome) {
                    activity.updateClubhouseData()
                }
            }
        }

        /**
         * Renders the default clubhouse from its own response object, following the same steps as
         * updateClubhouseData. It uses ClubhouseMapsClickListener for the address link and
         * ScrollToDirectoryAfterResponse for the alphabet filter.
         */
        fun handleCurrentClubhouseResponse(activity: ClubhouseActivity, jsonObject: JSONObject) {
            activity.happenings.clear()
            activity.directoryLetters.clear()
            activity.directoryGroups.clear()
            activity.offerings.clear()
            // From here on, the local jsonObject shadows the parameter, so every later read comes
            // from data.
            val jsonObject = jsonObject.optJSONObject("data")
            if (jsonObject != null) {
                activity.clubhouseId = jsonObject.optString("id")
                // If the get-all list has arrived, the spinner is set by index. Otherwise
                // placeIndex is -1, and the selection is left to handleAllClubhouseResponse, which
                // uses the clubhouseId stored just above.
                val placeIndex = activity.clubhousePlaces.indexOfFirst { it.id == activity.clubhouseId }
                if (placeIndex >= 0) {
                    activity.findViewById<Spinner>(R.id.spinner_clubhouse).setSelection(placeIndex)
                }
                val clubhouseName = jsonObject.optString("club_house_name")

                // When direction is absent, both coordinates are cleared, which hides the
                // Directions button.
                val direction = jsonObject.optJSONObject("direction")
                if (direction != null) {
                    activity.latitude = direction.optString("lat")
                    activity.longitude = direction.optString("lng")
                } else {
                    activity.latitude = ""
                    activity.longitude = ""
                }
                activity.email = jsonObject.optString("email")
                activity.contact = jsonObject.optString("contact")
                activity.view360Url = jsonObject.optString("360_view")

                val clubhouseAddress = jsonObject.optString("address")
                val clubhouseOverview = jsonObject.optString("overview")

                // Same button rules as in updateClubhouseData: each of the four buttons shows only
                // when its field is non-empty and not the text null.
                if (activity.categoryViews.size >= 4) {
                    if (activity.latitude != "null" && activity.latitude != "" && activity.longitude != "null" && activity.longitude != "") {
                        activity.categoryViews[0].visibility = View.VISIBLE
                    } else {
                        activity.categoryViews[0].visibility = View.GONE
                    }
                    if (activity.view360Url != "null" && activity.view360Url != "") {
                        activity.categoryViews[1].visibility = View.VISIBLE
                    } else {
                        activity.categoryViews[1].visibility = View.GONE
                    }
                    if (activity.email != "null" && activity.email != "") {
                        activity.categoryViews[2].visibility = View.VISIBLE
                    } else {
                        activity.categoryViews[2].visibility = View.GONE
                    }
                    if (activity.contact != "null" && activity.contact != "") {
                        activity.categoryViews[3].visibility = View.VISIBLE
                    } else {
                        activity.categoryViews[3].visibility = View.GONE
                    }
                }

                //Banner
                activity.findViewById<TextView>(R.id.txt_clubhouse_name).text = clubhouseName
                activity.setupBanners(clubhouseName)

                //Overview
                activity.findViewById<TextView>(R.id.txt_clubhouse_overview_desc).setHtmlText(clubhouseOverview)
                var haveData = false
                // The overview counts as content only when it is non-empty and not null; otherwise
                // its tab header is hidden.
                if (clubhouseOverview == "" || clubhouseOverview == "null") {
                    activity.findViewById<RelativeLayout>(R.id.rlt_clubhouse_overview).visibility = View.GONE
                } else {
                    haveData = true
                    activity.findViewById<RelativeLayout>(R.id.rlt_clubhouse_overview).visibility = View.VISIBLE
                    activity.findViewById<RelativeLayout>(R.id.rlt_clubhouse_category_line).visibility = View.VISIBLE
                }
                activity.findViewById<TextView>(R.id.txt_clubhouse_location).text = clubhouseAddress
                // The whole address is linked through ClubhouseMapsClickListener, which receives
                // the activity.
                activity.findViewById<TextView>(R.id.txt_clubhouse_location).makeTextLinks(
                    activity,
                    Triple(true, Triple(clubhouseAddress, null, null), ClubhouseMapsClickListener(activity))
                )

                //Happenings
                val happeningList = jsonObject.optJSONArray("happenings")
                if (happeningList != null) {
                    for (j in START_INDEX until happeningList.length()) {
                        val childJsonObject = happeningList.optJSONObject(j)
                        val childQuestion = childJsonObject.optString("title")
                        val childAnswer = childJsonObject.optString("description")
                        activity.happenings.add(FAQData(childQuestion, childAnswer, ""))
                    }
                    activity.findViewById<RecyclerView>(R.id.recycler_clubhouse_happening).apply {
                        layoutManager = LinearLayoutManager(context)
                        adapter = FaqAdapter(activity.happenings, activity)
                    }
                }
                // The first tab that has content is selected
                var tabKey = 1
                // Same tab priority as in updateClubhouseData: Overview first, then Happenings,
                // then Directory.
                if (activity.happenings.size > 0) {
                    activity.findViewById<RelativeLayout>(R.id.rlt_clubhouse_happenings).visibility = View.VISIBLE
                    activity.findViewById<RelativeLayout>(R.id.rlt_clubhouse_category_line).visibility = View.VISIBLE
                    if (!haveData) {
                        tabKey = 2
                    }
                    haveData = true
                } else {
                    activity.findViewById<RelativeLayout>(R.id.rlt_clubhouse_happenings).visibility = View.GONE
                }

                //Directory
                val directoryList = jsonObject.optJSONArray("directory")
                if (directoryList != null) {
                    // Letters and groups are appended in response order, keeping
                    // directoryLetters[i] equal to the title of directoryGroups[i].
                    for (j in START_INDEX until directoryList.length()) {
                        val childJsonObject = directoryList.optJSONObject(j)
                        val childLetter = childJsonObject.optString("letter")
                        activity.directoryLetters.add(childLetter)
                        val directoryDataList: MutableList<DirectoryData> = mutableListOf()
                        val groupJsonArray = childJsonObject.optJSONArray("data")
                        if (groupJsonArray != null) {
                            for (k in START_INDEX until groupJsonArray.length()) {
                                val groupChildJsonObject = groupJsonArray.optJSONObject(k)
                                val groupName = groupChildJsonObject.optString("name")
                                val groupEmail = groupChildJsonObject.optString("email")
                                val groupAddress = groupChildJsonObject.optString("address")
                                val groupPhone = groupChildJsonObject.optString("contact_number")
                                val groupImage = groupChildJsonObject.optString("image")
                                directoryDataList.add(DirectoryData(groupImage, groupName, groupAddress, groupEmail, groupPhone))
                            }
                        }
                        activity.directoryGroups.add(DirectoryGroupData(childLetter, directoryDataList))
                    }

                    val alphabetAdapter = AlphabetAdapter(activity.directoryLetters, activity).apply {
                        listener = { letter ->
                            // Find the position of the selected letter
                            var position = START_INDEX
                            for (pos in 0 until activity.directoryGroups.size) {
                                // Same lookup as in updateClubhouseData: the last matching title
                                // wins, and the position is 0 if nothing matches.
                                val group = activity.directoryGroups[pos]
                                if (group.title == letter) {
                                    position = pos
                                }
                            }
                            val recyclerClubhouseDirectory = activity.findViewById<RecyclerView>(R.id.recycler_clubhouse_directory)
                            recyclerClubhouseDirectory.post(ScrollToDirectoryAfterResponse(activity, position))
                        }
                    }

                    activity.findViewById<RecyclerView>(R.id.recycler_clubhouse_directory_filter).apply {
                        layoutManager = LinearLayoutManager(context)
                        adapter = alphabetAdapter
                    }

                    activity.findViewById<RecyclerView>(R.id.recycler_clubhouse_directory).apply {
                        layoutManager = LinearLayoutManager(context)
                        adapter = DirectoryGroupAdapter(activity.directoryGroups, activity)
                    }
                }

                // Directory becomes the default tab only when neither Overview nor Happenings has
                // content.
                if (activity.directoryGroups.size > 0) {
                    activity.findViewById<RelativeLayout>(R.id.rlt_clubhouse_directory).visibility = View.VISIBLE
                    activity.findViewById<RelativeLayout>(R.id.rlt_clubhouse_category_line).visibility = View.VISIBLE
                    if (!haveData) {
                        tabKey = 3
                    }
                    haveData = true
                } else {
                    activity.findViewById<RelativeLayout>(R.id.rlt_clubhouse_directory).visibility = View.GONE
                }

                if (haveData) {
                    activity.findViewById<RelativeLayout>(R.id.rlt_clubhouse_category_line).visibility = View.VISIBLE
                    activity.showTab(tabKey)
                } else {
                    activity.findViewById<RelativeLayout>(R.id.rlt_clubhouse_category_line).visibility = View.GONE
                }

                //Offering
                val offeringList = jsonObject.optJSONArray("clubhouse_offerings")
                // When the response has no offerings, the list stays as cleared at the start, so
                // setupOfferings hides the section title.
                if (offeringList != null) {
                    for (j in START_INDEX until offeringList.length()) {
                        val childJsonObject = offeringList.optJSONObject(j)
                        val childTitle = childJsonObject.optString("name")
                        val childUrl = childJsonObject.optString("url")
                        activity.offerings.add(ClubhouseOfferingData(childTitle, childUrl))
                    }
                }
                activity.setupOfferings()
            }
        }
    }
}
