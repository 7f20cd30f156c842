/*
 * Hosts the reschedule flow in one fragment container that starts at BookingDetailsFragment. It
 * also holds the state that the callbacks in this package read and write: the chosen dates, the
 * calendar date lists, the session id and its expiry text. startCountdowns builds two
 * CountDownTimers from expiryTime, one that raises the extend prompt a minute before expiry and
 * one that tears the session down at expiry, and cancelCountdowns, removeRunnable and
 * cancelBookingSession stop them. applyCalendarResponse fills the date lists and then calls
 * getBookingData for the night count. setupDefaultCalendar opens the picker with a preselected
 * range, and the user's choice is written back to startDate and endDate.
 */
package com.galvovik.hometeamns.view.reschedule

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.biometric.AvailableDates
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.reschedule.booking.BookingDetailsFragment
import app.reschedule.booking.BookingDetailsFragment2
import app.reschedule.booking.BookingSummaryFragment
import app.reschedule.booking.PaymentMethodFragment
import app.reschedule.booking.PaymentWebFragment
import app.util.formatDateSlash
import app.util.formatTimeLocal
import app.util.parseDateDayMonthAbbrev
import app.util.parseDateSlash
import app.util.parseTimeMdy
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.appendToArray
import com.galvovik.hometeamns.utility.showCustomCalendar
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showErrorWithActions
import androidx.appcompat.app.AlertDialog
import java.text.ParseException
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class RescheduleActivity : MainActivity() {

    /**
     * This tells the picker whether a range is preselected, and setupDefaultCalendar sets it
     * before each show.
     */
    var isDateRangeSet: Boolean = false
    var isExtended: Boolean = false

    /**
     * The advance-booking value passed to the calendar is stored one below the server's value,
     * unless that value is 0.
     */
    var advanceBooking: Int = 0
    /**
     * Used in the reset and cancel URLs and compared with the id that the reset response returns.
     */
    var sessionId: Int = 0

    /**
     * Display texts that parseBookingDates turns into startDate and endDate.
     */
    var startDateText: String? = null
    var endDateText: String? = null

    var startDate: Date? = null
    var endDate: Date? = null

    /**
     * startCountdowns creates both timers together and replaces them on every call.
     */
    var expiryTimer: CountDownTimer? = null
    var promptTimer: CountDownTimer? = null

    var handler: Handler? = null
    var runnable: Runnable? = null
    /**
     * lateinit and assigned only when the prompt timer finishes, so code outside the prompt
     * buttons checks isInitialized first.
     */
    lateinit var dialog: AlertDialog

    private val fragmentManager: FragmentManager = supportFragmentManager

    var villaId: String = ""
    /**
     * Text read by parseTimeMdy, and both timer durations are measured against it.
     */
    var expiryTime: String = ""

    /* Calendar properties */
    var unavailableDates: Array<String> = arrayOf()
    var peakDates: Array<String> = arrayOf()
    var superPeakDates: Array<String> = arrayOf()
    var shouldParseDates: Boolean = true
    /**
     * Passed to the calendar and replaced by the length of the nights array in getBookingData.
     */
    var nights: Int = 1

    /**
     * Holds the response_message of a payment that was rejected with response code "007".
     */
    var paymentError: String = ""

    /**
     * The screen in the container decides what back does. The first details screen passes back to
     * the superclass and pops nothing here. The second details screen re-parses the dates when
     * shouldParseDates is set and cancels the session. The summary and payment-method screens
     * restore the header for the screen they return to, the payment web screen ignores back, and
     * every other case pops one entry.
     */
    override fun onBackPressed() {

        val displayFragment = supportFragmentManager.findFragmentById(R.id.fl_reschedule)

        if (displayFragment is BookingDetailsFragment) {
            super.onBackPressed()
            return
        } else if (displayFragment is BookingDetailsFragment2) {
            if (shouldParseDates) {
                parseBookingDates()
            }
            cancelBookingSession()
        } else if (displayFragment is BookingSummaryFragment) {
            val tvTitle = findViewById<TextView>(R.id.tv_bookings_detail_title)
            tvTitle.text = getString(R.string.bookings_detail)
            val rltTimer = findViewById<RelativeLayout>(R.id.rlt_time_left)
            rltTimer.visibility = View.VISIBLE
        } else if (displayFragment is PaymentMethodFragment) {
            val tvTitle = findViewById<TextView>(R.id.tv_bookings_detail_title)
            tvTitle.text = getString(R.string.confirm_payment)
        } else if (displayFragment is PaymentWebFragment) {
            return
        }

        fragmentManager.popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reschedule)

        val bookingDetailsFragment = BookingDetailsFragment()

        // replace runs without addToBackStack, so the details fragment is the root of the
        // container.
        fragmentManager.beginTransaction()
            .replace(R.id.fl_reschedule, bookingDetailsFragment)
            .commit()
    }

    /**
     * Parses each display text, formats it to the slash form and parses it again. On a
     * ParseException the field that failed, and any field after it, keeps its earlier value.
     */
    fun parseBookingDates() {
        try {
            startDate = parseDateSlash(formatDateSlash(parseDateDayMonthAbbrev(startDateText.toString())))
            endDate = parseDateSlash(formatDateSlash(parseDateDayMonthAbbrev(endDateText.toString())))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Ends the session both locally and on the server. The timers and runnable stop, the header
     * returns to the details title, and the timer row hides with "-". The cancel request is then
     * sent, and its result is ignored.
     */
    fun cancelBookingSession() {
        cancelCountdowns()
        removeRunnable()

        val tvTitle = findViewById<TextView>(R.id.tv_bookings_detail_title)
        tvTitle.text = getString(R.string.bookings_detail)

        val rltTimer = findViewById<RelativeLayout>(R.id.rlt_time_left)
        rltTimer.visibility = View.GONE

        val tvTimer = findViewById<TextView>(R.id.txt_time_left)
        tvTimer.text = "-"

        val apiClient = ApiClient(this)
        val token = SharedPrefManager.getInstance(this).accessToken
        val url = "/villas/cancel_booking_session/$sessionId"

        apiClient.get(
            token,
            url,
            false,
            false,
            false
        ) { _, _, _ -> }
    }

    /**
     * Does nothing unless both handler and runnable have been assigned.
     */
    fun removeRunnable() {
        if (handler != null && runnable != null) {
            handler!!.removeCallbacks(runnable!!)
        }
    }

    /**
     * Posts the tentative start date in slash form. On success, nights becomes the number of
     * entries in data.nights, and a missing data or nights leaves nights unchanged. A false
     * is_success shows the server's message.
     */
    fun getBookingData(tentativeStartDate: Date) {
        val apiClient = ApiClient(this)
        val url = "/villas/get_available_date_by_villa_id/$villaId"
        val token = SharedPrefManager.getInstance(this).accessToken
        val params = HashMap<String, String>()
        params["start_date"] = formatDateSlash(tentativeStartDate)

        apiClient.post(token, url, true, params, false, false) { result, response, _ ->
            if (result == "success" && response != null) {
                try {
                    val rootObject = JSONObject(response)
                    val isSuccess = rootObject.optBoolean("is_success")
                    val message = rootObject.optString("response_message")
                    if (isSuccess) {
                        val dataObject = rootObject.optJSONObject("data") ?: return@post
                        val nightsArray = dataObject.optJSONArray("nights") ?: return@post
                        nights = nightsArray.length()
                    } else {
                        showDismissableAlert(this, "", message)
                    }
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                    val errorMessage = getString(R.string.general_api_error_message)
                    showDismissableAlert(this, "", errorMessage)
                }
            }
        }
    }

    /**
     * Picks the range to preselect. It uses the current start and end if both are set, or the
     * start plus one day if only the start is set. With no start it uses the next date not in
     * unavailableDates plus one day, or no range if AvailableDates finds none. In every case the
     * picker's choice is written back to startDate and endDate.
     */
    fun setupDefaultCalendar() {
        if (startDate != null) {
            isDateRangeSet = true

            if (endDate != null) {
                showCustomCalendar(
                    this,
                    startDateText,
                    endDateText,
                    startDate,
                    endDate,
                    isDateRangeSet,
                    unavailableDates,
                    peakDates,
                    superPeakDates,
                    nights,
                    "reschedule",
                    advanceBooking
                ) { nextStartDate, nextEndDate ->
                    startDate = nextStartDate
                    endDate = nextEndDate
                }
            } else {
                // Example: a start of 14/03 gives a preselected end of 15/03, passed through the
                // same slash format and parse as the other dates.
                val newCalendar = Calendar.getInstance()
                newCalendar.time = startDate!!
                newCalendar.add(Calendar.DATE, 1)
                val nextDate = parseDateSlash(formatDateSlash(newCalendar.time))

                showCustomCalendar(
                    this,
                    startDateText,
                    endDateText,
                    startDate,
                    nextDate,
                    isDateRangeSet,
                    unavailableDates,
                    peakDates,
                    superPeakDates,
                    nights,
                    "reschedule",
                    advanceBooking
                ) { nextStartDate, nextEndDate ->
                    startDate = nextStartDate
                    endDate = nextEndDate
                }
            }
        } else {
            val nextAvailableDate = AvailableDates.findNextAvailableDate(unavailableDates)

            // With no available date the picker opens with no start or end, and isDateRangeSet is
            // false.
            if (nextAvailableDate == null) {
                isDateRangeSet = false

                showCustomCalendar(
                    this,
                    startDateText,
                    endDateText,
                    null,
                    null,
                    isDateRangeSet,
                    unavailableDates,
                    peakDates,
                    superPeakDates,
                    nights,
                    "reschedule",
                    advanceBooking
                ) { nextStartDate, nextEndDate ->
                    startDate = nextStartDate
                    endDate = nextEndDate
                }
            } else {
                isDateRangeSet = true

                val newCalendar = Calendar.getInstance()
                newCalendar.time = nextAvailableDate
                newCalendar.add(Calendar.DATE, 1)
                val nextDate = parseDateSlash(formatDateSlash(newCalendar.time))

                showCustomCalendar(
                    this,
                    startDateText,
                    endDateText,
                    nextAvailableDate,
                    nextDate,
                    isDateRangeSet,
                    unavailableDates,
                    peakDates,
                    superPeakDates,
                    nights,
                    "reschedule",
                    advanceBooking
                ) { nextStartDate, nextEndDate ->
                    startDate = nextStartDate
                    endDate = nextEndDate
                }
            }
        }
    }

    /**
     * The current time goes through formatTimeLocal and parseTimeMdy, so it is compared in the
     * same form as expiryTime. Example: an expiry of 10:30:00 and a current time of 10:25:00 give
     * a prompt delay of 240000 ms and an expiry delay of 300000 ms.
     */
    fun startCountdowns() {
        val currentDateTime = LocalDateTime.now()
        val currentDate = parseTimeMdy(formatTimeLocal(currentDateTime))

        /* Two timers: one raises the extend prompt a minute before the
         * session expires, the other ends the session at expiry. */

        var oneMinuteLeftMillis = 0L
        var expiredMillis = 0L

        val calendar = Calendar.getInstance()

        // If parsing throws a ParseException, or the expiry has already passed, a duration is zero
        // or negative, and that timer finishes as soon as it starts.
        try {
            val date = parseTimeMdy(expiryTime)

            calendar.time = date!!
            calendar.add(Calendar.MINUTE, -1)
            // This is parsed again without the minute shift, so it is the expiry instant itself.
            val oneMinuteLeftDate = parseTimeMdy(expiryTime)

            oneMinuteLeftMillis = calendar.time!!.time - currentDate!!.time
            expiredMillis = oneMinuteLeftDate!!.time - currentDate.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        promptTimer = object : CountDownTimer(oneMinuteLeftMillis, 1000) {
            override fun onTick(time: Long) {}

            override fun onFinish() {
                if (!isExtended) {
                    dialog = showErrorWithActions(
                        this@RescheduleActivity,
                        getString(R.string.extend_timer_dialog_title),
                        getString(R.string.extend_timer_dialog_message),
                        getString(R.string.extend_timer_dialog_positive),
                        getString(R.string.extend_timer_dialog_negative)
                    )
                    dialog.findViewById<TextView>(R.id.btn_dialog_error2_positive)!!
                        .setOnClickListener(PromptButtonListener(0, this@RescheduleActivity))
                    dialog.findViewById<RelativeLayout>(R.id.rlt_dialog_error2_negative)!!
                        .setOnClickListener(PromptButtonListener(1, this@RescheduleActivity))
                }
            }
        }
        expiryTimer = object : CountDownTimer(expiredMillis, 1000) {
            override fun onTick(time: Long) {}

            override fun onFinish() {
                // At expiry the session is torn down locally the way cancelBookingSession does it,
                // but no cancel request is sent. The dates are then re-parsed, and the back stack
                // unwinds to the details screen.
                cancelCountdowns()

                if (this@RescheduleActivity::dialog.isInitialized) {
                    /* Dismiss the extend prompt if one was shown. */
                    dialog.dismiss()
                }

                removeRunnable()

                val tvTitle = findViewById<TextView>(R.id.tv_bookings_detail_title)
                tvTitle.text = getString(R.string.bookings_detail)

                val rltTimer = findViewById<RelativeLayout>(R.id.rlt_time_left)
                rltTimer.visibility = View.GONE

                val tvTimer = findViewById<TextView>(R.id.txt_time_left)
                tvTimer.text = "-"

                parseBookingDates()

                // This unwinds the same way as the prompt listener, popping the back-stack count
                // minus (last BookingDetailsFragment position minus one) entries. popBackStack is
                // asynchronous, so the pops are queued.
                var lastBookingDetailsIndex = 0

                for (i in 0 until supportFragmentManager.fragments.size) {
                    if (supportFragmentManager.fragments[i] is BookingDetailsFragment) {
                        lastBookingDetailsIndex = i - 1
                    }
                }

                val popDepth = supportFragmentManager.backStackEntryCount - lastBookingDetailsIndex

                for (i in 0 until popDepth) {
                    supportFragmentManager.popBackStack()
                }
            }
        }

        // Cancelling the new objects does nothing useful. The earlier timers must be stopped with
        // cancelCountdowns before this method runs, because their references were overwritten
        // above.
        promptTimer!!.cancel()
        promptTimer!!.start()
        expiryTimer!!.cancel()
        expiryTimer!!.start()
    }

    /**
     * Before the first startCountdowns both timers are null, and this does nothing.
     */
    fun cancelCountdowns() {
        if (promptTimer != null && expiryTimer != null) {
            promptTimer!!.cancel()
            expiryTimer!!.cancel()
        }
    }

    /**
     * Stops the timers and the runnable so that no countdown or posted callback acts on the
     * destroyed activity.
     */
    public override fun onDestroy() {
        super.onDestroy()
        cancelCountdowns()
        removeRunnable()
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /** Fills the calendar date lists from a calendar response and
         *  requests the booking data for the first available date. */
        fun applyCalendarResponse(
            activity: RescheduleActivity,
            useBookingSession: JSONObject,
        ) {
            // The lists are cleared first, so a response without data leaves them empty and
            // requests no booking data.
            activity.unavailableDates = arrayOf()
            activity.peakDates = arrayOf()
            activity.superPeakDates = arrayOf()

            val dataObject = useBookingSession.optJSONObject("data") ?: return

            // Example: an advance_booking of 30 is stored as 29, while 0, which is also the value
            // when the key is missing, stays 0.
            activity.advanceBooking = dataObject.optInt("advance_booking")
            if (activity.advanceBooking != 0) {
                activity.advanceBooking -= 1
            }

            // Each array is copied item by item through appendToArray, and a missing array leaves
            // its list empty.
            val unavailableArray = dataObject.optJSONArray("un_available_date")
            if (unavailableArray != null) {
                for (i in 0 until unavailableArray.length()) {
                    val item = unavailableArray.optString(i)
                    activity.unavailableDates = appendToArray(activity.unavailableDates, item)
                }
            }

            val peakArray = dataObject.optJSONArray("peak")
            if (peakArray != null) {
                for (i in 0 until peakArray.length()) {
                    val item = peakArray.optString(i)
                    activity.peakDates = appendToArray(activity.peakDates, item)
                }
            }

            val superPeakArray = dataObject.optJSONArray("super_peak")
            if (superPeakArray != null) {
                for (i in 0 until superPeakArray.length()) {
                    val item = superPeakArray.optString(i)
                    activity.superPeakDates = appendToArray(activity.superPeakDates, item)
                }
            }

            // With no available date the tentative start is the current date and time, and
            // otherwise it is the next available date itself.
            val currentAvailableDate = AvailableDates.findNextAvailableDate(activity.unavailableDates)

            val tentativeStartDate: Date? =
                if (currentAvailableDate == null) {
                    val startCalendar = Calendar.getInstance()
                    startCalendar.time = Date()
                    val endCalendar = Calendar.getInstance()
                    endCalendar.time = Date()
                    endCalendar.add(Calendar.DATE, 1)
                    startCalendar.time
                } else {
                    val newCalendar = Calendar.getInstance()
                    newCalendar.time = currentAvailableDate
                    newCalendar.add(Calendar.DATE, 1)
                    currentAvailableDate
                }

            activity.getBookingData(tentativeStartDate!!)
        }
    }
}
