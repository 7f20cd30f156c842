/*
 * Shows a user's bookings in two tabs, facility bookings and villa access, each split into an
 * upcoming list and a past list, and opens VillaAccessActivity for upcoming villa entries that can
 * be used. onCreate reads the intent extras to choose guest or member mode and the starting tab,
 * styles the tab headers and wires the controls. onResume fetches fresh data every time the screen
 * comes to the front: one villa request for guests, or a bookings request plus a villa request for
 * members. Each response callback clears and refills its list fields, then redraws the shared
 * RecyclerView only if its tab is still selected. setupMyBookingData redraws from those cached
 * lists without a network call, driven by the shared selectedTab and selectedFilter fields.
 */
package com.galvovik.hometeamns.view.facilities

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.MyBookingData
import com.galvovik.hometeamns.models.VillaAccess
import com.galvovik.hometeamns.utility.setupBottomNavigation
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import app.ui.MainActivity
import app.ui.adapters.BookingAdapter
import app.ui.adapters.VillaAccessAdapter
import app.util.formatAmPm
import app.util.formatDateLong
import app.util.formatDateTimeAmPm
import app.util.formatDayOfMonth
import app.util.formatMonthAbbrev
import app.util.formatTime12
import app.util.logScreenView
import app.util.parseDateDayMonthAbbrev
import app.util.parseDateTime
import app.util.parseDateWeekdayAmPm
import app.network.ApiClient
import app.storage.SharedPrefManager
import unnamed.BookingTabClickListener
import unnamed.MyBookingTabListener
import java.text.ParseException
import org.json.JSONException
import org.json.JSONObject

/**
 * One activity serves both guests and members. The mode fixed in onCreate decides which endpoints
 * onResume calls, which extras the villa click handlers forward and where the back button leads.
 */
