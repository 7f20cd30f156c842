/*
 * Shows a two-column grid of facilities and narrows it with a category spinner and a clubhouse
 * spinner. On creation it fires three independent requests: the full facility list, the clubhouse
 * options and the category options. Each response is parsed by a companion helper that writes into
 * the activity's lists and selection fields and then rebuilds the matching view. Picking a spinner
 * entry either sends a filtered request carrying the chosen ids or reloads the full list. A shared
 * counter keeps a slow full-list response from overwriting a newer filtered result.
 */
package com.galvovik.hometeamns.view.facilities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.FacilitiesAdapter2
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.navigation.FacilitiesNavListener
import app.util.logScreenView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FacilitiesData
import com.galvovik.hometeamns.models.FacilitiesDropDown
import com.galvovik.hometeamns.utility.appendToArray
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.HomeActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.FacilitiesInfoClickListener

/**
 * The facility list, both dropdown lists and the selection fields are filled and reset by the
 * companion helpers, so their values depend on which network callback ran last.
 */
class FacilitiesActivity : MainActivity() {
    /**
     * The helpers take the activity as a parameter instead of capturing it, and reach its private
     * members directly.
     */
    companion object {
        private val DEFAULT_INDEX = 0
        /**
         * Replaces the grid contents with the facilities under data.item and installs a new
         * adapter. If data is absent, the list is emptied but no adapter is installed.
         */
        private fun parseFacilities(activity: FacilitiesActivity, json: JSONObject) {
            // Clearing first means a repeated load replaces the list instead of appending
            // duplicates.
            activity.facilitiesList.clear()
            val data = json.optJSONObject("data")

            if (data != null) {
                val items = data.optJSONArray("item")
                if (items != null) {
                    for (i in 0 until items.length()) {
                        val item = items.optJSONObject(i)
                        val id = item.optString("id")
                        val facilityName = item.optString("facility_name")
                        val clubhouseName = item.optString("clubhouse_name")
                        val capacity = item.optJSONObject("capacity")
                        val imagePath = item.optString("image")
                        val detail = item.optString("detail")
                        val maxCapacity: Int
                        val currentCapacity: Int
                        val color: String
                        // Without a capacity object, the card gets zero counts and black as its
                        // color string.
                        if (capacity != null) {
                            maxCapacity = capacity.optInt("max")
                            currentCapacity = capacity.optInt("current_capacity")
                            color = capacity.optString("color")
                        } else {
                            maxCapacity = 0
                            currentCapacity = 0
                            color = "#000000"
                        }
                        
                        // For example, current_capacity 12 and max 40 give "12/40", and a missing
                        // capacity object gives "0/0".
                        val capacityText = "${currentCapacity}/${maxCapacity}"
                        activity.facilitiesList.add(FacilitiesData(id, imagePath, facilityName, clubhouseName, capacityText, color, detail))
                    }
                }
                // The layout manager and adapter are set again on every successful parse, so the
                // grid always reflects the freshly built list.
                val recyclerView: RecyclerView = activity.findViewById(R.id.recycler_facilities)
                recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
                recyclerView.adapter = FacilitiesAdapter2(activity.facilitiesList, activity)
            }
        }

        /**
         * Rebuilds the clubhouse options from the response's data array and clears any clubhouse
         * selection, since the spinner is about to be reset to its placeholder.
         */
        private fun parseClubhouses(activity: FacilitiesActivity, json: JSONObject) {
            activity.clubhouseDropDowns.clear()
            activity.clubhouseDropDowns.add(FacilitiesDropDown("", "By Clubhouse"))
            activity.clubhouseDropDowns.add(FacilitiesDropDown("", "- All -"))
            // Resetting the id and the flag together keeps the listener from sending a stale
            // clubhouse_id once the new adapter is in place.
            activity.selectedClubhouseId = ""
            activity.clubhouseFilterActive = false
            // The labels array is built in the same order as clubhouseDropDowns, so both begin
            // with the placeholder and the "- All -" entry.
            var dropdownOptions = arrayOf<String>()
            dropdownOptions = appendToArray(dropdownOptions, "By Clubhouse")
            dropdownOptions = appendToArray(dropdownOptions, "- All -")
            val data = json.optJSONArray("data")

            if (data != null) {
                for (i in 0 until data.length()) {
                    val item = data.optJSONObject(i)
                    val id = item.optString("id")
                    val name = item.optString("club_house_name")
                    
                    // Both fixed entries carry an empty id, which the listener treats as "no
                    // clubhouse filter".
                    activity.clubhouseDropDowns.add(FacilitiesDropDown(id, name))
                    dropdownOptions = appendToArray(dropdownOptions, name)
                }
            }
            
            // Installing the new adapter returns the spinner to position 0, the placeholder.
            activity.setupClubhouseSpinner(dropdownOptions)
        }

        /**
         * Mirrors parseClubhouses for categories, reading the "category" field as the label and
         * clearing the category selection.
         */
        private fun parseCategories(activity: FacilitiesActivity, json: JSONObject) {
            activity.categoryDropDowns.clear()
            activity.categoryDropDowns.add(FacilitiesDropDown("", "By Category"))
            activity.categoryDropDowns.add(FacilitiesDropDown("", "- All -"))
            activity.selectedCategoryId = ""
            activity.categoryFilterActive = false
            var dropdownOptions = arrayOf<String>()
            dropdownOptions = appendToArray(dropdownOptions, "By Category")
            dropdownOptions = appendToArray(dropdownOptions, "- All -")
            val data = json.optJSONArray("data")

            if (data != null) {
                for (i in 0 until data.length()) {
                    val item = data.optJSONObject(i)
                    val id = item.optString("id")
                    val name = item.optString("category")
                    
                    activity.categoryDropDowns.add(FacilitiesDropDown(id, name))
                    dropdownOptions = appendToArray(dropdownOptions, name)
                }
            }
            
            activity.setupCategorySpinner(dropdownOptions)
        }

        /**
         * Posts the current non-empty ids to the filter endpoint and shows the result through
         * parseFilteredFacilities. Only the "success" tag is acted on; any other tag leaves the
         * grid unchanged.
         */
        fun fetchFilteredFacilities(activity: FacilitiesActivity) {
            val client = ApiClient(activity)
            val token = SharedPrefManager.getInstance(activity).accessToken
            
            // Only non-empty ids are sent. For example, category "7" with no clubhouse gives
            // {category_id=7}, and with both set, both keys are sent.
            val params = hashMapOf<String, String>()
            if (activity.selectedCategoryId != "") params["category_id"] = activity.selectedCategoryId
            if (activity.selectedClubhouseId != "") params["clubhouse_id"] = activity.selectedClubhouseId
            // Raising the counter before sending means any full-list request already in flight
            // sees a changed value when it returns and is discarded.
            activity.filterRequests++
            
            client.post(token, "/facilities/get_by_filter", true, params, false, true) { tag, response, error ->
                when (tag) {
                    "success" -> {
                        // A null body is passed over without an alert.
                        response?.let {
                            try {
                                val json = JSONObject(it)
                                val success = json.optBoolean("is_success")
                                val message = json.optString("response_message")
                                if (success) {
                                    parseFilteredFacilities(activity, json)
                                } else {
                                    // When is_success is false, the server's response_message is
                                    // shown as it is, with an empty title.
                                    showDismissableAlert(activity, "", message)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                showDismissableAlert(activity, "", activity.getString(R.string.general_api_error_message))
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same parsing as parseFacilities, except that the adapter is removed first. If data is
         * missing, the grid is left with no adapter and shows nothing.
         */
        private fun parseFilteredFacilities(activity: FacilitiesActivity, json: JSONObject) {
            activity.facilitiesList.clear()
            val recyclerView: RecyclerView = activity.findViewById(R.id.recycler_facilities)
            recyclerView.adapter = null // Reset adapter state
            val data = json.optJSONObject("data")

            if (data != null) {
                val items = data.optJSONArray("item")
                if (items != null) {
                    for (i in 0 until items.length()) {
                        val item = items.optJSONObject(i)
                        val id = item.optString("id")
                        val facilityName = item.optString("facility_name")
                        val clubhouseName = item.optString("clubhouse_name")
                        val capacity = item.optJSONObject("capacity")
                        val imagePath = item.optString("image")
                        val detail = item.optString("detail")
                        val maxCapacity: Int
                        val currentCapacity: Int
                        val color: String
                        if (capacity != null) {
                            maxCapacity = capacity.optInt("max")
                            currentCapacity = capacity.optInt("current_capacity")
                            color = capacity.optString("color")
                        } else {
                            maxCapacity = 0
                            currentCapacity = 0
                            color = "#000000"
                        }
                        
                        val capacityText = "${currentCapacity}/${maxCapacity}"
                        activity.facilitiesList.add(FacilitiesData(id, imagePath, facilityName, clubhouseName, capacityText, color, detail))
                    }
                }
                // A new adapter is built over the refilled list and paired with a two-column grid.
                recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
                recyclerView.adapter = FacilitiesAdapter2(activity.facilitiesList, activity)
            }
        }
    }

    /**
     * Holds the facilities currently in the grid. It is refilled in place and handed to each new
     * adapter.
     */
    private val facilitiesList: MutableList<FacilitiesData> = ArrayList()
    /**
     * Entries follow the clubhouse spinner's label order. The listener matches them by title, not
     * by position.
     */
    private val clubhouseDropDowns: MutableList<FacilitiesDropDown> = ArrayList()
    private val categoryDropDowns: MutableList<FacilitiesDropDown> = ArrayList()
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * An empty string means no filter on that dimension. A non-empty value is sent as the request
     * parameter.
     */
    private var selectedClubhouseId: String = ""
    private var selectedCategoryId: String = ""
    /** Filtered requests sent so far; a full list sent before the latest of them is not shown. */
    private var filterRequests = 0
    /**
     * Each flag is set only when a real option is chosen. Until then, choosing "- All -" on that
     * spinner sends no request at all.
     */
    private var clubhouseFilterActive = false
    private var categoryFilterActive = false
    @JvmField
    var refreshPending = false

    /**
     * When the screen was opened with isFromPayment, Back goes to a home screen instead of the
     * previous activity: the guest home for signed-out users, or the member home with its drawer
     * open.
     */
    override fun onBackPressed() {
        val isFromPayment = intent.getBooleanExtra("isFromPayment", false)
        if (isFromPayment) {
            val isLoggedIn = SharedPrefManager.getInstance(this).isLoggedIn
            val configIntent = if (!isLoggedIn) {
                Intent(this, GuestHomeActivity::class.java)
            } else {
                Intent(this, HomeActivity::class.java).apply {
                    putExtra("isDrawerOpen", true)
                }
            }
            // NEW_TASK together with CLEAR_TASK clears the existing task, so the home screen
            // becomes its only activity and Back cannot return to the payment flow.
            configIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(configIntent)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Views and listeners are wired before the three loads start. Their responses arrive
     * asynchronously and in no fixed order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facilities)

        firebaseAnalytics = Firebase.analytics

        // The upcoming-booking row stays at its layout visibility for guests and is made visible
        // only for signed-in users.
        if (SharedPrefManager.getInstance(this).isLoggedIn) {
            val lnMyBooking = findViewById<LinearLayout>(R.id.ln_my_upcoming_booking)
            lnMyBooking.visibility = View.VISIBLE
        }

        val fabContact = findViewById<FloatingActionButton>(R.id.ic_fab)
        fabContact.setOnClickListener(FacilitiesInfoClickListener(0, this))

        val rltBack = findViewById<RelativeLayout>(R.id.rlt_facilities_back)
        rltBack.setOnClickListener(FacilitiesInfoClickListener(1, this))

        val rltInfo = findViewById<RelativeLayout>(R.id.rlt_facilities_info)
        rltInfo.setOnClickListener(FacilitiesInfoClickListener(2, this))

        val rltFacilitiesCard = findViewById<RelativeLayout>(R.id.rlt_facilities)
        rltFacilitiesCard.setOnClickListener(FacilitiesInfoClickListener(3, this))

        val lnBooking = findViewById<LinearLayout>(R.id.ln_my_upcoming_booking)
        lnBooking.setOnClickListener(FacilitiesInfoClickListener(4, this))

        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        bottomNav.setOnItemSelectedListener(FacilitiesNavListener(this, this))

        // Started while the filter counter is still zero, so the result is shown unless a filter
        // is chosen before it returns.
        loadFacilities()
        loadClubhouses()
        loadCategories()
    }

    /**
     * Puts the two fixed entries in place right away, so the spinner shows its placeholder while
     * loading, and keeps only them if the request fails. The selection itself is reset only by
     * parseCategories on success.
     */
    fun loadCategories() {
        categoryDropDowns.clear()
        categoryDropDowns.add(FacilitiesDropDown("", "By Category"))
        categoryDropDowns.add(FacilitiesDropDown("", "- All -"))
        // Setting the adapter here also drops any earlier category choice from the spinner view.
        setupCategorySpinner(arrayOf("By Category", "- All -"))

        val token = SharedPrefManager.getInstance(this).accessToken
        // On a false is_success the server message is shown. On unparsable JSON a generic error
        // string is shown instead.
        ApiClient(this).get(token, "/facilities/get_all_categories", true, false, true) { tag, response, error ->
            when (tag) {
                "success" -> {
                    response?.let {
                        try {
                            val json = JSONObject(it)
                            val success = json.optBoolean("is_success")
                            val message = json.optString("response_message")
                            if (success) {
                                parseCategories(this, json)
                            } else {
                                showDismissableAlert(this, "", message)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showDismissableAlert(this, "", getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }
    }

    /**
     * Same sequence as loadCategories, but against the clubhouse endpoint, with parseClubhouses
     * handling success.
     */
    fun loadClubhouses() {
        clubhouseDropDowns.clear()
        clubhouseDropDowns.add(FacilitiesDropDown("", "By Clubhouse"))
        clubhouseDropDowns.add(FacilitiesDropDown("", "- All -"))
        setupClubhouseSpinner(arrayOf("By Clubhouse", "- All -"))

        val token = SharedPrefManager.getInstance(this).accessToken
        ApiClient(this).get(token, "/clubhouses/getall", true, false, true) { tag, response, error ->
            when (tag) {
                "success" -> {
                    response?.let {
                        try {
                            val json = JSONObject(it)
                            val success = json.optBoolean("is_success")
                            val message = json.optString("response_message")
                            if (success) {
                                parseClubhouses(this, json)
                            } else {
                                showDismissableAlert(this, "", message)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showDismissableAlert(this, "", getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests every facility without filters. Called at startup, and by either spinner listener
     * once both selections are back to "- All -".
     */
    fun loadFacilities() {
        val token = SharedPrefManager.getInstance(this).accessToken
        val client = ApiClient(this)
        // The counter value is captured at send time and compared when the response arrives.
        // Example: sent at 0, a filter then raises it to 1, so this response is skipped.
        val filterRequestsAtSend = filterRequests
        
        client.get(token, "/facilities/get_all", true, false, true) { tag, response, error ->
            when (tag) {
                "success" -> {
                    response?.let {
                        try {
                            val json = JSONObject(it)
                            val success = json.optBoolean("is_success")
                            val message = json.optString("response_message")
                            if (success) {
                                // A filter chosen while this request was in flight takes precedence.
                                if (filterRequests == filterRequestsAtSend) {
                                    parseFacilities(this, json)
                                }
                            } else {
                                showDismissableAlert(this, "", message)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showDismissableAlert(this, "", getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }
    }

    /**
     * Installs the category labels with custom row coloring and a listener that turns each real
     * choice into a filtered or full request.
     */
    private fun setupCategorySpinner(dropdownOptions: Array<String>) {
        val adapter = object : ArrayAdapter<String>(this, R.layout.drop_down_layout, R.id.txt_drop_down_item, dropdownOptions) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                val spinnerCategory = findViewById<Spinner>(R.id.spinner_category)
                // The selected row is highlighted in black with white text, except position 0, the
                // placeholder, which always shows gray text.
                if (position == spinnerCategory.selectedItemPosition && position != 0) {
                    view.setBackgroundResource(R.color.black)
                    view.setTextColor(Color.WHITE)
                } else if (position == 0) {
                    view.setBackgroundResource(0)
                    view.setTextColor(Color.rgb(127, 127, 127))
                } else {
                    // The background is cleared explicitly because a recycled row may still carry
                    // the highlight from an earlier selection.
                    view.setBackgroundResource(0)
                    view.setTextColor(this@FacilitiesActivity.getColor(R.color.colorSecondary))
                }
                return view
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // The closed spinner is drawn with ArrayAdapter's own drop-down rendering, not the
                // override above, so it gets no highlight. Only the text color is set: gray for
                // the placeholder and the secondary color otherwise.
                val view = super.getDropDownView(position, convertView, parent) as TextView
                view.setTextColor(if (position == 0) Color.rgb(127, 127, 127) else this@FacilitiesActivity.getColor(R.color.colorSecondary))
                return view
            }
        }
        findViewById<Spinner>(R.id.spinner_category).adapter = adapter
        findViewById<Spinner>(R.id.spinner_category).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The label is read back from the spinner, not from position. Any selection of the
            // placeholder, including the one made when the adapter is installed, is ignored.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedItem = findViewById<Spinner>(R.id.spinner_category).selectedItem.toString()
                if (selectedItem != "By Category") {
                    if (selectedItem != "- All -") {
                        categoryFilterActive = true
                        // Lookup is by title, so with duplicate names the first entry's id wins.
                        // If no entry matches, selectedCategoryId keeps its previous value.
                        val category = categoryDropDowns.find { it.title == findViewById<Spinner>(R.id.spinner_category).selectedItem.toString() }
                        category?.let { selectedCategoryId = it.id }
                    } else {
                        selectedCategoryId = ""
                    }
                    // Example: choosing a category sets the flag and sends a filter. Choosing "-
                    // All -" afterwards while a clubhouse is still set sends a filter with only
                    // clubhouse_id.
                    if (categoryFilterActive) {
                        // The clubhouse id is included, so both spinners' choices combine into one
                        // request.
                        if (selectedCategoryId != "" || selectedClubhouseId != "") {
                            fetchFilteredFacilities(this@FacilitiesActivity)
                        } else {
                            loadFacilities() // Reload all if both are "All"
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    /**
     * Same adapter styling and listener logic as setupCategorySpinner, applied to the clubhouse
     * spinner, its flag and its id.
     */
    private fun setupClubhouseSpinner(dropdownOptions: Array<String>) {
        val adapter = object : ArrayAdapter<String>(this, R.layout.drop_down_layout, R.id.txt_drop_down_item, dropdownOptions) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                val spinnerClubhouse = findViewById<Spinner>(R.id.spinner_clubhouse)
                if (position == spinnerClubhouse.selectedItemPosition && position != 0) {
                    view.setBackgroundResource(R.color.black)
                    view.setTextColor(Color.WHITE)
                } else if (position == 0) {
                    view.setBackgroundResource(0)
                    view.setTextColor(Color.rgb(127, 127, 127))
                } else {
                    view.setBackgroundResource(0)
                    view.setTextColor(this@FacilitiesActivity.getColor(R.color.colorSecondary))
                }
                return view
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                view.setTextColor(if (position == 0) Color.rgb(127, 127, 127) else this@FacilitiesActivity.getColor(R.color.colorSecondary))
                return view
            }
        }
        findViewById<Spinner>(R.id.spinner_clubhouse).adapter = adapter
        findViewById<Spinner>(R.id.spinner_clubhouse).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedItem = findViewById<Spinner>(R.id.spinner_clubhouse).selectedItem.toString()
                if (selectedItem != "By Clubhouse") {
                    if (selectedItem != "- All -") {
                        clubhouseFilterActive = true
                        // With duplicate clubhouse names, the first matching entry's id is used.
                        // With no match, the previous id stays.
                        val clubhouse = clubhouseDropDowns.find { it.title == findViewById<Spinner>(R.id.spinner_clubhouse).selectedItem.toString() }
                        clubhouse?.let { selectedClubhouseId = it.id }
                    } else {
                        selectedClubhouseId = ""
                    }
                    // While clubhouseFilterActive is false, "- All -" here does nothing, even if a
                    // category filter is active.
                    if (clubhouseFilterActive) {
                        if (selectedCategoryId != "" || selectedClubhouseId != "") {
                            fetchFilteredFacilities(this@FacilitiesActivity)
                        } else {
                            loadFacilities() // Reload all if both are "All"
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    /**
     * Detaching the adapters drops their references to this activity. The ?. skips a view the
     * layout does not contain.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clear RecyclerView adapters
        findViewById<RecyclerView>(R.id.recycler_facilities_status)?.adapter = null
        findViewById<RecyclerView>(R.id.recycler_facilities)?.adapter = null
    }

    /**
     * Logs a screen view on every resume, not just the first, under the member or guest screen
     * name according to the current login state.
     */
    override fun onResume() {
        super.onResume()
        if (SharedPrefManager.getInstance(this).isLoggedIn) {
            logScreenView(firebaseAnalytics, "member_facility_homepage")
        } else {
            logScreenView(firebaseAnalytics, "guest_facility_homepage")
        }
    }
}
