/*
 * Lets the user pick a stay range and guest numbers for one villa, then opens a booking session
 * and moves on to the terms screen. When the view is created, the villa calendar is fetched:
 * unavailable, peak and super-peak dates and the advance-booking window. handleCalendarData picks
 * a first range, either the one last stored on VillaActivity or the next available night, and
 * hands it to getBookingData. getBookingData writes the range into the date labels, whose ISO tags
 * later code parses, resets the guest counts and fetches per-night availability, which
 * handleBookingData turns into the slider, the nights list, the total and the state of Next. Date
 * taps and the custom calendar feed back through refreshDateSelection into getBookingData, and
 * createBookingSession stores a new session on VillaActivity.
 */
package com.galvovik.hometeamns.view.villa.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.adapters.BookingDatesAdapter
import app.ui.adapters.PromotionAdapter
import app.biometric.AvailableDates
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.villa.BookNowClickListener
import app.ui.villa.BookingPageChangeListener
import app.util.contains
import app.util.formatDateShortYear
import app.util.formatDateSlash
import app.util.formatDayMonth
import app.util.formatIso
import app.util.logScreenView
import app.util.parseDateSlash
import app.util.parseIsoDate
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FacilitiesDateData
import com.galvovik.hometeamns.models.SliderData
import com.galvovik.hometeamns.utility.appendToArray
import com.galvovik.hometeamns.utility.showCustomCalendar
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.villa.VillaActivity
import kotlinx.android.synthetic.main.fragment_villa_booking.view.*
import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class VillaBookingFragment : Fragment() {
    /**
     * Upper limit for guestCount plus childrenCount, read from max_guests. A value of 0 also hides
     * the guest controls in showBookingViews.
     */
    @JvmField var maxGuests: Int = DEFAULT_ZERO
    @JvmField var childrenCount: Int = DEFAULT_ZERO
    @JvmField var guestCount: Int = DEFAULT_ZERO
    /**
     * advance_booking value from the calendar reply, handed to the custom calendar.
     */
    var advanceBookingDays: Int = DEFAULT_ZERO
    /**
     * Chosen stay range. While it is null, refreshDateSelection and setupDefaultCalendar fall back
     * to the next available date.
     */
    var startDate: Date? = null
    var endDate: Date? = null
    /**
     * Passed to the calendar; true when the calendar is opened with a range already filled in.
     */
    var hasSelectedDate: Boolean = false
    lateinit var facilitiesDateAdapter: BookingDatesAdapter
    lateinit var viewPager: ViewPager2
    lateinit var firebaseAnalytics: FirebaseAnalytics
    @JvmField var villaId: String? = ""
    var villaName: String? = ""
    var villaLocation: String? = ""
    /**
     * Set to the length of the nights array and passed to the calendar.
     */
    var totalNights: Int = 1
    /**
     * Only the first minNights nights decide whether Next stays enabled in handleBookingData.
     */
    var minNights: Int = 1
    @JvmField var bookingNote: String = ""
    /**
     * Index 0 holds a placeholder, and index k holds the entry for a k-night stay.
     */
    val facilityDates: MutableList<FacilitiesDateData> = ArrayList()
    /**
     * Dates are compared as strings against formatDateSlash output, so the server's strings must
     * use that same format.
     */
    var unavailableDates: Array<String> = arrayOf()
    var peakDates: Array<String> = arrayOf()
    var superPeakDates: Array<String> = arrayOf()
    /**
     * Image URLs for the top slider, rebuilt on each handleBookingData call.
     */
    val sliderItems: MutableList<SliderData> = ArrayList<SliderData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            villaId = it.getString("VILLA_ID_PARAM")
            villaName = it.getString("VILLA_NAME_PARAM")
            villaLocation = it.getString("VILLA_LOCATION_PARAM")
        }
        firebaseAnalytics = Firebase.analytics
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_villa_booking, container, false)

        // The host must be VillaActivity, or the cast throws. Sets the shared header for this
        // screen: no countdown, no share, back visible.
        val villaActivity = activity as VillaActivity
        villaActivity.findViewById<TextView>(R.id.txt_facilities_title).text = "Villa Booking"
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_time_left).visibility = View.GONE
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_share).visibility = View.GONE
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.VISIBLE
        view.txt_facilities_booking_title.text = villaName.toString()
        view.txt_facilities_booking_location.text = villaLocation.toString()
        view.txt_facilities_booking_explore.text = requireActivity().getString(R.string.cannot_find_available)

        val b = ApiClient(activity)
        val url = "/villas/v2/get_calendar/$villaId"
        val authToken = SharedPrefManager.getInstance(requireContext()).accessToken
        // A successful reply starts the chain handleCalendarData, then getBookingData, then
        // handleBookingData. isAdded stops that chain when the reply arrives after the fragment
        // has left.
        b.get(authToken, url, isDialogShow = true, isRetry = false) { res, response, error ->
            when (res) {
                "success" -> {
                    if (response != null) {
                        try {
                            val jsonObject = JSONObject(response)
                            val isSuccess = jsonObject.optBoolean("is_success")
                            val responseMessage = jsonObject.optString("response_message")
                            if (isSuccess) {
                                if (isAdded) {
                                    handleCalendarData(jsonObject, view)
                                }
                            } else {
                                showDismissableAlert(activity, "", responseMessage)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            if (isAdded) {
                                showDismissableAlert(
                                    activity,
                                    "",
                                    getString(R.string.general_api_error_message)
                                )
                            }
                        }
                    }
                }

                else -> {
                }
            }
        }

        // Next is handled by BookNowClickListener, which gets both this fragment and its view.
        view.btn_booking_next.setOnClickListener(BookNowClickListener(this, view))

        // Tapping the start date reloads data for the current range without opening the calendar;
        // tapping the end date opens the calendar.
        view.rlt_facilities_start_date.setOnClickListener {
            refreshDateSelection(view)
        }

        view.rlt_facilities_end_date.setOnClickListener {
            setupDefaultCalendar(view)
        }


        // Replaced without addToBackStack, so this fragment is not kept on the stack behind the
        // full calendar.
        view.rlt_explore_more.setOnClickListener {
            val fragment = VillaBookingCalendarFragment.newInstance(villaId.toString())
            val transaction: FragmentTransaction =
                requireActivity().supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            transaction.replace(R.id.fl_villa, fragment)
            transaction.commit()
        }

        // Closes the panel that hideBookingViews shows and lets VillaActivity's back handling
        // proceed again.
        view.btn_booking_got_it.setOnClickListener {
            view.rlt_facilities_booking_error.visibility = View.GONE
            val activity = requireActivity() as VillaActivity
            activity.bookingBackBlocked = false
        }

        // Each plus and minus handler recomputes the total. Example: with maxGuests 4, 3 adults
        // and 1 child, one more child makes 5 > 4 and Next is disabled. Once the total is back
        // within the limit, showBookingViews enables Next again.
        view.rlt_children_add.setOnClickListener {
            ++childrenCount
            view.txt_children_num.text = childrenCount.toString()
            val totalGuests = guestCount + childrenCount
            if (totalGuests > maxGuests) {
                disableNextButton(view)
            } else {
                showBookingViews(view)
            }
        }


        // The minus handlers do nothing at 0, so the counts never go below zero.
        view.rlt_children_minus.setOnClickListener {
            if (childrenCount != 0) {
                --childrenCount
                view.txt_children_num.text = childrenCount.toString()
                val totalGuests = guestCount + childrenCount
                if (totalGuests > maxGuests) {
                    disableNextButton(view)
                } else {
                    showBookingViews(view)
                }
            }
        }

        view.rlt_guest_add.setOnClickListener {
            ++guestCount
            view.txt_guest_num.text = guestCount.toString()
            val totalGuests = guestCount + childrenCount
            if (totalGuests > maxGuests) {
                disableNextButton(view)
            } else {
                showBookingViews(view)
            }
        }


        view.rlt_guest_minus.setOnClickListener {
            if (guestCount != 0) {
                --guestCount
                view.txt_guest_num.text = guestCount.toString()
                val totalGuests = guestCount + childrenCount
                if (totalGuests > maxGuests) {
                    disableNextButton(view)
                } else {
                    showBookingViews(view)
                }
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the dates adapter while the view is still reachable through view.
        view?.recycler_facilities_booking?.adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        logScreenView(firebaseAnalytics, "villa_booking_date_selection")
        val activity = activity as VillaActivity
        activity.hideBottomLayout()
        // The wifiDisabledByUser flag on GlobalApp asks this screen to retry session creation when
        // it resumes. The flag is cleared first, so the retry runs once. The dates come from the
        // ISO tags set by getBookingData and are converted to the slash format the session call
        // sends.
        if (GlobalApp.wifiDisabledByUser) {
            GlobalApp.wifiDisabledByUser = false
            if (isAdded) {
                view?.let {
                    createBookingSession(
                        it,
                        formatDateSlash(parseIsoDate(it.txt_facilities_start_date.tag.toString())),
                        formatDateSlash(parseIsoDate(it.txt_facilities_end_date.tag.toString()))
                    )
                }
            }
        }
    }

    /**
     * Posts the villa id and two slash-format dates. A valid reply stores the session on
     * VillaActivity, restarts its timers and opens VillaTACFragment on the back stack. A reply
     * with is_success false shows the full error block with the server's message.
     */
    fun createBookingSession(view: View, startDate: String, endDate: String) {
        val b = ApiClient(activity)
        val authToken = SharedPrefManager.getInstance(this.requireContext()).accessToken
        val postData = HashMap<String, String>()
        postData["villa_id"] = villaId.toString()
        postData["start_date"] = startDate
        postData["end_date"] = endDate
        b.post(authToken, "/villas/create_booking_session", true, postData, isRetry = false) { res, response, error ->
            when (res) {
                "success" -> {
                    if (response != null) {
                        try {
                            val jsonObject = JSONObject(response)
                            val isSuccess = jsonObject.optBoolean("is_success")
                            if (isSuccess) {
                                if (isAdded) {
                                    val jsonDataObject = jsonObject.optJSONObject("data")
                                    if (jsonDataObject != null) {
                                        val sessionId = jsonDataObject.optInt("session_id", -1)
                                        val expiryTime = jsonDataObject.optString("expiry_time", "")
                                        // optInt falls back to -1 and optString to empty.
                                        // org.json's optString turns a JSON null into the text
                                        // "null", so each of these three cases means no session.
                                        if (sessionId == -1 || expiryTime == "null" || expiryTime == "") {
                                            showShortToast(
                                                requireContext(),
                                                "Cannot create booking session."
                                            )
                                        } else {
                                            val villaActivity = activity as VillaActivity
                                            villaActivity.sessionId = sessionId
                                            villaActivity.expiryTime = expiryTime
                                            // A fresh session is marked not extended, while
                                            // GuestBookingSessionCallback sets true. The old
                                            // timers and clock are stopped before the new expiry
                                            // timers start.
                                            villaActivity.sessionExtended = false
                                            villaActivity.cancelTimers()
                                            villaActivity.stopClock()
                                            villaActivity.startExpiryTimers()
                                            val fragment = VillaTACFragment.newInstance(
                                                villaId.toString(),
                                                startDate,
                                                endDate,
                                                guestCount,
                                                childrenCount
                                            )
                                            val transaction: FragmentTransaction =
                                                requireActivity().supportFragmentManager.beginTransaction()
                                            transaction.setCustomAnimations(
                                                R.anim.slide_in_right,
                                                R.anim.slide_out_left,
                                                android.R.anim.slide_in_left,
                                                android.R.anim.slide_out_right
                                            )
                                            transaction.replace(R.id.fl_villa, fragment)
                                            transaction.addToBackStack(null)
                                            transaction.commit()
                                        }
                                    }
                                } else {
                                    // When detached, the toast uses the view's application
                                    // context, since the fragment may no longer have its own.
                                    showShortToast(view.context.applicationContext, "Cannot create booking session.")
                                }
                            } else {
                                // The server's message goes into the error block that
                                // showBookingError has just made visible.
                                showBookingError(view)
                                val message = jsonObject.optString("response_message")
                                view.txt_booking_error_message.text = message
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            if (isAdded) {
                                showDismissableAlert(
                                    activity,
                                    "",
                                    getString(R.string.general_api_error_message)
                                )
                            }
                        }
                    }
                }

                else -> {
                }
            }
        }
    }

    /**
     * Hides every booking section, including the dates list and the calendar-type row, and shows
     * only the full error block with Next off.
     */
    fun showBookingError(view: View) {
        view.recycler_facilities_booking.visibility = View.GONE
        view.rlt_calendar_type.visibility = View.GONE
        view.rlt_facilities_villa_info.visibility = View.GONE
        view.view_villa_info.visibility = View.GONE
        view.rlt_facilities_villa_info2.visibility = View.GONE
        view.rlt_facilities_booking_explore.visibility = View.GONE
        view.txt_no_guests.visibility = View.GONE
        view.ln_facilities_villa_guest.visibility = View.GONE
        view.rlt_facilities_booking_error.visibility = View.GONE
        view.rlt_booking_error.visibility = View.VISIBLE
        disableNextButton(view)
    }

    fun disableNextButton(view: View) {
        view.btn_booking_next.isEnabled = false
    }

    /**
     * Unlike showBookingError, leaves the dates list and calendar-type row as they are. Shows the
     * panel that btn_booking_got_it closes, with Next off.
     */
    fun hideBookingViews(view: View) {
        view.rlt_facilities_villa_info.visibility = View.GONE
        view.view_villa_info.visibility = View.GONE
        view.rlt_facilities_villa_info2.visibility = View.GONE
        view.rlt_facilities_booking_explore.visibility = View.GONE
        view.txt_no_guests.visibility = View.GONE
        view.ln_facilities_villa_guest.visibility = View.GONE
        view.rlt_facilities_booking_error.visibility = View.VISIBLE
        view.rlt_booking_error.visibility = View.GONE
        disableNextButton(view)
    }


    /**
     * Guest controls appear only when maxGuests is non-zero. Next is enabled on every call.
     */
    fun showBookingViews(view: View) {
        view.rlt_calendar_type.visibility = View.VISIBLE
        view.recycler_facilities_booking.visibility = View.VISIBLE
        view.rlt_facilities_villa_info.visibility = View.VISIBLE
        view.view_villa_info.visibility = View.VISIBLE
        view.rlt_facilities_villa_info2.visibility = View.VISIBLE
        view.rlt_facilities_booking_explore.visibility = View.VISIBLE
        view.rlt_booking_error.visibility = View.GONE
        when (maxGuests) {
            0 -> {
                view.txt_no_guests.visibility = View.GONE
                view.ln_facilities_villa_guest.visibility = View.GONE
            }
            else -> {
                view.txt_no_guests.visibility = View.VISIBLE
                view.ln_facilities_villa_guest.visibility = View.VISIBLE
            }
        }
        view.rlt_facilities_booking_error.visibility = View.GONE
        view.btn_booking_next.isEnabled = true
    }

    /**
     * Sets the shown range and reloads availability for it. from and to are saved on VillaActivity
     * in slash format so that handleCalendarData can restore them. The labels get day-month text
     * plus ISO tags, and the tags are what onResume and handleBookingData parse.
     */
    fun getBookingData(view: View, from: Date, toTemp: Date) {
        var to = toTemp
        //get booking data from a to b
        val villaBookingActivity = activity as VillaActivity
        villaBookingActivity.lastTag = formatDateSlash(from)
        villaBookingActivity.bookingInfo = formatDateSlash(to)

        try {
            val fromText = formatDayMonth(from)
            val fromTag = formatIso(from)
            val toText = formatDayMonth(to)
            val toTag = formatIso(to)
            view.txt_facilities_start_date.text = fromText
            view.txt_facilities_start_date.tag = fromTag
            view.txt_facilities_start_date_hint.text = fromText
            view.txt_facilities_start_date_hint.tag = fromTag
            view.txt_facilities_end_date.text = toText
            view.txt_facilities_end_date.tag = toTag
            view.txt_facilities_end_date_hint.text = toText
            view.txt_facilities_end_date_hint.tag = toTag
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Next stays off and both guest counts go back to 0 until the new reply arrives and guests
        // are entered again.
        disableNextButton(view)

        childrenCount = 0
        guestCount = 0
        view.txt_children_num.text = "0"
        view.txt_guest_num.text = "0"

        val b = ApiClient(activity)
        val url = "/villas/get_available_date_by_villa_id/$villaId"

        val authToken = if (activity != null) {
            SharedPrefManager.getInstance(requireContext()).accessToken
        } else {
            null
        }

        // Only the start date is sent. handleBookingData later uses the label tags to decide how
        // many of the returned nights to show.
        val map = HashMap<String, String>()
        map["start_date"] = formatDateSlash(parseIsoDate(view.txt_facilities_start_date.tag.toString()))
        b.post(authToken, url, true, map, isRetry = false) { res, response, error ->
            when (res) {
                "success" -> {
                    if (response != null) {
                        try {
                            val jsonObject = JSONObject(response)
                            val isSuccess = jsonObject.optBoolean("is_success")
                            val responseMessage = jsonObject.optString("response_message")
                            if (isSuccess) {
                                if (isAdded) {
                                    handleBookingData(jsonObject, view)
                                }
                            } else {
                                showDismissableAlert(activity, "", responseMessage)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            if (isAdded) {
                                showDismissableAlert(
                                    activity,
                                    "",
                                    getString(R.string.general_api_error_message)
                                )
                            }
                        }
                    }
                }

                else -> {
                }
            }
        }
    }

    /**
     * Rebuilds the three date arrays from scratch, so a repeated reply does not add duplicates.
     */
    fun handleCalendarData(jsonObject: JSONObject, view: View) {
        unavailableDates = arrayOf()
        peakDates = arrayOf()
        superPeakDates = arrayOf()
        val jsonDataObject = jsonObject.optJSONObject("data")
        if (jsonDataObject != null) {
            advanceBookingDays = jsonDataObject.optInt("advance_booking")
            // unavailable dates
            val unAvailableDatesArray = jsonDataObject.optJSONArray("un_available_date")
            if (unAvailableDatesArray != null) {
                for (i in 0 until unAvailableDatesArray.length()) {
                    val s = unAvailableDatesArray.optString(i)
                    unavailableDates = appendToArray(unavailableDates, s)
                }
            }

            // peak dates
            val peakDatesArray = jsonDataObject.optJSONArray("peak")
            if (peakDatesArray != null) {
                for (i in 0 until peakDatesArray.length()) {
                    val s = peakDatesArray.optString(i)
                    peakDates = appendToArray(peakDates, s)
                }
            }

            // super peak dates
            val superPeakDatesArray = jsonDataObject.optJSONArray("super_peak")
            if (superPeakDatesArray != null) {
                for (i in 0 until superPeakDatesArray.length()) {
                    val s = superPeakDatesArray.optString(i)
                    superPeakDates = appendToArray(superPeakDates, s)
                }
            }

            // get max available dates
            val villaBookingActivity = activity as VillaActivity
            // lastTag and bookingInfo are written by getBookingData. When both exist, the previous
            // range is reused if its nights are still free.
            if (villaBookingActivity.lastTag != null && villaBookingActivity.bookingInfo != null) {
                try {
                    val tempDateStart = Calendar.getInstance()
                    tempDateStart.time = parseDateSlash(villaBookingActivity.lastTag.toString())
                    val tempDateEnd = Calendar.getInstance()
                    tempDateEnd.time = parseDateSlash(villaBookingActivity.bookingInfo.toString())
                    val tempDateRange = ArrayList<String>()
                    // Expands the stored range day by day with both ends included. A two-night
                    // span gives three strings, and the loop below checks the first two.
                    while (!tempDateStart.time.after(tempDateEnd.time)) {
                        tempDateRange.add(formatDateSlash(tempDateStart.time))
                        tempDateStart.add(Calendar.DATE, 1)
                    }
                    // the last day of the range is the check-out day and is not checked
                    var maxAvailableStayDateCheck = true
                    for (i in 0 until tempDateRange.size - 1) {
                        if (unavailableDates.contains(tempDateRange[i])) {
                            maxAvailableStayDateCheck = false
                        }
                    }
                    val minTemp: Date
                    val maxTemp: Date
                    // If the range is still free it is kept. Otherwise the selection moves to the
                    // next available date, or to today when none is found, for one night, and an
                    // alert names the new range.
                    if (maxAvailableStayDateCheck) {
                        val fromTempCal = Calendar.getInstance()
                        fromTempCal.time = parseDateSlash(villaBookingActivity.lastTag.toString())
                        val toTempCal = Calendar.getInstance()
                        toTempCal.time = parseDateSlash(villaBookingActivity.bookingInfo.toString())

                        // startDate and endDate are set only on this path. The fallback below
                        // changes the labels but leaves these fields unchanged.
                        startDate = parseDateSlash(villaBookingActivity.lastTag.toString())
                        endDate = parseDateSlash(villaBookingActivity.bookingInfo.toString())
                        minTemp = fromTempCal.time
                        maxTemp = toTempCal.time
                    } else {
                        val availableDate = AvailableDates.findNextAvailableDate(unavailableDates)
                        val maxDate: Calendar
                        if (availableDate == null) {
                            val minDate = Calendar.getInstance()
                            minDate.time = Date()
                            maxDate = Calendar.getInstance()
                            maxDate.time = Date()
                            maxDate.add(Calendar.DAY_OF_MONTH, 1)
                            showDismissableAlert(
                                activity,
                                "",
                                "Available date to stay " + formatDateShortYear(minDate.time) + " - " + formatDateShortYear(maxDate.time)
                            )
                            minTemp = minDate.time
                        } else {
                            maxDate = Calendar.getInstance()
                            maxDate.time = availableDate
                            maxDate.add(Calendar.DAY_OF_MONTH, 1)
                            showDismissableAlert(
                                activity,
                                "",
                                "Available date to stay " + formatDateShortYear(availableDate) + " - " + formatDateShortYear(maxDate.time)
                            )
                            minTemp = availableDate
                        }
                        maxTemp = maxDate.time
                    }
                    // return skips the default path. Any exception here is logged, and control
                    // falls through to that path.
                    getBookingData(view, minTemp, maxTemp)
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // find max available stay date
            val minDateDefaultAvailable = AvailableDates.findNextAvailableDate(unavailableDates)
            val minTemp: Date
            val maxDate: Calendar
            if (minDateDefaultAvailable == null) {
                val minDate = Calendar.getInstance()
                minDate.time = Date()
                maxDate = Calendar.getInstance()
                maxDate.time = Date()
                maxDate.add(Calendar.DAY_OF_MONTH, 1)
                minTemp = minDate.time
            } else {
                maxDate = Calendar.getInstance()
                maxDate.time = minDateDefaultAvailable
                maxDate.add(Calendar.DAY_OF_MONTH, 1)
                minTemp = minDateDefaultAvailable
            }
            getBookingData(view, minTemp, maxDate.time)
        }
    }

    /**
     * Does nothing when detached. Otherwise picks the range to load: with no start, the next
     * available date (or today) plus one night; with a start but no end, one night from the start;
     * with both set, the range as it is.
     */
    fun refreshDateSelection(view: View) {
        if (isAdded) {
            if (startDate == null) {
                var minDate = AvailableDates.findNextAvailableDate(unavailableDates)

                val maxCal: Calendar
                if (minDate == null) {
                    val minCal = Calendar.getInstance()
                    minCal.time = Date()
                    maxCal = Calendar.getInstance()
                    maxCal.time = Date()
                    maxCal.add(Calendar.DAY_OF_MONTH, 1)
                    minDate = minCal.time
                } else {
                    maxCal = Calendar.getInstance()
                    maxCal.time = minDate
                    maxCal.add(Calendar.DAY_OF_MONTH, 1)
                }

                getBookingData(view, minDate, maxCal.time)
            } else {
                if (endDate == null) {
                    val maxCal = Calendar.getInstance()
                    maxCal.time = startDate!!
                    maxCal.add(Calendar.DAY_OF_MONTH, 1)
                    getBookingData(view, startDate!!, maxCal.time)
                } else {
                    getBookingData(view, startDate!!, endDate!!)
                }
            }
        }
    }

    /**
     * Opens the custom calendar filled with the current range, or with the next available night
     * when none is chosen, or empty when no available date is found. hasSelectedDate tells the
     * calendar whether a range is already filled in. Each callback stores the picked range,
     * reloads through refreshDateSelection and unblocks back navigation.
     */
    fun setupDefaultCalendar(view: View) {
        // to get available max date to stay
        if (isAdded) {
            if (startDate != null) {
                hasSelectedDate = true
                if (endDate != null) {
                    showCustomCalendar(
                        requireActivity(),
                        null,
                        null,
                        startDate!!,
                        endDate!!,
                        hasSelectedDate,
                        unavailableDates,
                        peakDates,
                        superPeakDates,
                        totalNights,
                        "booking",
                        advanceBookingDays
                    ) { holdStartDate, holdEndDate ->
                        startDate = holdStartDate
                        endDate = holdEndDate
                        refreshDateSelection(view)
                        val bookingActivity = activity as VillaActivity
                        bookingActivity.bookingBackBlocked = false
                    }
                } else {
                    // Without an end date, the preset end is one day after the start, passed
                    // through formatDateSlash and parseDateSlash like the dates stored on the
                    // activity.
                    val toCal = Calendar.getInstance()
                    toCal.time = startDate!!
                    toCal.add(Calendar.DAY_OF_MONTH, 1)

                    showCustomCalendar(
                        requireActivity(),
                        null,
                        null,
                        startDate!!,
                        parseDateSlash(formatDateSlash(toCal.time)),
                        hasSelectedDate,
                        unavailableDates,
                        peakDates,
                        superPeakDates,
                        totalNights,
                        "booking",
                        advanceBookingDays
                    ) { holdStartDate, holdEndDate ->
                        startDate = holdStartDate
                        endDate = holdEndDate
                        refreshDateSelection(view)
                        val bookingActivity = activity as VillaActivity
                        bookingActivity.bookingBackBlocked = false
                    }
                }
            } else {
                val minDate = AvailableDates.findNextAvailableDate(unavailableDates)
                if (minDate == null) {
                    hasSelectedDate = false
                    showCustomCalendar(
                        requireActivity(),
                        null,
                        null,
                        null,
                        null,
                        hasSelectedDate,
                        unavailableDates,
                        peakDates,
                        superPeakDates,
                        totalNights,
                        "booking",
                        advanceBookingDays
                    ) { holdStartDate, holdEndDate ->
                        startDate = holdStartDate
                        endDate = holdEndDate
                        refreshDateSelection(view)
                        val bookingActivity = activity as VillaActivity
                        bookingActivity.bookingBackBlocked = false
                    }
                } else {
                    hasSelectedDate = true
                    val toCal = Calendar.getInstance()
                    toCal.time = minDate
                    toCal.add(Calendar.DAY_OF_MONTH, 1)

                    showCustomCalendar(
                        requireActivity(),
                        null,
                        null,
                        minDate,
                        parseDateSlash(formatDateSlash(toCal.time)),
                        hasSelectedDate,
                        unavailableDates,
                        peakDates,
                        superPeakDates,
                        totalNights,
                        "booking",
                        advanceBookingDays
                    ) { holdStartDate, holdEndDate ->
                        startDate = holdStartDate
                        endDate = holdEndDate
                        refreshDateSelection(view)
                        val bookingActivity = activity as VillaActivity
                        bookingActivity.bookingBackBlocked = false
                    }
                }
            }
        }
    }

    /**
     * Turns the per-night reply into the slider, the nights list and the total price.
     * facilityDates and sliderItems are cleared first, so each reply replaces the previous one.
     */
    fun handleBookingData(jsonObject: JSONObject, view: View) {
        facilityDates.clear()
        sliderItems.clear()
        // set date array
        val jsonDataObject = jsonObject.optJSONObject("data")
        if (jsonDataObject != null) {
            val nightsArray = jsonDataObject.optJSONArray("nights")

            maxGuests = jsonDataObject.optInt("max_guests")
            // set images data
            val imagesArray = jsonDataObject.optJSONArray("images")
            if (imagesArray != null) {
                for (i in 0 until imagesArray.length()) {
                    val url: String = imagesArray.optString(i)
                    sliderItems.add(SliderData(url, ""))
                }
            }
            viewPager = view.findViewById(R.id.viewPager_facilities_booking)
            val sliderAdapter = PromotionAdapter(requireActivity(), sliderItems, null)
            viewPager.adapter = sliderAdapter
            // With no images, the slider and page counter are hidden; otherwise the counter starts
            // at 1 of N.
            if (sliderItems.size == 0) {
                viewPager.visibility = View.GONE
                view.rlt_page_number.visibility = View.GONE
            } else {
                viewPager.visibility = View.VISIBLE
                view.txt_page_number.text = "1/" + sliderItems.size
                view.rlt_page_number.visibility = View.VISIBLE
            }
            viewPager.registerOnPageChangeCallback(BookingPageChangeListener(this, view))


            var nextBtnStatus = true
            // The placeholder at index 0 makes facilityDates[k] the entry for k nights. Its -1.0
            // price means no price.
            facilityDates.add(FacilitiesDateData(-1, true, -1.0, ArrayList(), true))
            if (nightsArray != null) {
                totalNights = nightsArray.length()
                for (i in 0 until nightsArray.length()) {
                    val nightsObject = nightsArray.optJSONObject(i)
                    val isAvailable = nightsObject.optBoolean("is_available")
                    // A missing price becomes -1.0, which the total shows as a dash.
                    val price = nightsObject.optDouble("price", -1.0)
                    // nextBtnStatus stays true only if every one of the first minNights nights is
                    // available; one unavailable night turns it false for the rest of the loop.
                    // With minNights 1, only the first night counts.
                    if (i < minNights) {
                        if (nextBtnStatus) {
                            nextBtnStatus = isAvailable
                        }
                    }
                    if (i < minNights) {
                        facilityDates.add(FacilitiesDateData(i + 1, isAvailable, price, ArrayList(), true))
                    } else {
                        facilityDates.add(FacilitiesDateData(i + 1, isAvailable, price, ArrayList(), false))
                    }
                }
                // Without a nights array, the views keep their current state and nextBtnStatus
                // stays true.
                if (!nextBtnStatus) {
                    hideBookingViews(view)
                } else {
                    showBookingViews(view)
                }
            }

            // update facilities dates
            val startDate = parseIsoDate(view.txt_facilities_start_date.tag.toString())
            val endDate = parseIsoDate(view.txt_facilities_end_date.tag.toString())
            // The night count is the whole-day difference between the two ISO tags. toDays drops
            // any leftover part of a day.
            val diff = endDate.time - startDate.time
            val days: Int = TimeUnit.MILLISECONDS.toDays(diff).toInt()

            val tempFacilityDates = ArrayList<FacilitiesDateData>()
            // The list gets entries 0 to days only when facilityDates holds at least days + 1 of
            // them; otherwise it stays empty. For 3 nights, that means the placeholder plus at
            // least 3 night entries.
            for (i in 0 until days + 1) {
                if (facilityDates.size >= days + 1) {
                    tempFacilityDates.add(facilityDates[i])
                }
            }
            view.txt_total_night.text = days.toString()

            facilitiesDateAdapter = BookingDatesAdapter(
                tempFacilityDates,
                requireActivity(),
                startDate,
                endDate,
                peakDates,
                superPeakDates
            )

            view.recycler_facilities_booking.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            view.recycler_facilities_booking.adapter = facilitiesDateAdapter

            // Recomputes the same night count, then takes the price of facilityDates[daysTemp].
            // For a 2-night stay, that is the entry built from nights[1].
            if (nextBtnStatus) {
                val startDateTemp = parseIsoDate(view.txt_facilities_start_date.tag.toString())
                val endDateTemp = parseIsoDate(view.txt_facilities_end_date.tag.toString())
                val diffTemp = endDateTemp.time - startDateTemp.time
                val daysTemp: Int = TimeUnit.MILLISECONDS.toDays(diffTemp).toInt()

                var isSingleDate = false
                // A zero-night range hides the booking views and leaves Next disabled.
                if (daysTemp == 0) {
                    isSingleDate = true
                }

                // the price of the entry for the selected number of nights is shown
                var totalPrice = 0.0
                for (i in 0 until daysTemp + 1) {
                    if (facilityDates.size >= daysTemp + 1) {
                        totalPrice = facilityDates[i].price
                    }
                }

                if (!isSingleDate) {
                    showBookingViews(view)
                    // A price of -1.0 shows as a dollar sign followed by a dash; any other price
                    // is shown with two decimals after a dollar sign.
                    view.txt_total_price.text =
                        if (totalPrice != -1.0) {
                            "$" + String.format("%.2f", totalPrice)
                        } else {
                            "$" + "-"
                        }
                } else {
                    hideBookingViews(view)
                }
            }
        }
    }

    companion object {
        const val DEFAULT_ZERO: Int = 0
    }
}
