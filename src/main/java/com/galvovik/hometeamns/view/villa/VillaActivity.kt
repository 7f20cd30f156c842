/*
 * Runs a villa booking flow inside one fragment container, picking the first screen from intent
 * extras and handling the device back button differently for each screen shown. Booking state
 * lives in shared fields: sessionId, expiryTime and transactionRef are set elsewhere and read here
 * by the cancel, complete-payment and timer code. startExpiryTimers builds two countdowns from
 * expiryTime: a prompt that offers to extend the session through a reset call, and an expiry that
 * unwinds the back stack to the screen before the booking fragment. startCountdown separately
 * redraws the visible mm:ss once a second on the main looper. Silencing everything takes both
 * cancelTimers and stopClock, and onDestroy calls both.
 */
package com.galvovik.hometeamns.view.villa

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData
import com.galvovik.hometeamns.utility.hideBottomBarOnKeyboard
import com.galvovik.hometeamns.utility.setupBottomNavigation
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showErrorWithActions
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.HomeActivity
import com.galvovik.hometeamns.view.villa.fragment.VillaBookingFragment
import com.galvovik.hometeamns.view.villa.fragment.VillaCPFragment
import com.galvovik.hometeamns.view.villa.fragment.VillaFragment
import com.galvovik.hometeamns.view.villa.fragment.VillaGuestVerifyOTPFragment
import com.galvovik.hometeamns.view.villa.fragment.VillaTACFragment
import app.ui.MainActivity
import app.villa.ui.NoOpClickListener
import app.ui.villa.VillaFacilitiesFragment
import app.ui.villa.VillaFillInformationFragment
import app.ui.villa.VillaPaymentFragment
import app.ui.villa.VillaPaymentMethodFragment
import app.ui.villa.VillaSearchResultFragment
import app.voucher.VoucherSelectionFragment
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.formatTimeLocal
import app.util.parseTimeMdy
import kotlinx.android.synthetic.main.activity_villa.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import unnamed.VillaBackClickListener

class VillaActivity : MainActivity() {

    /**
     * When true, back on VillaFragment is ignored entirely and no home screen is started.
     */
    var backPressBlocked = false
    /**
     * Set true after a successful reset call, and the prompt timer shows no dialog while it is
     * true. No code in this class sets it back to false, so later prompts in the same activity
     * stay silent.
     */
    internal var sessionExtended = false
    /**
     * When true, back on VillaBookingFragment is ignored.
     */
    internal var bookingBackBlocked = false
    /**
     * Used only once: back from the OTP screen sends the "guest_verify" broadcast and clears the
     * flag.
     */
    internal var guestVerifyPending = false

    /**
     * Sent in the cancel and reset paths and compared with the session_id the reset returns.
     * cancelBookingSession sets it to 0 once the server answers.
     */
    var sessionId: Int = 0
    /**
     * Parsed with parseTimeMdy by both timers and by every clock tick. If it cannot be parsed, the
     * remaining time is treated as 0.
     */
    var expiryTime: String = ""
    /**
     * Sent as transaction_ref_no by cancelTransaction and completePayment. One failure code in
     * completePayment replaces it with the response_message text.
     */
    var transactionRef: String = ""

    /**
     * Chooses which screen view is logged when backing out of the facilities screen. Back from
     * search results sets it to "villa_home".
     */
    internal var referrerTag = ""

    internal var lastTag: String? = null
    internal var bookingInfo: String? = null

    var requestCode = 0

    internal var selectedDate: String = ""

    internal var checkInDate = ""
    internal var checkOutDate = ""

    private var promptTimer: CountDownTimer? = null

    private var expiryTimer: CountDownTimer? = null
    /**
     * Assigned only when the prompt timer finishes, so the expiry timer checks isInitialized
     * before dismissing it.
     */
    private lateinit var dialog: AlertDialog

    /**
     * Shared by startCountdown, which fills both fields, and stopClock, which removes the pending
     * tick.
     */
    private var timerHandler: Handler? = null
    private var timerRunnable: Runnable? = null

    internal val voucherList: MutableList<ApplyVoucherData> = mutableListOf()

    val appliedVouchers: MutableList<ApplyVoucherData> = mutableListOf()

