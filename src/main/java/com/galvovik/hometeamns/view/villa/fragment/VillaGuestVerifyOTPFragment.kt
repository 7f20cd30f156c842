/*
 * Runs a six-box one-time-code screen inside a VillaActivity: it asks the backend to send a code
 * by email or by mobile, shows a countdown until the code expires and unlocks a resend link.
 * newInstance stores the channel type and target in the arguments, onCreate reads them back, and
 * onCreateView reshapes the activity header, wires the boxes, starts the countdown and fires the
 * matching request. Each request restarts the countdown and keeps the returned otp_id in otpId.
 * The countdown state is a single Runnable posted on a main-thread Handler, so startCountdown and
 * stopCountdown must pair up. PostVerifyOTPApi1 handles the verify response by stopping the
 * countdown, flagging the activity and leaving the screen.
 */
package com.galvovik.hometeamns.view.villa.fragment

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.biometric.OtpAdvanceWatcher
import app.biometric.OtpBackspaceListener
import app.network.ApiClient
import app.util.formatIso
import app.util.formatIsoLocal
import app.util.parseIsoDate
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.CustomTextField
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.villa.VillaActivity
import java.time.LocalDateTime
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject
import unnamed.VillaOtpClickListener

/**
 * Bundle keys shared by newInstance and onCreate; both sides must use the same constants.
 */
private const val TYPE_PARAM = "TYPE_PARAM"
private const val VERIFY_DATA_PARAM = "VERIFY_DATA_PARAM"
class VillaGuestVerifyOTPFragment : Fragment() {

    /**
     * A value equal to "email" selects the email channel; anything else, null included, falls
     * through to the mobile branch in onCreateView.
     */
    @JvmField var verifyType: String? = null
    /**
     * Email address or local mobile number; it is shown to the user and sent as the request body
     * value.
     */
    var verifyData: String? = null
    /**
     * Filled from data.otp_id after a successful request; optInt yields 0 when the key is absent,
     * so 0 also means no code id yet.
     */
    @JvmField var otpId = 0
    /**
     * Set true only by enableResend and reset to false on creation and after each successful
     * request; the tick loop checks it so the resend colour is applied once.
     */
    @JvmField var resendEnabled = false
    private val expiryMinutes = 5
    private val resendIntervalMinutes = 2
    /**
     * The one pending tick; it is kept so stopCountdown can remove it from the handler.
     */
    private var countdownTask: Runnable? = null
    /**
     * Main-looper handler, so every tick runs on the UI thread and may touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Greys the resend link, cancels any earlier tick, then schedules a self-repeating one-second
     * tick that redraws the remaining time against two deadlines taken from one start instant.
     */
    @SuppressLint("SetTextI18n")
    private fun startCountdown() {
        view?.findViewById<TextView>(R.id.txt_resend)?.setTextColor(this.requireContext().getColor(R.color.colorLightGrey))

        // startCountdown runs from onCreateView and again from requestEmailOtp or
        // requestMobileOtp; without this removal two runnables would each reschedule themselves
        // and tick in parallel.
        stopCountdown()

        // One captured instant feeds both deadlines, so the resend point is always exactly two
        // minutes after start and expiry five minutes after.
        val currentTime: String = formatIsoLocal(LocalDateTime.now())
        val expiryTime = Calendar.getInstance().apply {
            timeInMillis = parseIsoDate(currentTime).time
            add(Calendar.MINUTE, expiryMinutes)
        }
        val resendTime = Calendar.getInstance().apply {
            timeInMillis = parseIsoDate(currentTime).time
            add(Calendar.MINUTE, resendIntervalMinutes)
        }
        // Each tick recomputes the remaining time from the clock instead of decrementing a
        // counter, so late handler callbacks do not make the display drift.
        countdownTask = object : Runnable {
            override fun run() {
                val currentTime: String = formatIsoLocal(LocalDateTime.now())
                val expiryCountDownDate = parseIsoDate(formatIso(expiryTime.time))
                val nowCountDownDate = parseIsoDate(currentTime)
                val resendCountDownDate = parseIsoDate(formatIso(resendTime.time))
                // Remaining milliseconds until each deadline; they turn zero or negative once the
                // deadline passes.
                val expiryDateMilliSeconds = expiryCountDownDate.time - nowCountDownDate.time
                val resendDateMilliSeconds = resendCountDownDate.time - nowCountDownDate.time

                // Example: 247000 ms left gives seconds 247, minute 4, hour 0, second 7, which
                // renders " 00:04:07".
                if (expiryDateMilliSeconds > 0) {
                    val seconds = expiryDateMilliSeconds / 1000

                    val minute = (seconds / 60) % 60
                    // With a five-minute expiry this is always 0.
                    val hour = (seconds / (60 * 60)) % 60

                    val second = seconds % 60
                    var minuteStr = minute.toString()
                    var hourStr = hour.toString()
                    var secondStr = second.toString()
                    // Pads each part to two digits, so 7 becomes "07".
                    if (minuteStr.length == 1) {
                        minuteStr = "0$minute"
                    }
                    if (hourStr.length == 1) {
                        hourStr = "0$hour"
                    }
                    if (secondStr.length == 1) {
                        secondStr = "0$second"
                    }

                    //expiry
                    view?.findViewById<TextView>(R.id.txt_expires_in)?.text =
                        getString(R.string.code_expiry)
                    view?.findViewById<TextView>(R.id.txt_otp_expiry_time)?.text =
                        " $hourStr:$minuteStr:$secondStr"

                } else {
                    // On expiry the loop ends here: the tick is removed, the expired message
                    // replaces the timer, resend is unlocked and the return skips rescheduling.
                    stopCountdown()
                    view?.findViewById<TextView>(R.id.txt_expires_in)?.text =
                        getString(R.string.otp_expired)
                    view?.findViewById<TextView>(R.id.txt_otp_expiry_time)?.text =
                        ""
                    enableResend()
                    return
                }

                // Resend opens after two minutes, with about three minutes still shown; the flag
                // keeps this from repeating on every later tick.
                if (resendDateMilliSeconds <= 0 && !resendEnabled) {
                    enableResend()
                }
                // Reschedules the same runnable, keeping the loop alive until expiry or
                // stopCountdown.
                handler.postDelayed(this, 1000)
            }
        }

        // The first tick runs one second after start, not immediately.
        handler.postDelayed(countdownTask!!, 1000)
    }