class MyBookingActivity : MainActivity() {
    /**
     * Read once from the "isGuest" extra in onCreate. When true, the tab bar is hidden, only villa
     * data is fetched and guestAccessToken is used instead of the stored member token.
     */
    var isGuest = false
    /**
     * Filled from the "up_coming" array of the member bookings response. It is cleared before each
     * successful refill, so repeated resumes never add duplicates.
     */
    val upcomingBookings = mutableListOf<MyBookingData>()
    /**
     * Filled from the "completed" array of the member bookings response. Every entry is built with
     * the status "COMPLETED".
     */
    val completedBookings = mutableListOf<MyBookingData>()
    /**
     * Filled from the villa response's upcoming array by either the guest callback or the member
     * callback. Each entry's status is "ACTIVE", "ACCESS" or "INACTIVE", mapped from the numeric
     * status field.
     */
    val upcomingVillaAccesses = mutableListOf<VillaAccess>()
    /**
     * Filled from the villa response's "completed" array. Every entry gets the status "INACTIVE",
     * so none of them passes the ACTIVE/ACCESS check in the click handlers.
     */
    val pastVillaAccesses = mutableListOf<VillaAccess>()
    /**
     * Used only in onCreate, for members, to choose the starting tab; the value "villa_access"
     * opens on the villa tab and anything else opens on facilities.
     */
    var bookingType = ""
    /**
     * Sent as the token on the guest villa request and forwarded to VillaAccessActivity in guest
     * mode. Members never use it.
     */
    var guestAccessToken = ""
    /**
     * Holds "facilities" or "villa_access" as set in this class. onResume treats anything other
     * than "villa_access" as facilities, while setupMyBookingData treats anything other than
     * "facilities" as villa access.
     */
    var selectedTab = "facilities"
    /**
     * Only selectTab writes this field in the class, and only to "upcoming". Any other value sends
     * the redraw code to the past lists and keeps the empty-state placeholders hidden.
     */
    var selectedFilter = "upcoming"
    /**
     * Assigned in onCreate, which the Android lifecycle always runs before onResume, so the
     * logScreenView call in onResume finds it initialized.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Sets up the mode, the starting tab styling and the click listeners. It loads no data; the
     * first fetch happens in onResume, which follows onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_booking)

        // If the extra is absent, the default false applies, so the screen runs in member mode.
        isGuest = intent.getBooleanExtra("isGuest", false)
        // Calling toString on a nullable String turns a missing extra into the text "null" rather
        // than an empty string. With "null", the comparison with "villa_access" below fails and
        // the facilities tab is chosen.
        bookingType = (intent.getStringExtra("type") as String?).toString()
        // A missing extra becomes the text "null" here too, and that text is then used as the
        // guest token.
        guestAccessToken = (intent.getStringExtra("guest_access_token") as String?).toString()

        // Guests see only villa access. The tab strip and its divider are removed with GONE, so no
        // facilities tab can be chosen, and the title is switched to the villa access string.
        if (isGuest) {
            selectedTab = "villa_access"
            findViewById<LinearLayout>(R.id.ln_my_booking_tab).visibility = View.GONE
            findViewById<View>(R.id.view_my_booking_tab).visibility = View.GONE
            findViewById<TextView>(R.id.txt_my_booking_title).text = getString(R.string.villa_access)
        }
        else
        {
            findViewById<LinearLayout>(R.id.ln_my_booking_tab).visibility = View.VISIBLE
            findViewById<View>(R.id.view_my_booking_tab).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_my_booking_title).text = getString(R.string.my_bookings)
            // Both branches style the same pair of tab headers in mirror image. The active tab
            // gets #FF7F3D text, a bold font and a visible underline. The other tab gets #282828
            // text, a medium font and an INVISIBLE underline, which keeps its layout space.
            if (bookingType == "villa_access") {
                selectedTab = "villa_access"
                findViewById<TextView>(R.id.txt_my_booking_facilities).setTextColor(Color.parseColor("#282828"))
                findViewById<TextView>(R.id.txt_my_booking_facilities).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
                findViewById<View>(R.id.view_my_booking_facilities).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.txt_my_booking_villa_access).setTextColor(Color.parseColor("#FF7F3D"))
                findViewById<TextView>(R.id.txt_my_booking_villa_access).setTypeface(resources.getFont(R.font.helvetica_neue_bold), Typeface.NORMAL)
                findViewById<View>(R.id.view_my_booking_villa_access).visibility = View.VISIBLE
            } else {
                // This is the default for members, including when the "type" extra was missing and
                // became "null".
                selectedTab = "facilities"
                findViewById<TextView>(R.id.txt_my_booking_facilities).setTextColor(Color.parseColor("#FF7F3D"))
                findViewById<TextView>(R.id.txt_my_booking_facilities).setTypeface(resources.getFont(R.font.helvetica_neue_bold), Typeface.NORMAL)
                findViewById<View>(R.id.view_my_booking_facilities).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_my_booking_villa_access).setTextColor(Color.parseColor("#282828"))
                findViewById<TextView>(R.id.txt_my_booking_villa_access).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
                findViewById<View>(R.id.view_my_booking_villa_access).visibility = View.INVISIBLE
            }

        }

        // Obtained once per activity instance and used each time onResume logs the screen view.
        firebaseAnalytics = Firebase.analytics

        // Passed to both filter-card listeners below, which use it as a color value.
        val white = ContextCompat.getColor(this, R.color.white)

        // The FAB, the back area and the two tab headers all use MyBookingTabListener. Each gets
        // its own index from 0 to 3 and a reference to this activity.
        findViewById<FloatingActionButton>(R.id.ic_fab).setOnClickListener(MyBookingTabListener(0,this))
        findViewById<RelativeLayout>(R.id.rlt_my_booking_back).setOnClickListener(MyBookingTabListener(1,this))
        findViewById<LinearLayout>(R.id.ln_my_booking_facilities).setOnClickListener(MyBookingTabListener(2,this))
        findViewById<LinearLayout>(R.id.ln_my_booking_villa_access).setOnClickListener(MyBookingTabListener(3,this))
        // The two filter cards share BookingTabClickListener, with index 0 for upcoming and 1 for
        // past, plus the white color and this activity.
        findViewById<CardView>(R.id.card_upcoming).setOnClickListener(BookingTabClickListener(0,white,this))
        findViewById<CardView>(R.id.card_past_record).setOnClickListener(BookingTabClickListener(1,white,this))


        // Hands this activity and its bottom navigation view to the shared setup helper.
        setupBottomNavigation(this, findViewById<BottomNavigationView>(R.id.bottom_nav_view))

    }

    /**
     * Runs on first display and again whenever the user returns, for example from
     * VillaAccessActivity, so the lists always reflect a new server response. The requests are
     * only issued here; the lists fill in later, when the callbacks run. Because the screen-view
     * log at the end runs right after the requests are sent, it does not wait for any data.
     */
    override fun onResume() {
        super.onResume()
            // Guests make a single request. Members make two requests, one after the other without
            // waiting, and each callback fills different list fields.
            if (isGuest) {
                // The guest villa list is requested with the token from the intent. The callback
                // receives a status string, the raw response body and an error object.
                ApiClient(this@MyBookingActivity).get(guestAccessToken, "/villa_access/get_villa_checkin_list_guest_V2", true, false, false) { status, message, error ->
                    when (status) {
                        "success" -> {
                            // A success with a null body does nothing at all: the lists and the
                            // screen keep their previous state and no alert is shown.
                            if (message != null) {
                                try {
                                    val jsonRoot = JSONObject(message)
                                    // optBoolean returns false when "is_success" is missing or not
                                    // a boolean, so such a response shows an alert with
                                    // "response_message"; if that key is absent, the message is an
                                    // empty string.
                                    val isSuccess = jsonRoot.optBoolean("is_success")
                                    val responseMessage = jsonRoot.optString("response_message")
                                    // The lists are cleared only after the server reports success.
                                    // A failed response therefore leaves the previous data on
                                    // screen.
                                    if (isSuccess) {
                                        pastVillaAccesses.clear()
                                        upcomingVillaAccesses.clear()
                                        // If "data" is missing, both lists stay empty after the
                                        // clear and the screen is not redrawn, so the RecyclerView
                                        // keeps showing its old adapter.
                                        val jsonData = jsonRoot.optJSONObject("data")
                                        if (jsonData != null) {
                                            // A missing "completed" array just leaves
                                            // pastVillaAccesses empty; the upcoming array is still
                                            // read.
                                            val jsonCompleted = jsonData.optJSONArray("completed")
                                            if (jsonCompleted != null) {
                                                for (i in 0 until jsonCompleted.length()) {
                                                    val jsonObject = jsonCompleted.optJSONObject(i)

                                                    // optString returns "" for missing keys. An entry
                                                    // with no dates therefore displays "Check In: , "
                                                    // and "Check Out: , ".
                                                    val dateInDate = jsonObject.optString("check_in_date")
                                                    val timeInDate = jsonObject.optString("check_in_time")
                                                    val dateOutDate = jsonObject.optString("check_out_date")
                                                    val timeOutDate = jsonObject.optString("check_out_time")

                                                    // The check-in and check-out lines are built as
                                                    // display text here and shown as they are.
                                                    // VillaAccessActivity receives these same strings
                                                    // later.
                                                    val checkIn = "Check In: $dateInDate, $timeInDate"
                                                    val checkOut = "Check Out: $dateOutDate, $timeOutDate"

                                                    val name = jsonObject.optString("name")
                                                    val id = jsonObject.optInt("id")

                                                    val pdf = jsonObject.optString("villamap_pdf")

                                                    // These start empty so that a date that cannot be
                                                    // parsed still yields an entry, just with a blank
                                                    // month and day badge.
                                                    var month = ""
                                                    var day = ""

                                                    // The same check_in_date is parsed twice, once for
                                                    // the month abbreviation and once for the day of the
                                                    // month. If the first parse throws, month and day
                                                    // both stay empty.
                                                    try {
                                                        month = formatMonthAbbrev(parseDateDayMonthAbbrev(dateInDate))
                                                        day = formatDayOfMonth(parseDateDayMonthAbbrev(dateInDate))

                                                    } catch (e: ParseException) {
                                                        e.printStackTrace()
                                                    }

                                                    // Flags arrive as integers, and only the exact value
                                                    // 1 counts as true. A missing key gives 0 from
                                                    // optInt, so the feature is treated as off.
                                                    val hasDoorAccess = jsonObject.optInt("has_door_access")
                                                    val hasPoolAccess = jsonObject.optInt("has_pool_access")
                                                    val hasGymAccess = jsonObject.optInt("has_gym_access")
                                                    val isShared = jsonObject.optInt("isShared")

                                                    // An id missing from the JSON becomes 0 through
                                                    // optInt and is stored as the string "0". Past
                                                    // entries are always "INACTIVE", so tapping them
                                                    // opens nothing.
                                                    pastVillaAccesses.add(
                                                        VillaAccess(
                                                            id.toString(),
                                                			month,
                                                            day,
                                                            name,
                                                            checkIn,
                                                            checkOut,
                                                            pdf,
                                                            "INACTIVE",
                                                            hasDoorAccess == 1,
                                                            hasPoolAccess == 1,
                                                            hasGymAccess == 1,
                                                            isShared == 1))

                                                }
                                            }


                                            // The guest response carries its upcoming entries
                                            // under "up_coming".
                                            val jsonUpComing = jsonData.optJSONArray("up_coming")
                                            if (jsonUpComing != null) {
                                                for (i in 0 until jsonUpComing.length()) {
                                                    val jsonObject = jsonUpComing.optJSONObject(i)

                                                    // These fields go through the same formatting as the
                                                    // completed entries; the two parsers differ only in
                                                    // the status mapping below.
                                                    val dateInDate = jsonObject.optString("check_in_date")
                                                    val timeInDate = jsonObject.optString("check_in_time")
                                                    val dateOutDate = jsonObject.optString("check_out_date")
                                                    val timeOutDate = jsonObject.optString("check_out_time")

                                                    val checkIn = "Check In: $dateInDate, $timeInDate"
                                                    val checkOut = "Check Out: $dateOutDate, $timeOutDate"

                                                    val name = jsonObject.optString("name")
                                                    val id = jsonObject.optInt("id")

                                                    val pdf = jsonObject.optString("villamap_pdf")

                                                    var month = ""
                                                    var day = ""

                                                    try {
                                                        month = formatMonthAbbrev(parseDateDayMonthAbbrev(dateInDate))
                                                        day = formatDayOfMonth(parseDateDayMonthAbbrev(dateInDate))

                                                    } catch (e: ParseException) {
                                                        e.printStackTrace()
                                                    }

                                                    // optInt gives 0 for a missing or non-numeric
                                                    // "status", so such an entry maps to "ACTIVE".
                                                    // Examples: 0 gives ACTIVE, 1 gives ACCESS, 2 or -1
                                                    // gives INACTIVE.
                                                    val statusInt = jsonObject.optInt("status")
                                                    val status = if (statusInt == 0) "ACTIVE" else if (statusInt == 1) "ACCESS" else  "INACTIVE"

                                                    val hasDoorAccess = jsonObject.optInt("has_door_access")
                                                    val hasPoolAccess = jsonObject.optInt("has_pool_access")
                                                    val hasGymAccess = jsonObject.optInt("has_gym_access")
                                                    val isShared = jsonObject.optInt("isShared")

                                                    // Upcoming entries keep their mapped status, which
                                                    // decides below whether a tap opens
                                                    // VillaAccessActivity.
                                                    upcomingVillaAccesses.add(
                                                        VillaAccess(
                                                            id.toString(),
                                                            month,
                                                            day,
                                                            name,
                                                            checkIn,
                                                            checkOut,
                                                            pdf,
                                                            status,
                                                            hasDoorAccess == 1,
                                                            hasPoolAccess == 1,
                                                            hasGymAccess == 1,
                                                            isShared == 1))

                                                }
                                            }
                                            // If the user switched tabs before the response
                                            // arrived, the lists are still refilled but not drawn.
                                            // setupMyBookingData draws them from the cache when
                                            // the tab is chosen.
                                            if (selectedTab == "villa_access") {
                                                // The placeholder appears only when the upcoming
                                                // filter is active and the list is empty. For
                                                // example, with 0 upcoming entries the placeholder
                                                // is shown under the upcoming filter but hidden
                                                // under the past filter, even if the past list is
                                                // also empty.
                                                if (upcomingVillaAccesses.size > 0 || selectedFilter != "upcoming") {
                                                    findViewById<LinearLayout>(R.id.ln_no_villa_access).visibility = View.GONE
                                                } else {
                                                    findViewById<LinearLayout>(R.id.ln_no_villa_access).visibility = View.VISIBLE
                                                }

                                                // The adapter receives the list field itself, so it
                                                // displays whatever that list holds at the moment it
                                                // is bound.
                                                val itemAdapter = VillaAccessAdapter(if (selectedFilter == "upcoming") upcomingVillaAccesses else pastVillaAccesses)
                                                // Only ACTIVE and ACCESS entries respond to taps.
                                                // The status is forwarded as "action", and the guest
                                                // extras "module" and "guest_access_token" go with
                                                // it.
                                                itemAdapter.onItemClick =
                                                    {
                                                        if (it.status == "ACTIVE" || it.status == "ACCESS") {
                                                            val intent = Intent(this@MyBookingActivity, VillaAccessActivity::class.java)
                                                            intent.putExtra("id", it.id)
                                                            intent.putExtra("action", it.status)
                                                            intent.putExtra("checkIn", it.checkIn)
                                                            intent.putExtra("checkOut", it.checkOut)
                                                            intent.putExtra("name", it.name)
                                                            intent.putExtra("day", it.day)
                                                            intent.putExtra("month", it.month)
                                                            intent.putExtra("pdf", it.pdf)
                                                            intent.putExtra("hasDoorAccess", it.hasDoorAccess)
                                                            intent.putExtra("hasPoolAccess", it.hasPoolAccess)
                                                            intent.putExtra("hasGymAccess", it.hasGymAccess)
                                                            intent.putExtra("isShared", it.isShared)
                                                            intent.putExtra("module", "guest")
                                                            intent.putExtra("guest_access_token",guestAccessToken)
                                                            startActivity(intent)
                                                        }
                                                    }

                                                // A fresh layout manager and adapter are attached on
                                                // every response, replacing whatever the view showed
                                                // before.
                                                findViewById<RecyclerView>(R.id.recycler_my_bookings).also { recyclerView ->
                                                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                                                    recyclerView.adapter = itemAdapter
                                                }

                                                // Opens the villa access whose id is pending in GlobalApp, then clears it
                                                if(GlobalApp.locationReady  && GlobalApp.apiBaseUrl.isNotEmpty()) {
                                                    // The flag is reset before the search, so a pending
                                                    // id is tried at most once, even if no upcoming
                                                    // entry has that id.
                                                    GlobalApp.locationReady = false
                                                    // Ids are stored as optInt results turned into
                                                    // strings. A pending value of "42" therefore matches
                                                    // an entry whose JSON id was 42, and only upcoming
                                                    // entries are searched.
                                                    val item = upcomingVillaAccesses.find { it.id == GlobalApp.apiBaseUrl }
                                                    if(item != null){
                                                        val intent = Intent(this@MyBookingActivity, VillaAccessActivity::class.java)
                                                        intent.putExtra("id", item.id)
                                                        intent.putExtra("action", item.status)
                                                        intent.putExtra("checkIn", item.checkIn)
                                                        intent.putExtra("checkOut", item.checkOut)
                                                        intent.putExtra("name", item.name)
                                                        intent.putExtra("day", item.day)
                                                        intent.putExtra("month", item.month)
                                                        intent.putExtra("pdf", item.pdf)
                                                        intent.putExtra("hasDoorAccess", item.hasDoorAccess)
                                                        intent.putExtra("hasPoolAccess", item.hasPoolAccess)
                                                        intent.putExtra("hasGymAccess", item.hasGymAccess)
                                                        intent.putExtra("isShared", item.isShared)
                                                        intent.putExtra("module", "guest")
                                                        intent.putExtra("guest_access_token",guestAccessToken)
                                                        startActivity(intent)
                                                    }
                                                    // The pending id is cleared whether or not a match
                                                    // was found. A later resume will not try it again
                                                    // unless both GlobalApp fields are set anew.
                                                    GlobalApp.apiBaseUrl = ""
                                                }
                                            }

                                        }

                                    } else {
                                        // This is the server's own failure text, shown with an
                                        // empty title.
                                        showDismissableAlert(this@MyBookingActivity,"", responseMessage.toString())
                                    }

                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    // A body that is not valid JSON or breaks the parse shows the
                                    // generic error string. Whatever the lists held at that point
                                    // stays in them.
                                    showDismissableAlert(this@MyBookingActivity,"",getString(R.string.general_api_error_message))
                                }
                            }
                        }

                        "error" -> {
                            // For guests, an auth failure ends the session. The saved login state
                            // is reset to empty strings, the requestInProgress flag is cleared and
                            // the guest home screen starts in a fresh task. Other errors are
                            // ignored silently.
                            if (error is AuthFailureError) {
                                GlobalApp.saveLoginState("", "", "")
                                GlobalApp.requestInProgress = false
                                val intent = Intent(this@MyBookingActivity, GuestHomeActivity::class.java)
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // current task, so back cannot return to this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)

                            }
                        }
                    }
                }
            } else {
                // Members authenticate with the access token from SharedPrefManager. The extras
                // token is not used here.
                ApiClient(this@MyBookingActivity).get(SharedPrefManager.getInstance(this@MyBookingActivity).getAccessToken(), "/Booking/get_my_bookings", true, false, false) { status, message, error ->
                    when (status) {
                        "success" -> {
                            if (message != null) {
                                try {
                                    val jsonRoot = JSONObject(message)
                                    val isSuccess = jsonRoot.optBoolean("is_success")
                                    val responseMessage = jsonRoot.optString("response_message")
                                    // As in the villa parser, both booking lists are cleared only
                                    // after a reported success.
                                    if (isSuccess) {
                                        upcomingBookings.clear()
                                        completedBookings.clear()
                                        val jsonData = jsonRoot.optJSONObject("data")
                                        if (jsonData != null) {
                                            // Each completed entry is parsed below into one
                                            // MyBookingData with the status "COMPLETED".
                                            val jsonCompleted = jsonData.optJSONArray("completed")
                                            if (jsonCompleted != null) {
                                                for (i in 0 until jsonCompleted.length()) {
                                                    val jsonObject = jsonCompleted.optJSONObject(i)
                                                    // Every field starts empty. An entry that has none
                                                    // of the three date keys still becomes a row, with
                                                    // blank texts and showOutTime false.
                                                    var dateInDate = ""
                                                    var timeInDate = ""
                                                    var dateOutDate = ""
                                                    var timeOutDate = ""
                                                    var typeCopy = ""
                                                    var showOutTime = false
                                                    var checkInCopy = ""
                                                    var checkOutCopy = ""
                                                    var bookingDate = ""
                                                    var time = ""
                                                    // The keys are checked in a fixed order:
                                                    // check_in_date first, then check_in, then
                                                    // event_date. Only the first key that is present and
                                                    // non-empty is used.
                                                    if (jsonObject.optString("check_in_date").isNotEmpty()) {
                                                        dateInDate = jsonObject.optString("check_in_date")
                                                        timeInDate = jsonObject.optString("check_in_time")
                                                        dateOutDate = jsonObject.optString("check_out_date")
                                                        timeOutDate = jsonObject.optString("check_out_time")
                                                        bookingDate = dateInDate
                                                        // The suffix is the last two characters of
                                                        // check_in_time, and the start time is the text
                                                        // before the first "-". For example, "10:00-11:00AM"
                                                        // gives typeCopy "AM" and time "10:00"; "9AM" is
                                                        // only 3 characters long, so it gives an empty
                                                        // suffix and, having no "-", an empty time.
                                                        typeCopy = if (timeInDate.length > 3) timeInDate.substring(timeInDate.length - 2, timeInDate.length) else ""
                                                        time = if (timeInDate.contains("-")) timeInDate.split("-")[0] else ""
                                                        // Completed entries show the time next to the date
                                                        // in both lines. Upcoming entries below omit the
                                                        // time.
                                                        checkInCopy = "Check In: $dateInDate, $timeInDate"
                                                        checkOutCopy = "Check Out: $dateOutDate, $timeOutDate"
                                                        showOutTime = true

                                                    } else if (jsonObject.optString("check_in").isNotEmpty()) {
                                                        // This shape has no check-out, so checkOutCopy and
                                                        // dateOutDate stay empty and showOutTime stays
                                                        // false.
                                                        dateInDate = jsonObject.optString("check_in")

                                                        try {
                                                            // The string is parsed three separate times. If
                                                            // parsing fails, all three formatted values stay
                                                            // empty, and the check-in line still reads "Check
                                                            // In: " with nothing after it.
                                                            bookingDate = formatDateTimeAmPm(parseDateTime(dateInDate))
                                                            time = formatTime12(parseDateTime(dateInDate))
                                                            typeCopy = formatAmPm(parseDateTime(dateInDate))
                                                        } catch (e: ParseException) {
                                                            e.printStackTrace()
                                                        }
                                                        checkInCopy = "Check In: $bookingDate"
                                                    } else if (jsonObject.optString("event_date").isNotEmpty()) {
                                                        // Event bookings use a different parser than
                                                        // check_in but produce the same three formatted
                                                        // values.
                                                        dateInDate = jsonObject.optString("event_date")

                                                        try {
                                                            bookingDate = formatDateTimeAmPm(parseDateWeekdayAmPm(dateInDate))
                                                            time = formatTime12(parseDateWeekdayAmPm(dateInDate))
                                                            typeCopy = formatAmPm(parseDateWeekdayAmPm(dateInDate))
                                                        } catch (e: ParseException) {
                                                            e.printStackTrace()
                                                        }
                                                        checkInCopy = "Check In: $bookingDate"
                                                    }
                                                    // The row title comes from "name". A missing id
                                                    // becomes 0 through optInt.
                                                    val facility_name = jsonObject.optString("name")
                                                    val bookingId = jsonObject.optInt("id")

                                                    // The field order here must follow the MyBookingData
                                                    // constructor: id, time, suffix, name, check-in
                                                    // line, check-out line, booking date, check-out
                                                    // date, status and showOutTime.
                                                    completedBookings.add(
                                                        MyBookingData(
                                                            bookingId,
                                                            time,
                                                            typeCopy,
                                                            facility_name,
                                                            checkInCopy,
                                                            checkOutCopy,
                                                            bookingDate,
                                                            dateOutDate,
                                                            "COMPLETED",
                                                            showOutTime,
                                                        )
                                                    )

                                                }
                                            }

                                            // The upcoming bookings parser mirrors the completed
                                            // one above but formats its fields differently.
                                            val jsonUpComing = jsonData.optJSONArray("up_coming")
                                            if (jsonUpComing != null) {
                                                for (i in 0 until jsonUpComing.length()) {
                                                    val jsonObject = jsonUpComing.optJSONObject(i)
                                                    // timeCopy here plays the role that time plays in
                                                    // the completed parser.
                                                    var dateInDate = ""
                                                    var timeInDate = ""
                                                    var dateOutDate = ""
                                                    var timeOutDate = ""
                                                    var timeCopy = ""
                                                    var typeCopy = ""
                                                    var showOutTime = false
                                                    var checkInCopy = ""
                                                    var checkOutCopy = ""
                                                    var bookingDate = ""

                                                    // The same key precedence applies as for completed
                                                    // entries: check_in_date, then check_in, then
                                                    // event_date.
                                                    if (jsonObject.optString("check_in_date").isNotEmpty()) {
                                                        dateInDate = jsonObject.optString("check_in_date")
                                                        timeInDate = jsonObject.optString("check_in_time")
                                                        dateOutDate = jsonObject.optString("check_out_date")
                                                        timeOutDate = jsonObject.optString("check_out_time")
                                                        bookingDate = dateInDate

                                                        // These are the same suffix and start-time rules as
                                                        // for completed entries, so "10:00-11:00AM" again
                                                        // gives "AM" and "10:00".
                                                        typeCopy = if (timeInDate.length > 3) timeInDate.substring(timeInDate.length - 2, timeInDate.length) else ""
                                                        timeCopy = if (timeInDate.contains("-")) timeInDate.split("-")[0] else ""

                                                        // The upcoming check-in and check-out lines show
                                                        // only the dates. The time is shown through timeCopy
                                                        // and typeCopy instead.
                                                        checkInCopy = "Check In: $dateInDate"
                                                        checkOutCopy = "Check Out: $dateOutDate"
                                                        showOutTime = true

                                                    } else if (jsonObject.optString("check_in").isNotEmpty()) {
                                                        // For this shape, only the long date format is
                                                        // produced. timeCopy and typeCopy stay empty, unlike
                                                        // in the completed parser, which also fills time and
                                                        // suffix.
                                                        dateInDate = jsonObject.optString("check_in")
                                                        try {
                                                            // If parsing fails, bookingDate stays empty and the
                                                            // line reads "Check In: ".
                                                            bookingDate = formatDateLong(parseDateTime(dateInDate))
                                                        } catch (e: ParseException) {
                                                            e.printStackTrace()
                                                        }
                                                        checkInCopy = "Check In: $bookingDate"
                                                    } else if (jsonObject.optString("event_date").isNotEmpty()) {
                                                        dateInDate = jsonObject.optString("event_date")
                                                        try {
                                                            // This is the event counterpart of the check_in
                                                            // branch above, with a different parser but the same
                                                            // long date output.
                                                            bookingDate = formatDateLong(parseDateWeekdayAmPm(dateInDate))
                                                        } catch (e: ParseException) {
                                                            e.printStackTrace()
                                                        }
                                                        checkInCopy = "Check In: $bookingDate"
                                                    }
                                                    val facility_name = jsonObject.optString("name")
                                                    val bookingId = jsonObject.optInt("id")

                                                    // Upcoming rows are marked "UPCOMING". The adapter
                                                    // below also gets the matching "upcoming" label.
                                                    upcomingBookings.add(
                                                        MyBookingData(
                                                            bookingId,
                                                            timeCopy,
                                                            typeCopy,
                                                            facility_name,
                                                            checkInCopy,
                                                            checkOutCopy,
                                                            bookingDate,
                                                            dateOutDate,
                                                            "UPCOMING",
                                                            showOutTime
                                                        )
                                                    )

                                                }
                                            }

                                            // The facility list is drawn only when the villa tab
                                            // is not selected. Otherwise the parsed bookings stay
                                            // cached for setupMyBookingData.
                                            if (selectedTab != "villa_access") {
                                                // This follows the same rule as for villas. For
                                                // example, with no upcoming bookings the placeholder
                                                // shows only under the upcoming filter; under any
                                                // other filter it is hidden.
                                                if (upcomingBookings.size > 0 || selectedFilter != "upcoming") {
                                                    findViewById<LinearLayout>(R.id.ln_no_facility_booking).visibility = View.GONE
                                                } else {
                                                    findViewById<LinearLayout>(R.id.ln_no_facility_booking).visibility = View.VISIBLE
                                                }

                                                findViewById<RecyclerView>(R.id.recycler_my_bookings).also { recyclerView ->
                                                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                                                    // The adapter gets this activity as well as the list
                                                    // and a label that matches it: upcoming bookings go
                                                    // with "upcoming" and completed bookings with
                                                    // "completed".
                                                    recyclerView.adapter = if (selectedFilter == "upcoming") BookingAdapter(upcomingBookings, this@MyBookingActivity, "upcoming") else BookingAdapter(completedBookings, this@MyBookingActivity, "completed")
                                                }

                                            }

                                        }

                                    } else {
                                        // The server's failure message is shown, and the previous
                                        // booking lists stay as they were.
                                        showDismissableAlert(this@MyBookingActivity,"", responseMessage.toString())
                                    }

                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    // Parse failures fall back to the generic error text, with the
                                    // same effect as in the guest path.
                                    showDismissableAlert(this@MyBookingActivity,"",getString(R.string.general_api_error_message))
                                }
                            }
                        }

                        "error" -> {
                            // A member's auth failure is answered by ApiClient's token refresh.
                            if (error !is AuthFailureError) {
                                // This alert shows for any error other than an auth failure.
                                showDismissableAlert(this@MyBookingActivity,"",getString(R.string.general_api_error_message))
                            }
                        }
                    }
                }

                // The member villa list is requested right after the bookings request, without
                // waiting for it. The two callbacks can therefore arrive in either order, and each
                // one redraws only its own tab.
                ApiClient(this@MyBookingActivity).get(SharedPrefManager.getInstance(this@MyBookingActivity).getAccessToken(), "/villa_access/get_villa_checkin_list", true, false, false) { status, message, error ->
                    when (status) {
                        "success" -> {
                            if (message != null) {
                                try {
                                    val jsonRoot = JSONObject(message)
                                    val isSuccess = jsonRoot.optBoolean("is_success")
                                    val responseMessage = jsonRoot.optString("response_message")
                                    if (isSuccess) {
                                        // These are the same villa lists the guest path fills. In
                                        // member mode only this callback writes them.
                                        pastVillaAccesses.clear()
                                        upcomingVillaAccesses.clear()
                                        val jsonData = jsonRoot.optJSONObject("data")
                                        if (jsonData != null) {
                                            // Completed member entries are parsed exactly as in
                                            // the guest path, except that isShared is not read.
                                            val jsonCompleted = jsonData.optJSONArray("completed")
                                            if (jsonCompleted != null) {
                                                for (i in 0 until jsonCompleted.length()) {
                                                    val jsonObject = jsonCompleted.optJSONObject(i)

                                                    val dateInDate = jsonObject.optString("check_in_date")
                                                    val timeInDate = jsonObject.optString("check_in_time")
                                                    val dateOutDate = jsonObject.optString("check_out_date")
                                                    val timeOutDate = jsonObject.optString("check_out_time")

                                                    val checkIn = "Check In: $dateInDate, $timeInDate"
                                                    val checkOut = "Check Out: $dateOutDate, $timeOutDate"

                                                    val name = jsonObject.optString("name")
                                                    val id = jsonObject.optInt("id")

                                                    val pdf = jsonObject.optString("villamap_pdf")

                                                    var month = ""
                                                    var day = ""

                                                    try {
                                                        month = formatMonthAbbrev(parseDateDayMonthAbbrev(dateInDate))
                                                        day = formatDayOfMonth(parseDateDayMonthAbbrev(dateInDate))

                                                    } catch (e: ParseException) {
                                                        e.printStackTrace()
                                                    }

                                                    // Member entries read the door, pool and gym flags
                                                    // the same way, where only the value 1 counts as
                                                    // true.
                                                    val hasDoorAccess = jsonObject.optInt("has_door_access")
                                                    val hasPoolAccess = jsonObject.optInt("has_pool_access")
                                                    val hasGymAccess = jsonObject.optInt("has_gym_access")

                                                    // Member villa entries are always built with
                                                    // isShared set to false.
                                                    pastVillaAccesses.add(
                                                        VillaAccess(
                                                            id.toString(),
                                                			month,
                                                            day,
                                                            name,
                                                            checkIn,
                                                            checkOut,
                                                            pdf,
                                                            "INACTIVE",
                                                            hasDoorAccess == 1,
                                                            hasPoolAccess == 1,
                                                            hasGymAccess == 1,
                                                            false))

                                                }
                                            }


                                            // This response's upcoming array is read under the key
                                            // "up_comming". The guest villa and booking parsers
                                            // read "up_coming" instead.
                                            val jsonUpComing = jsonData.optJSONArray("up_comming")
                                            if (jsonUpComing != null) {
                                                for (i in 0 until jsonUpComing.length()) {
                                                    val jsonObject = jsonUpComing.optJSONObject(i)

                                                    val dateInDate = jsonObject.optString("check_in_date")
                                                    val timeInDate = jsonObject.optString("check_in_time")
                                                    val dateOutDate = jsonObject.optString("check_out_date")
                                                    val timeOutDate = jsonObject.optString("check_out_time")

                                                    val checkIn = "Check In: $dateInDate, $timeInDate"
                                                    val checkOut = "Check Out: $dateOutDate, $timeOutDate"

                                                    val name = jsonObject.optString("name")
                                                    val id = jsonObject.optInt("id")

                                                    val pdf = jsonObject.optString("villamap_pdf")

                                                    var month = ""
                                                    var day = ""

                                                    try {
                                                        month = formatMonthAbbrev(parseDateDayMonthAbbrev(dateInDate))
                                                        day = formatDayOfMonth(parseDateDayMonthAbbrev(dateInDate))

                                                    } catch (e: ParseException) {
                                                        e.printStackTrace()
                                                    }

                                                    // This is the same mapping as for guests: a missing
                                                    // status gives 0, which maps to ACTIVE, 1 maps to
                                                    // ACCESS, and anything else maps to INACTIVE.
                                                    val statusInt = jsonObject.optInt("status")
                                                    val status = if (statusInt == 0) "ACTIVE" else if (statusInt == 1) "ACCESS" else  "INACTIVE"

                                                    val hasDoorAccess = jsonObject.optInt("has_door_access")
                                                    val hasPoolAccess = jsonObject.optInt("has_pool_access")
                                                    val hasGymAccess = jsonObject.optInt("has_gym_access")

                                                    // As with the completed entries, isShared is fixed
                                                    // to false for member data.
                                                    upcomingVillaAccesses.add(
                                                        VillaAccess(
                                                            id.toString(),
                                                            month,
                                                            day,
                                                            name,
                                                            checkIn,
                                                            checkOut,
                                                            pdf,
                                                            status,
                                                            hasDoorAccess == 1,
                                                            hasPoolAccess == 1,
                                                            hasGymAccess == 1,
                                                            false))

                                                }
                                            }
                                            // The empty-state and redraw rules are identical to
                                            // the guest villa callback.
                                            if (selectedTab == "villa_access") {
                                                if (upcomingVillaAccesses.size > 0 || selectedFilter != "upcoming") {
                                                    findViewById<LinearLayout>(R.id.ln_no_villa_access).visibility = View.GONE
                                                } else {
                                                    findViewById<LinearLayout>(R.id.ln_no_villa_access).visibility = View.VISIBLE
                                                }

                                                // The filter is resolved at the moment the response
                                                // arrives. A filter change made later goes through
                                                // setupMyBookingData instead.
                                                val itemAdapter = VillaAccessAdapter(if (selectedFilter == "upcoming") upcomingVillaAccesses else pastVillaAccesses)
                                                itemAdapter.onItemClick =
                                                    {
                                                        if (it.status == "ACTIVE" || it.status == "ACCESS") {
                                                            // For members, the intent carries no isShared,
                                                            // "module" or token extras. The isGuest check in
                                                            // setupMyBookingData builds the intent the same way.
                                                            val intent = Intent(this@MyBookingActivity, VillaAccessActivity::class.java)
                                                            intent.putExtra("id", it.id)
                                                            intent.putExtra("action", it.status)
                                                            intent.putExtra("checkIn", it.checkIn)
                                                            intent.putExtra("checkOut", it.checkOut)
                                                            intent.putExtra("name", it.name)
                                                            intent.putExtra("day", it.day)
                                                            intent.putExtra("month", it.month)
                                                            intent.putExtra("pdf", it.pdf)
                                                            intent.putExtra("hasDoorAccess", it.hasDoorAccess)
                                                            intent.putExtra("hasPoolAccess", it.hasPoolAccess)
                                                            intent.putExtra("hasGymAccess", it.hasGymAccess)
                                                            // The click handler is called only for ACTIVE and
                                                            // ACCESS entries, so past rows never reach this
                                                            // line.
                                                            startActivity(intent)
                                                        }
                                                    }

                                                findViewById<RecyclerView>(R.id.recycler_my_bookings).also { recyclerView ->
                                                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                                                    recyclerView.adapter = itemAdapter
                                                }

                                                // Opens the villa access whose id is pending in GlobalApp, then clears it
                                                if(GlobalApp.locationReady  && GlobalApp.apiBaseUrl.isNotEmpty()) {
                                                    // The pending-id handling is the same as in the
                                                    // guest path: the flag is reset first and the id is
                                                    // cleared afterwards, whether or not a match was
                                                    // found.
                                                    GlobalApp.locationReady = false
                                                    // Only upcoming entries are searched, and the
                                                    // pending value must equal the id string exactly.
                                                    val item = upcomingVillaAccesses.find { it.id == GlobalApp.apiBaseUrl }
                                                    if(item != null){
                                                        val intent = Intent(this@MyBookingActivity, VillaAccessActivity::class.java)
                                                        intent.putExtra("id", item.id)
                                                        intent.putExtra("action", item.status)
                                                        intent.putExtra("checkIn", item.checkIn)
                                                        intent.putExtra("checkOut", item.checkOut)
                                                        intent.putExtra("name", item.name)
                                                        intent.putExtra("day", item.day)
                                                        intent.putExtra("month", item.month)
                                                        intent.putExtra("pdf", item.pdf)
                                                        intent.putExtra("hasDoorAccess", item.hasDoorAccess)
                                                        intent.putExtra("hasPoolAccess", item.hasPoolAccess)
                                                        intent.putExtra("hasGymAccess", item.hasGymAccess)
                                                        startActivity(intent)
                                                    }
                                                    // Clearing the id here means another matching open
                                                    // requires both GlobalApp fields to be set again.
                                                    GlobalApp.apiBaseUrl = ""
                                                }
                                            }

                                        }

                                    } else {
                                        // On a reported failure, the previous villa lists stay in
                                        // place.
                                        showDismissableAlert(this@MyBookingActivity,"", responseMessage.toString())
                                    }

                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    showDismissableAlert(this@MyBookingActivity,"",getString(R.string.general_api_error_message))
                                }
                            }
                        }
                    }
                }
            }

        // This is logged on every resume as soon as the requests are sent, whether or not they
        // later succeed.
        logScreenView(firebaseAnalytics,"my_bookings")
    }

