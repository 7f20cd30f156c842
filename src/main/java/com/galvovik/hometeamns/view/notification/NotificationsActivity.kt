/*
 * Shows a paged list of notifications fetched from a server, each labelled with how long ago it
 * arrived. onCreate wires the back control and a bottom-reached scroll listener, then calls
 * fetchNotifications for the page in currentPage. A successful JSON reply goes to
 * populateNotifications, which appends parsed items to the shared notifications list, attaches or
 * refreshes the adapter and schedules a delayed time updater. While the measured list is no taller
 * than the scroll view and pages remain, it fetches the next page on its own. onDestroy clears
 * pending handler work and detaches the adapter.
 */
package com.galvovik.hometeamns.view.notification

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.notification.NotificationRetryListener
import app.notification.NotificationScrollListener
import app.notification.NotificationTimeUpdater
import app.ui.MainActivity
import app.ui.adapters.NotificationAdapter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.formatDateShortYear
import app.util.formatIso
import app.util.logScreenView
import app.util.parseDateTimeSeconds
import app.util.parseIsoDate
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.NotificationData
import com.galvovik.hometeamns.utility.ResponsiveScrollView
import com.galvovik.hometeamns.utility.dpToPx
import com.galvovik.hometeamns.utility.showDismissableAlert
import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class NotificationsActivity :  MainActivity() {

    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var notificationAdapter: NotificationAdapter

    /**
     * The adapter is built over this same list, so appending here and notifying the adapter
     * updates the screen; this class only ever appends to it.
     */
    val notifications = ArrayList<NotificationData>()
    /**
     * Set only after a response that leaves the list non-empty: true while currentPage is below
     * totalPages.
     */
    var hasMorePages = false
    /**
     * 60 * 1000 = 60000 ms, the wait before NotificationTimeUpdater is run on refreshHandler.
     */
    var refreshDelayMs: Long = 60 * 1000
    /**
     * Guards the one-time expansion of the first item, so later pages don't reopen it.
     */
    var hasOpenedFirst = false

    /**
     * Both handlers post to the main looper; both are cleared before each reschedule and in
     * onDestroy.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val refreshHandler = Handler(Looper.getMainLooper())

    private val pageSize = 5
    /**
     * One-based page number sent in the query; the auto-fill step increments it before the next
     * fetch.
     */
    var currentPage = 1
    /**
     * Stays -1 until a response carries a data object; optInt gives 0 when total_pages is absent,
     * which makes hasMorePages false.
     */
    private var totalPages = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        firebaseAnalytics = Firebase.analytics

        // Created before any data arrives; it is attached to the RecyclerView only when page 1 is
        // populated.
        notificationAdapter = NotificationAdapter(this, notifications)

        val exitLayout = findViewById<RelativeLayout>(R.id.rlt_notifications_back)
        val backListener = NotificationRetryListener(this)
        exitLayout.setOnClickListener (backListener)

        val scrollNotifications = findViewById<ResponsiveScrollView>(R.id.scroll_notifications)
        val bottomReachesListener = NotificationScrollListener(this)
        scrollNotifications.setBottomReachesListener(bottomReachesListener)

        fetchNotifications()
    }

    companion object {
        @JvmStatic
        fun populateNotifications(theActivity: NotificationsActivity, response: JSONObject) {
            val dataObject = response.optJSONObject("data")
            if (dataObject != null) {
                theActivity.totalPages = dataObject.optInt("total_pages")

                val notificationsArray = dataObject.optJSONArray("data")
                if (notificationsArray != null) {
                    for (i in 0 until notificationsArray.length()) {
                        val notificationItem = notificationsArray.optJSONObject(i)
                        // optString yields an empty string for absent keys rather than throwing.
                        val titleStr = notificationItem.optString("title")
                        val contentStr = notificationItem.optString("content")
                        val timeStr = notificationItem.optString("time")

                        // Falls back to the raw time when it can't be parsed
                        var timeAgoStr = timeStr
                        try {
                            // The item time and the current time both go through the same
                            // formatIso and parseIsoDate round trip, so the subtraction compares
                            // them at the same precision; diff is in whole seconds.
                            val startDate = Calendar.getInstance()
                            startDate.time =
                                parseIsoDate(formatIso(parseDateTimeSeconds(timeStr)))

                            val endDate = Calendar.getInstance()
                            endDate.time = Date()

                            val startDateObj =
                                parseIsoDate(formatIso(startDate.time))
                            val endDateObj =
                                parseIsoDate(formatIso(endDate.time))

                            val diff = (endDateObj.time - startDateObj.time) / 1000

                            // Worked cases: diff 45 gives "45 sec ago"; diff 3700 gives 61
                            // minutes, then 1 hour, so "1 hr ago"; diff 90000 gives 1500 minutes,
                            // then 25 hours, which is over 23, so the short date is shown instead.
                            timeAgoStr =
                                if (diff > 59) {
                                    val minutesDiff = diff / 60

                                    if (minutesDiff > 59) {
                                        val hoursDiff = minutesDiff / 60

                                        if (hoursDiff > 23) {
                                            formatDateShortYear(parseDateTimeSeconds(timeStr))
                                        } else {
                                            "$hoursDiff hr ago"
                                        }
                                    } else {
                                        "$minutesDiff min ago"
                                    }
                                } else {
                                    "$diff sec ago"
                                }
                        } catch (e: ParseException) {
                            // Only ParseException is caught, and timeAgoStr then keeps the raw
                            // time string.
                            e.printStackTrace()
                        }

                        val notification =
                            NotificationData(titleStr, contentStr, timeStr, timeAgoStr, false)
                        theActivity.notifications.add(notification)
                    }

                    // Checks the whole list, not just this page, so the refresh is rescheduled
                    // even when a later page adds nothing.
                    if (theActivity.notifications.size > 0) {
                        theActivity.hasMorePages = theActivity.currentPage < theActivity.totalPages
                        // Clearing first keeps at most one pending updater; mainHandler is cleared
                        // too.
                        theActivity.refreshHandler.removeCallbacksAndMessages(null)
                        theActivity.mainHandler.removeCallbacksAndMessages(null)
                        theActivity.refreshHandler.postDelayed(
                            NotificationTimeUpdater(theActivity),
                            theActivity.refreshDelayMs
                        )
                    }

                    // Page 1 installs a fresh layout manager and attaches the adapter; later pages
                    // only notify the existing adapter.
                    if (theActivity.currentPage == 1) {
                        val notificationsRV =
                            theActivity.findViewById<RecyclerView>(R.id.recycler_notifications)
                        notificationsRV.adapter = null
                        theActivity.findViewById<RecyclerView>(R.id.recycler_notifications).layoutManager =
                            LinearLayoutManager(
                                theActivity.findViewById<RecyclerView>(R.id.recycler_notifications).context
                            )
                        notificationsRV.adapter = theActivity.notificationAdapter
                    } else {
                        theActivity.notificationAdapter.notifyDataSetChanged()
                    }

                    // Load the next page while the list doesn't fill the scroll view
                    if (theActivity.hasMorePages) {
                        // Exact width with a zero spec, which is UNSPECIFIED height, so
                        // measuredHeight is the full content height rather than the visible
                        // height.
                        theActivity.findViewById<RecyclerView>(R.id.recycler_notifications).measure(
                            View.MeasureSpec.makeMeasureSpec(
                                theActivity.findViewById<RecyclerView>(R.id.recycler_notifications).width,
                                View.MeasureSpec.EXACTLY
                            ), 0
                        )
                        // Adds 23dp, converted to pixels, to the measured content height.
                        val recyclerHeight =
                            theActivity.findViewById<RecyclerView>(R.id.recycler_notifications).measuredHeight +
                                    dpToPx(
                                        theActivity,
                                        23F
                                    ).toInt()
                        val constraintHeight =
                            theActivity.findViewById<FrameLayout>(R.id.scroll_notifications).height
                        // Example: content of 500 px plus the margin against a 1200 px scroll view
                        // triggers page 2; this repeats through each response until the list
                        // overflows or no pages remain.
                        if (recyclerHeight <= constraintHeight) {
                            theActivity.currentPage++
                            theActivity.fetchNotifications()
                        }
                    }

                    // Expands the first item once, after the first non-empty load.
                    if (!theActivity.hasOpenedFirst && theActivity.notifications.size > 0) {
                        theActivity.notifications[0].isOpen = true
                        theActivity.notificationAdapter.notifyDataSetChanged()
                        theActivity.hasOpenedFirst = true
                    }
                }
            }
        }
    }

    fun fetchNotifications() {
        val apiClient = ApiClient(this)
        val sharedPreference = SharedPrefManager.getInstance(this)
        // For page 2 this requests page_size=5&page_number=2.
        val restService =
            "/homepage/get_notifications?page_size=$pageSize&page_number=$currentPage"
        apiClient.get(
            sharedPreference.getAccessToken(),
            restService,
            true,
            false
        ) { rServiceResponseType, response, error ->
            if (rServiceResponseType == "success") {
                // Non-success response types and null bodies are ignored without any message.
                if (response != null) {
                    try {
                        val apiResponse = JSONObject(response)
                        // optBoolean gives false when is_success is absent, which leads to the
                        // alert with response_message, or an empty message.
                        val isSuccess = apiResponse.optBoolean("is_success")
                        val responseMessage =
                            apiResponse.optString("response_message")
                        if (isSuccess) {
                            populateNotifications(this, apiResponse)
                        } else {
                            showDismissableAlert(this, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        // A body that isn't valid JSON shows the generic API error text instead of
                        // the server's message.
                        e.printStackTrace()
                        val responseMessage = getString(R.string.general_api_error_message)
                        showDismissableAlert(this, "", responseMessage)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing callbacks stops a queued time updater from running against a destroyed
        // activity.
        mainHandler.removeCallbacksAndMessages(null)
        refreshHandler.removeCallbacksAndMessages(null)
        val notificationsRV = findViewById<RecyclerView>(R.id.recycler_notifications)
        notificationsRV.adapter = null
    }

    override fun onResume() {
        super.onResume()
        // Logs the screen view on every resume, including the first one after onCreate.
        logScreenView(firebaseAnalytics, "member_notifications")
    }
}