    /**
     * Counterpart to the grey colour set in startCountdown; requireContext throws if the fragment
     * is no longer attached, which is why ticks are stopped in onDestroyView.
     */
    private fun enableResend() {
        resendEnabled = true
        val colorValue = this.requireContext().getColor(R.color.colorPrimary)
        view?.findViewById<TextView>(R.id.txt_resend)?.setTextColor(colorValue)
    }

    /**
     * Reads the values stored by newInstance; without arguments both stay null and the mobile
     * branch is taken later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            verifyType = it.getString(TYPE_PARAM)
            verifyData = it.getString(VERIFY_DATA_PARAM)
        }
    }

    /**
     * Requires the host activity to be a VillaActivity, since each cast here fails otherwise.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val rootView = inflater.inflate(R.layout.fragment_villa_guest_verify_otp, container, false)
        // Rename
        (activity as VillaActivity).findViewById<TextView>(R.id.txt_facilities_title).text = "Verification"
        // hide the time left
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).visibility = View.GONE
        // hide the share
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_share).visibility = View.GONE
        // hide the villa header
        (activity as VillaActivity).findViewById<View>(R.id.view_villa_header).visibility = View.GONE
        // show the back button
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.VISIBLE

        // OTP
        rootView.findViewById<TextView>(R.id.txt_resend).paintFlags =
            rootView.findViewById<TextView>(R.id.txt_resend).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The resend area and the next button share one listener type, told apart by the numbers 0
        // and 1 and given this fragment.
        rootView.findViewById<RelativeLayout>(R.id.rlt_new_otp_resend)
            .setOnClickListener(VillaOtpClickListener(0, this))
        rootView.findViewById<Button>(R.id.btn_guest_verify_otp_next)
            .setOnClickListener(VillaOtpClickListener(1, this))

        // getEdText may return null; the watchers and key listeners below are attached only when
        // all six boxes are present.
        val ed_new_otp_1 =
            rootView.findViewById<CustomTextField>(R.id.ed_new_otp_1).getEdText()
        val ed_new_otp_2 =
            rootView.findViewById<CustomTextField>(R.id.ed_new_otp_2).getEdText()
        val ed_new_otp_3 =
            rootView.findViewById<CustomTextField>(R.id.ed_new_otp_3).getEdText()
        val ed_new_otp_4 =
            rootView.findViewById<CustomTextField>(R.id.ed_new_otp_4).getEdText()
        val ed_new_otp_5 =
            rootView.findViewById<CustomTextField>(R.id.ed_new_otp_5).getEdText()
        val ed_new_otp_6 =
            rootView.findViewById<CustomTextField>(R.id.ed_new_otp_6).getEdText()
        if (ed_new_otp_1 != null && ed_new_otp_2 != null && ed_new_otp_3 != null && ed_new_otp_4 != null && ed_new_otp_5 != null && ed_new_otp_6 != null) {
            // Each watcher receives the next button, the box it watches, then all six boxes in
            // order, so every box sees the whole code.
            ed_new_otp_1.addTextChangedListener(
                OtpAdvanceWatcher(
                    rootView.findViewById(R.id.btn_guest_verify_otp_next),
                    ed_new_otp_1,
                    ed_new_otp_1,
                    ed_new_otp_2,
                    ed_new_otp_3,
                    ed_new_otp_4,
                    ed_new_otp_5,
                    ed_new_otp_6
                )
            )
            ed_new_otp_2.addTextChangedListener(
                OtpAdvanceWatcher(
                    rootView.findViewById(R.id.btn_guest_verify_otp_next),
                    ed_new_otp_2,
                    ed_new_otp_1,
                    ed_new_otp_2,
                    ed_new_otp_3,
                    ed_new_otp_4,
                    ed_new_otp_5,
                    ed_new_otp_6
                )
            )
            ed_new_otp_3.addTextChangedListener(
                OtpAdvanceWatcher(
                    rootView.findViewById(R.id.btn_guest_verify_otp_next),
                    ed_new_otp_3,
                    ed_new_otp_1,
                    ed_new_otp_2,
                    ed_new_otp_3,
                    ed_new_otp_4,
                    ed_new_otp_5,
                    ed_new_otp_6
                )
            )
            ed_new_otp_4.addTextChangedListener(
                OtpAdvanceWatcher(
                    rootView.findViewById(R.id.btn_guest_verify_otp_next),
                    ed_new_otp_4,
                    ed_new_otp_1,
                    ed_new_otp_2,
                    ed_new_otp_3,
                    ed_new_otp_4,
                    ed_new_otp_5,
                    ed_new_otp_6
                )
            )
            ed_new_otp_5.addTextChangedListener(
                OtpAdvanceWatcher(
                    rootView.findViewById(R.id.btn_guest_verify_otp_next),
                    ed_new_otp_5,
                    ed_new_otp_1,
                    ed_new_otp_2,
                    ed_new_otp_3,
                    ed_new_otp_4,
                    ed_new_otp_5,
                    ed_new_otp_6
                )
            )
            ed_new_otp_6.addTextChangedListener(
                OtpAdvanceWatcher(
                    rootView.findViewById(R.id.btn_guest_verify_otp_next),
                    ed_new_otp_6,
                    ed_new_otp_1,
                    ed_new_otp_2,
                    ed_new_otp_3,
                    ed_new_otp_4,
                    ed_new_otp_5,
                    ed_new_otp_6
                )
            )
            // Each backspace listener gets its own box and the one before it; the first box has no
            // predecessor, hence null.
            ed_new_otp_1.setOnKeyListener(OtpBackspaceListener(ed_new_otp_1, null))
            ed_new_otp_2.setOnKeyListener(OtpBackspaceListener(ed_new_otp_2, ed_new_otp_1))
            ed_new_otp_3.setOnKeyListener(OtpBackspaceListener(ed_new_otp_3, ed_new_otp_2))
            ed_new_otp_4.setOnKeyListener(OtpBackspaceListener(ed_new_otp_4, ed_new_otp_3))
            ed_new_otp_5.setOnKeyListener(OtpBackspaceListener(ed_new_otp_5, ed_new_otp_4))
            ed_new_otp_6.setOnKeyListener(OtpBackspaceListener(ed_new_otp_6, ed_new_otp_5))
        }

        // This countdown is restarted at once by the request call below, so the visible deadline
        // is set at request time.
        startCountdown()
        resendEnabled = false
        // email OTP
        if(verifyType.equals("email")) {
            rootView.findViewById<TextView>(R.id.txt_new_otp_phone).text = "We have sent the code to " + verifyData
            requestEmailOtp()
        }
        // mobile OTP
        else{
            // The shown +65 prefix matches the country_code "65" sent by requestMobileOtp.
            rootView.findViewById<TextView>(R.id.txt_new_otp_phone).text = "We have sent the code to +65 " + verifyData
            requestMobileOtp()
        }
        return rootView
    }

    /**
     * Stops the tick loop so it cannot reach a destroyed view or a detached context.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopCountdown()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Only removes the pending callback; countdownTask keeps its reference, and a later
     * startCountdown replaces it.
     */
    private fun stopCountdown() {
        countdownTask?.let {
            handler.removeCallbacks(it)
        }
    }