    /**
     * Public and not called within this class. It records the tab, resets the filter cards to the
     * upcoming look and redraws from the cached lists, with no new fetch. The tab header styling
     * from onCreate is not changed here.
     */
    fun selectTab(tab: String) {
        selectedTab = tab
        // White is used for the selected card's text.
        val white = ContextCompat.getColor(this, R.color.white)
        // The upcoming card gets #275799 and the past card #F0F0F0. Text colors are set to white
        // and #9F9F9F to match.
        findViewById<CardView>(R.id.card_upcoming).setCardBackgroundColor(Color.parseColor("#275799"))
        findViewById<CardView>(R.id.card_past_record).setCardBackgroundColor(Color.parseColor("#F0F0F0"))
        findViewById<TextView>(R.id.txt_upcoming).setTextColor(white)
        findViewById<TextView>(R.id.txt_past_record).setTextColor(Color.parseColor("#9F9F9F"))
        // Switching tabs always starts on the upcoming filter, so the redraw below shows an
        // upcoming list.
        selectedFilter = "upcoming"
        // The redraw reads only the list fields filled by onResume. If those responses have not
        // arrived yet, it draws empty lists.
        setupMyBookingData()
    }

    /**
     * Public redraw driven only by selectedTab and selectedFilter. It picks one of the four cached
     * lists, sets the matching placeholder and attaches a new adapter, with no network call. The
     * tab test is an exact match on "facilities"; any other value draws villa data.
     */
    fun setupMyBookingData() {
        // Each branch first removes the old adapter, then attaches a new layout manager and
        // adapter for the chosen list.
        if (selectedTab == "facilities") {
            if (selectedFilter == "upcoming") {
                // The facilities placeholder is shown only for an empty upcoming list under the
                // upcoming filter.
                if (upcomingBookings.size > 0) {
                    findViewById<LinearLayout>(R.id.ln_no_facility_booking).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ln_no_facility_booking).visibility = View.VISIBLE
                }

                // The old adapter is removed before a new one is built for the same view.
                findViewById<RecyclerView>(R.id.recycler_my_bookings).also { recyclerView ->
                    recyclerView.adapter = null
                }

                // The adapter gets this activity and the "upcoming" label together with the cached
                // list.
                findViewById<RecyclerView>(R.id.recycler_my_bookings).also { recyclerView ->
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                    recyclerView.adapter = BookingAdapter(upcomingBookings, this, "upcoming")
                }
            } else {
                // Under the completed filter, the placeholder is always hidden, even when
                // completedBookings is empty.
                findViewById<LinearLayout>(R.id.ln_no_facility_booking).visibility = View.GONE

                findViewById<RecyclerView>(R.id.recycler_my_bookings).also { recyclerView ->
                    recyclerView.adapter = null
                }

                findViewById<RecyclerView>(R.id.recycler_my_bookings).also { recyclerView ->
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                    recyclerView.adapter = BookingAdapter(completedBookings, this, "completed")
                }

            }
        } else {

            // The villa branch applies the same placeholder rule using the villa lists.
            if (selectedFilter == "upcoming") {
                if (upcomingVillaAccesses.size > 0) {
                    findViewById<LinearLayout>(R.id.ln_no_villa_access).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ln_no_villa_access).visibility = View.VISIBLE
                }

                findViewById<RecyclerView>(R.id.recycler_my_bookings).also { recyclerView ->
                    recyclerView.adapter = null
                }

                // This is the only villa click handler that branches on mode. It can run in either
                // mode, so it adds the guest extras only when isGuest is true.
                val itemAdapter = VillaAccessAdapter(upcomingVillaAccesses)
                itemAdapter.onItemClick =
                    {
                        if (it.status == "ACTIVE" || it.status == "ACCESS") {
                            val intent = Intent(this@MyBookingActivity, VillaAccessActivity::class.java)
                            intent.putExtra("id", it.id)
                            intent.putExtra("action", it.status)
                            intent.putExtra("checkIn", it.checkIn)
                            intent.putExtra("checkOut", it.checkOut)
                            intent.putExtra("name", it.name)
                            intent.putExtra("day", it.day)
                            intent.putExtra("month", it.month)
                            intent.putExtra("pdf", it.pdf)
                            intent.putExtra("hasDoorAccess", it.hasDoorAccess)
                            intent.putExtra("hasPoolAccess", it.hasPoolAccess)
                            intent.putExtra("hasGymAccess", it.hasGymAccess)
                            // For guests, the intent gets the same extras that the guest onResume
                            // handler adds; for members, it matches the member handler.
                            if (isGuest) {
                                intent.putExtra("isShared", it.isShared)
                                intent.putExtra("module", "guest")
                                intent.putExtra("guest_access_token", guestAccessToken)
                            }
                            startActivity(intent)
                        }
                    }

                findViewById<RecyclerView>(R.id.recycler_my_bookings).also { recyclerView ->
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                    recyclerView.adapter = itemAdapter
                }

            } else {
                // The villa placeholder is likewise hidden for the past filter in every case.
                findViewById<LinearLayout>(R.id.ln_no_villa_access).visibility = View.GONE

                findViewById<RecyclerView>(R.id.recycler_my_bookings).also { recyclerView ->
                    recyclerView.adapter = null
                }

                // Past villa entries are shown with a handler that does nothing, so tapping them
                // has no effect.
                val itemAdapter = VillaAccessAdapter(pastVillaAccesses)
                itemAdapter.onItemClick =
                    {
                    }

                findViewById<RecyclerView>(R.id.recycler_my_bookings).also { recyclerView ->
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                    recyclerView.adapter = itemAdapter
                }


            }
        }

    }

    /**
     * Three outcomes are possible. With the "isFromPayment" extra, FacilitiesActivity opens in a
     * cleared task. Without it, a member gets the normal back behavior, and a guest goes to
     * GuestHomeActivity in a cleared task.
     */
    override fun onBackPressed() {
        var intent: Intent
        // This check comes before the mode check, so it applies to guests as well.
        if (this.getIntent().getBooleanExtra("isFromPayment", false)) {
            intent = Intent(this, FacilitiesActivity::class.java)
            intent.putExtra("isFromPayment", true)
        }
        else
        {
            // Members return here, before the intent flags and startActivity below, so only the
            // standard back behavior runs.
            if(!isGuest) {
                super.onBackPressed()
                return
            }
            // Guests have no earlier screen in this flow to go back to, so they are sent to the
            // guest home screen instead.
            intent = Intent(this, GuestHomeActivity::class.java)
        }
        // CLEAR_TASK with NEW_TASK starts the target as the only activity in a fresh task, so back
        // from there cannot reach this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }
    /**
     * Removes the adapter from the RecyclerView once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The safe call means a missing view is skipped rather than dereferenced.
        findViewById<RecyclerView>(R.id.recycler_my_bookings)?.adapter = null
    }
}