    internal val selectedVouchers: MutableList<ApplyVoucherData> = mutableListOf()

    private val fragmentManager = supportFragmentManager
    /**
     * Read once in onCreate. Back from VillaFragment then adds isDrawerOpen to the home intent and
     * clears the flag.
     */
    private var isFromPayment = false
    /**
     * When true, the flow starts on the facilities screen, and back from that screen leaves for
     * the home screen instead of popping.
     */
    private var isFromHome = false

    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_villa)

        firebaseAnalytics = Firebase.analytics

        isFromHome = intent.getBooleanExtra("isFromHome", false)
        if (isFromHome) {
            val villaFacilitiesFragment =
                VillaFacilitiesFragment.newInstance("${intent.getStringExtra("villaID")}")
            val fragmentTransaction = fragmentManager.beginTransaction()
            // replace without addToBackStack keeps the first screen off the back stack, so
            // onBackPressed handles leaving it by starting a home activity.
            fragmentTransaction.replace(R.id.fl_villa, villaFacilitiesFragment)
            fragmentTransaction.commit()
        } else {
            val villaFragment = VillaFragment()
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fl_villa, villaFragment)
            fragmentTransaction.commit()
        }

        isFromPayment = intent.getBooleanExtra("isFromPayment", false)

        ic_fab.setOnClickListener(VillaBackClickListener(0, this))
        rlt_back_parent.setOnClickListener(VillaBackClickListener(1, this))
        rlt_share.setOnClickListener(NoOpClickListener.instance)

        setupBottomNavigation(this, bottom_nav_view)
        hideBottomBarOnKeyboard(this, bottom_app_bar, ic_fab)

    }

    /**
     * Stops both countdowns and the clock and blanks the counter before the server call. sessionId
     * becomes 0 only inside the callback, whatever the status, so a call made before the reply
     * still uses the old id.
     */
    fun cancelBookingSession() {
        cancelTimers()
        stopClock()
        rlt_time_left.visibility = View.GONE
        txt_time_left.text = "-"
        val apiClient = ApiClient(this)
        val sharedPrefManager = SharedPrefManager.getInstance(this)
        val token = sharedPrefManager.getAccessToken()
        apiClient.get(
            token, "/villas/cancel_booking_session/$sessionId",
            isDialogShow = false, isRetry = false
        ) { _, _, _ ->
            sessionId = 0
        }
    }

    /**
     * Posts the current reference without a token and with no progress dialog. Neither result
     * branch changes any state.
     */
    fun cancelTransaction() {
        val apiClient = ApiClient(this)
        val params = HashMap<String, String>()
        params["transaction_ref_no"] = transactionRef
        apiClient.post(token = null, path = "/payment/cancel_transaction", isDialogShow = false,
                params = params, isRetry = false)
            { responseStatus, responseMsg, _ ->
                when (responseStatus) {
                    "success" -> {

                    }
                    else -> {

                    }
                }
            }
    }

    /**
     * The runnable reposts itself on each tick, so removing its pending post is what ends the
     * clock loop.
     */
    fun stopClock() {
        val runnable = timerRunnable
        if (timerHandler != null && runnable != null) {
            timerHandler!!.removeCallbacks(runnable)
        }
    }

    fun hideBottomLayout() {
        coordinator_bottom.visibility = View.GONE
    }

    /**
     * Finalizes payment for transactionRef. On a success status whose body reports is_success,
     * timers stop and a success activity replaces the whole task. Other outcomes show an alert and
     * restart the expiry timers from the unchanged expiryTime, so the prompt and expiry keep their
     * original moments. A success status with a null body, or any status other than success or
     * error, does nothing.
     */
    fun completePayment() {
        val apiClient = ApiClient(this)
        val params = HashMap<String, String>()
        params["transaction_ref_no"] = transactionRef
        apiClient.post(token = null, path = "/payment/complete_payment", isDialogShow = true,
                params = params, isRetry = false)
            { responseStatus, responseMsg, _ ->
                when (responseStatus) {
                    "success" -> {
                        if (responseMsg != null) {
                            try {
                                val response = JSONObject(responseMsg)
                                val isSuccess = response.optBoolean("is_success")
                                val message = response.optString("response_message")
                                if (isSuccess) {
                                    cancelTimers()
                                    stopClock()

                                    val intent = Intent(this, VillaPaymentSuccessActivity::class.java)
                                    // Clearing the task means back cannot return into the booking
                                    // flow after payment.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    startActivity(intent)
                                } else {
                                    val responseCode = response.optString("response_code")
                                    // For this response code the response_message field carries a
                                    // new transaction reference, and the text shown comes from the
                                    // error field.
                                    if (responseCode == "007") {
                                        transactionRef = message
                                        val errorMsg = response.optString("error")
                                        showDismissableAlert(this, "", errorMsg)
                                    } else {
                                        showDismissableAlert(this, "", message)
                                    }
                                    rlt_time_left.visibility = View.VISIBLE
                                    // startExpiryTimers only cancels the instances it has just
                                    // created, so any running timers must be cancelled here or
                                    // they would keep firing.
                                    cancelTimers()
                                    startExpiryTimers()
                                }

                            } catch (e: JSONException) {
                                // A malformed body only shows the general error; the timers are
                                // left as they were.
                                e.printStackTrace()
                                val errorMessage = getString(R.string.general_api_error_message)
                                showDismissableAlert(this, "", errorMessage)
                            }
                        }
                    }
                    "error" -> {
                        // An error status restarts the timers but shows no alert from this method.
                        rlt_time_left.visibility = View.VISIBLE
                        cancelTimers()
                        startExpiryTimers()
                    }
                    else -> {

                    }
                }
            }
    }

    fun showBookingHeader() {
        rlt_share.visibility = View.GONE
        rlt_back_parent.visibility = View.VISIBLE
        rlt_villa_header.visibility = View.VISIBLE
        view_villa_header.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    fun startCountdown() {
        timerHandler = Handler(Looper.getMainLooper())
        timerRunnable = object : Runnable {
            override fun run() {

                val localTime = LocalDateTime.now()
                val formattedLocalTime =  formatTimeLocal(localTime)

                // The current time is formatted and then parsed with the same helper as
                // expiryTime, so both values come from one parser.
                val currentTimeInMillis = parseTimeMdy(formattedLocalTime).time

                var millisUntilFinished: Long = 0
                try {
                    millisUntilFinished = parseTimeMdy(expiryTime).time - currentTimeInMillis
                } catch (e: ParseException) {
                    // On a parse failure the remaining time stays 0 and the tick shows "00:00".
                    e.printStackTrace()
                }

                if (millisUntilFinished > 0) {
                    val dfSeconds = SimpleDateFormat("ss", Locale.US)
                    // Worked example: 125000 ms gives 2 whole minutes, and the seconds field of
                    // 125000 ms formatted as a time is 05, so the text reads "02:05". %02d only
                    // pads, so 100 or more minutes prints three digits.
                    val durationSeconds = dfSeconds.format(millisUntilFinished)
                    val duration = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    txt_time_left.text = "${String.format(Locale.getDefault(), "%1\$02d", duration)}:$durationSeconds"
                } else {
                    txt_time_left.text = "00:00"
                }

                // Reschedules itself every second until stopClock removes the pending post.
                timerHandler!!.postDelayed(this, 1000)
            }
        }
        // The first redraw comes after one second, so the text keeps its old value until then.
        timerHandler!!.postDelayed(timerRunnable!!, 1000)
    }

    fun showBottomLayout() {
        coordinator_bottom.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    fun startExpiryTimers() {

        val localTime = LocalDateTime.now()
        val formattedLocalTime =  formatTimeLocal(localTime)

        val currentTimeInMillis = parseTimeMdy(formattedLocalTime).time
        lateinit var expiryCalendar: Calendar

        expiryCalendar = Calendar.getInstance()

        // The extend prompt fires one minute before the session expires.
        var millisUntilFinished: Long = 0
        var millisUntilExpiry: Long = 0
        try {
            expiryCalendar.time =  parseTimeMdy(expiryTime)
            expiryCalendar.add(Calendar.MINUTE, -1)

            // Parsed a second time to get the exact expiry, because the calendar has already been
            // moved back one minute.
            val expiryTimeInMillis = parseTimeMdy(expiryTime).time
            millisUntilFinished = expiryCalendar.time.time - currentTimeInMillis
            millisUntilExpiry = expiryTimeInMillis - currentTimeInMillis

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        promptTimer = object : CountDownTimer(millisUntilFinished, 1000) {

            // Empty because the visible clock is driven by startCountdown instead.
            override fun onTick(secondsUntilFinished: Long) {}

            override fun onFinish() {
                if (!sessionExtended) {
                    // Kept in a field so the expiry timer can dismiss it if the user has not
                    // answered.
                    dialog = showErrorWithActions(
                        this@VillaActivity,
                        getString(R.string.extend_timer_dialog_title),
                        getString(R.string.extend_timer_dialog_message),
                        getString(R.string.extend_timer_dialog_positive),
                        getString(R.string.extend_timer_dialog_negative)
                    )

                    // Assumes the dialog layout contains these ids, since the !! throws if it does
                    // not. Accepting cancels both timers first so the expiry cannot fire during
                    // the request. Every failing path below calls startExpiryTimers again, which
                    // resumes with the old expiryTime.
                    dialog.findViewById<TextView>(R.id.btn_dialog_error2_positive)!!
                        .setOnClickListener {
                            cancelTimers()
                            val apiClient = ApiClient(this@VillaActivity)
                            val sharedPrefManager = SharedPrefManager.getInstance(this@VillaActivity)
                            val token = sharedPrefManager.getAccessToken()
                            apiClient.get(token,
                                path = "/villas/reset_booking_session/$sessionId",
                                isDialogShow = true, isRetry = false
                            ) { responseStatus, responseMsg, _ ->
                                when (responseStatus) {
                                    "success" -> {
                                        if (responseMsg != null) {
                                            try {
                                                val response = JSONObject(responseMsg)
                                                if (response.optBoolean("is_success")) {
                                                    sessionExtended = true
                                                    response.optJSONObject("data")?.let {
                                                        // Defaults of -1 and "" make missing fields fall
                                                        // into the unwind branch unless sessionId itself is
                                                        // -1.
                                                        val session = it.optInt("session_id", -1)
                                                        val expiryTimeString = it.optString("expiry_time", "")

                                                        // A different session id from the server, or an
                                                        // empty or "null" returned expiry, ends the booking
                                                        // flow the same way expiry does. Otherwise the new
                                                        // expiry is adopted and both timers restart from it.
                                                        if (session != sessionId
                                                            || expiryTimeString == "null"
                                                            || expiryTimeString == "") {
                                                            stopClock()

                                                            // fragPop is the index of the last
                                                            // VillaBookingFragment in the fragment list minus
                                                            // one. Worked example: with [VillaFragment,
                                                            // VillaFacilitiesFragment, VillaBookingFragment,
                                                            // VillaTACFragment], it finds index 2 and fragPop is
                                                            // 1, so 3 back-stack entries give 3 − 1 = 2 pops.
                                                            // With no booking fragment, fragPop stays 0 and
                                                            // every entry is popped.
                                                            val fragments = supportFragmentManager.fragments
                                                            val fragNumber = fragments.size
                                                            var fragPop = 0
                                                            for (i in 0 until fragNumber) {
                                                                if (supportFragmentManager.fragments[i] is VillaBookingFragment) {
                                                                    fragPop = i - 1
                                                                }
                                                            }

                                                            // Checked before the pops because popBackStack is
                                                            // asynchronous, so findFragmentById still reports
                                                            // the current screen at this point.
                                                            if (supportFragmentManager.findFragmentById(R.id.fl_villa) is VillaCPFragment) cancelTransaction()

                                                            // Each popBackStack call queues one pop, and the
                                                            // queued pops run later on the main thread.
                                                            for (i in 0 until supportFragmentManager.backStackEntryCount
                                                                    - fragPop) {
                                                                supportFragmentManager.popBackStack()
                                                            }
                                                            txt_facilities_title.text = "Villa Booking"

                                                            showBookingHeader()
                                                            app.util.logScreenView(firebaseAnalytics, "villa_booking_date_selection")
                                                        } else {
                                                            // The clock reads expiryTime on every tick, so only
                                                            // the two timers need restarting here.
                                                            expiryTime = expiryTimeString
                                                            startExpiryTimers()
                                                        }
                                                    } ?: startExpiryTimers()

                                                } else {
                                                    startExpiryTimers()
                                                }
                                            } catch (e: JSONException) {
                                                e.printStackTrace()
                                                val errorMessage =
                                                    getString(R.string.general_api_error_message)
                                                showDismissableAlert(this@VillaActivity, "", errorMessage)
                                                startExpiryTimers()
                                            }
                                        }
                                    }
                                    else -> {
                                        startExpiryTimers()
                                    }
                                }
                            }
                            // The dialog closes as soon as the request is sent, without waiting
                            // for the reply.
                            dialog.dismiss()
                        }
                    dialog.findViewById<RelativeLayout>(R.id.rlt_dialog_error2_negative)!!
                        .setOnClickListener {
                            // Declining cancels the session on the server, then unwinds the back
                            // stack the same way expiry does.
                            cancelBookingSession()

                            val fragments = supportFragmentManager.fragments
                            val fragNumber = fragments.size
                            var fragPop = 0
                            for (i in 0 until fragNumber) {
                                if (supportFragmentManager.fragments[i] is VillaBookingFragment) {
                                    fragPop = i - 1
                                }
                            }

                            if (supportFragmentManager.findFragmentById(R.id.fl_villa) is VillaCPFragment) cancelTransaction()

                            for (i in 0 until supportFragmentManager.backStackEntryCount
                                    - fragPop) {
                                supportFragmentManager.popBackStack()
                            }

                            txt_facilities_title.text = "Villa Booking"

                            showBookingHeader()
                            app.util.logScreenView(firebaseAnalytics, "villa_booking_date_selection")
                            dialog.dismiss()
                        }
                }
            }
        }

        expiryTimer = object : CountDownTimer(millisUntilExpiry, 1000) {
            override fun onTick(secondsUntilFinished: Long) {
            }

            override fun onFinish() {
                // Also cancels the prompt timer, so no dialog can appear after expiry.
                cancelTimers()

                if (this@VillaActivity::dialog.isInitialized) dialog.dismiss()

                stopClock()
                rlt_time_left.visibility = View.GONE
                txt_time_left.text = "-"

                // Pop back to the screen that precedes the booking fragment.
                val fragments = supportFragmentManager.fragments
                val fragNumber = fragments.size
                var fragPop = 0
                for (i in 0 until fragNumber) {
                    if (supportFragmentManager.fragments[i] is VillaBookingFragment) {
                        fragPop = i - 1
                    }
                }

                if (supportFragmentManager.findFragmentById(R.id.fl_villa) is VillaCPFragment) cancelTransaction()

                // Uses the same arithmetic as the reset branch: backStackEntryCount minus fragPop
                // pops. If the booking fragment is at index 0, fragPop is -1 and one more pop than
                // there are entries is queued.
                for(i in 0 until supportFragmentManager.backStackEntryCount - fragPop) {
                    supportFragmentManager.popBackStack()
                }

                txt_facilities_title.text = "Villa Booking"
                showBookingHeader()
                app.util.logScreenView(firebaseAnalytics, "villa_booking_date_selection")
            }
        }

        // cancel then start on the new instances. Any earlier instances must already have been
        // cancelled by the caller.
        promptTimer?.cancel()
        promptTimer?.start()
        expiryTimer?.cancel()
        expiryTimer?.start()
    }

    /**
     * Both timers are assigned together in startExpiryTimers, so they are either both null, before
     * the first start, or both set.
     */
    fun cancelTimers() {
        if (promptTimer != null && expiryTimer != null) {
            promptTimer?.cancel()
            expiryTimer?.cancel()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_villa)
        val intent: Intent
        when (fragment) {
            is VillaFragment -> {
                if (backPressBlocked) return
                if (isFromPayment) {
                    isFromPayment = false
                    intent = if (SharedPrefManager.getInstance(this).isLoggedIn) {
                        Intent(this, HomeActivity::class.java)
                    } else {
                        Intent(this, GuestHomeActivity::class.java)
                    }
                    intent.putExtra("isDrawerOpen", true)
                } else {
                    intent = if (SharedPrefManager.getInstance(this).isLoggedIn) {
                        Intent(this, HomeActivity::class.java)
                    } else {
                        Intent(this, GuestHomeActivity::class.java)
                    }
                }
            }
            is VillaSearchResultFragment -> {
                referrerTag = "villa_home"
                app.util.logScreenView(firebaseAnalytics, "villa_booking_homepage")
                // Going back from search results returns to the list, so the home-page view is
                // logged and referrerTag is reset.
                fragmentManager.popBackStack()
                return
            }
            is VillaFacilitiesFragment -> {
                // When not opened from home, the facilities screen sits on the back stack above
                // the list or the search results, so it is popped. Only the path back to the list
                // broadcasts villa_booking_homepage locally.
                if (!isFromHome) {
                    if (referrerTag == "villa_search") {
                        app.util.logScreenView(firebaseAnalytics, "villa_booking_search")
                    } else {
                        app.util.logScreenView(firebaseAnalytics, "villa_booking_homepage")
                        val i = Intent("villa_booking_homepage")
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i)
                    }

                    fragmentManager.popBackStack()
                    showBottomLayout()
                    return
                }
                intent = if (SharedPrefManager.getInstance(this).isLoggedIn) {
                    Intent(this, HomeActivity::class.java)
                } else {
                    Intent(this, GuestHomeActivity::class.java)
                }
            }
            is VillaBookingFragment -> {
                if (bookingBackBlocked) return

                app.util.logScreenView(firebaseAnalytics, "villa_booking_detail")
                fragmentManager.popBackStack()
                return
            }
            is VillaTACFragment -> {
                // Only a logged-in user's session is cancelled here. For a guest, only the title
                // changes and the session and timers continue.
                if (SharedPrefManager.getInstance(this).isLoggedIn) {
                    cancelBookingSession()
                } else {
                    txt_facilities_title.text = "Fill Information"
                }

                app.util.logScreenView(firebaseAnalytics, "villa_booking_date_selection")
                fragmentManager.popBackStack()
                return
            }
            is VillaCPFragment -> {
                txt_facilities_title.text = "Villa Booking"
                app.util.logScreenView(firebaseAnalytics, "villa_booking_rules_review")
                fragmentManager.popBackStack()
                // The transaction is cancelled after the pop is queued, using the current
                // transactionRef.
                cancelTransaction()
                return
            }
            is VillaPaymentFragment -> {
                return // prevent user from using device back button on this page
            }
            is VillaPaymentMethodFragment -> {
                txt_facilities_title.text = getString(R.string.confirm_payment)
                app.util.logScreenView(firebaseAnalytics, "villa_booking_confirm_payment")
                fragmentManager.popBackStack()
                return
            }
            is VoucherSelectionFragment -> {
                app.util.logScreenView(firebaseAnalytics, "villa_booking_confirm_payment")

                // Sends the apply_voucher broadcast locally, then restores the counter and header
                // that the voucher screen hid.
                val i = Intent("apply_voucher")
                LocalBroadcastManager.getInstance(this).sendBroadcast(i)

                rlt_time_left.visibility = View.VISIBLE

                showBookingHeader()
                fragmentManager.popBackStack()
                return
            }
            is VillaFillInformationFragment -> {
                cancelBookingSession()
                txt_facilities_title.text = "Villa Booking"
                view_villa_header.visibility = View.VISIBLE
                app.util.logScreenView(firebaseAnalytics, "villa_booking_date_selection")
                fragmentManager.popBackStack()
                return
            }
            is VillaGuestVerifyOTPFragment -> {
                txt_facilities_title.text = "Fill Information"
                // The guest_verify broadcast is sent at most once per setting of
                // guestVerifyPending.
                if (guestVerifyPending) {
                    guestVerifyPending = false
                    val i = Intent("guest_verify")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i)
                }
                rlt_time_left.visibility = View.VISIBLE
                fragmentManager.popBackStack()
                return
            }
            else -> {
                // Any other screen is simply popped. On an empty back stack the pop has nothing to
                // remove.
                fragmentManager.popBackStack()
                return
            }
        }

        // Clears the task so back from the home screen cannot reopen this flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops both countdowns and the clock loop so that no callback touches this activity's
        // views after it is destroyed.
        cancelTimers()
        stopClock()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