    companion object {

        /**
         * Puts both values into the arguments Bundle so onCreate can read them back.
         */
        @JvmStatic
        fun newInstance(verifyType: String, verifyData: String) =
            VillaGuestVerifyOTPFragment().apply {
                arguments = Bundle().apply {
                    putString(TYPE_PARAM, verifyType)
                    putString(VERIFY_DATA_PARAM, verifyData)
                }
            }
    }

    /**
     * Restarts the countdown first so it covers the new code, then posts the address with request
     * type "19"; only a "success" result is handled, other results are ignored here.
     */
    fun requestEmailOtp() {
        startCountdown()
        val apiClient =
            ApiClient(activity)
        val json = hashMapOf(
            "email" to verifyData.toString(),
            "request_type_id" to "19"
        )
        apiClient.post(
            null,
            "/otp/request_email",
            true,
            json,
            false,
            false
        ) { result, response, _ ->
            when (result) {
                "success" -> {
                    // A success with no body changes nothing.
                    if (response != null) {
                        try {
                            //All fine
                            val jsonObject = JSONObject(response)
                            // A missing is_success reads as false and shows response_message,
                            // which optString turns into an empty string if absent.
                            val isSuccess = jsonObject.optBoolean("is_success")
                            val message = jsonObject.optString("response_message")
                            if (isSuccess) {
                                // getJSONObject throws when "data" is missing; the catch below
                                // then shows the general error message.
                                val userData =
                                    jsonObject.getJSONObject("data")
                                otpId = userData.optInt("otp_id")
                                // A new code has just been issued, so resend is locked again; the
                                // grey colour was already set by startCountdown.
                                resendEnabled = false
                            } else {
                                showDismissableAlert(
                                    activity,
                                    "",
                                    message
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showDismissableAlert(
                                activity,
                                "",
                                getString(R.string.general_api_error_message)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as requestEmailOtp but posts the country code, number and request type "18" to the
     * mobile endpoint.
     */
    fun requestMobileOtp() {
        startCountdown()
        val apiClient =
            ApiClient(activity)
        val json = hashMapOf(
            "country_code" to "65",
            "mobile" to verifyData.toString(),
            "request_type_id" to  "18"
        )
        apiClient.post(
            null,
            "/otp/request_mobile",
            true,
            json,
            false,
            false
        ) { result, response, _ ->
            when (result) {
                "success" -> {
                    // A success with no body changes nothing.
                    if (response != null) {
                        try {
                            //All fine
                            val jsonObject = JSONObject(response)
                            val isSuccess = jsonObject.optBoolean("is_success")
                            val message = jsonObject.optString("response_message")
                            if (isSuccess) {
                                val userData =
                                    jsonObject.getJSONObject("data")
                                otpId = userData.optInt("otp_id")
                                resendEnabled = false
                            } else {
                                showDismissableAlert(
                                    activity,
                                    "",
                                    message
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showDismissableAlert(
                                activity,
                                "",
                                getString(R.string.general_api_error_message)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Verify-response callback with the request callback shape; the VolleyError argument is
     * ignored and only the "success" event is acted on.
     */
    class PostVerifyOTPApi1(val fragment: VillaGuestVerifyOTPFragment): (String, String?, VolleyError?) -> Unit {
        override fun invoke(event: String, data: String?, error: VolleyError?) {
            // PASS OTP
            when (event) {
                "success" -> {
                    // A success with no body changes nothing.
                    if (data != null) {
                        try {
                            //All fine
                            val jsonObject = JSONObject(data)
                            val isSuccess = jsonObject.optBoolean("is_success")
                            val message = jsonObject.optString("response_message")

                            if(isSuccess) {
                                // Stops the ticks before leaving, then marks the activity's
                                // guestVerifyPending and navigates back; a false is_success
                                // instead shows the server message.
                                fragment.stopCountdown()
                                (fragment.activity as VillaActivity).guestVerifyPending = true
                                fragment.requireActivity().onBackPressed()
                            }
                            else { showDismissableAlert(fragment.activity, "", message) }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // Malformed JSON falls back to the general error alert.
                            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }
    }
}
