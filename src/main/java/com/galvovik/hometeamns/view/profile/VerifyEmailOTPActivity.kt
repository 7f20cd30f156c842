/*
 * Runs a six-digit OTP check for either an email address or a Singapore mobile number, chosen by
 * the "type" extra. On creation it sends the first OTP request, starts a one-second countdown on
 * the main looper, and wires the six digit fields, resend, cancel and submit. Each OTP request
 * restarts the countdown and stores the returned otp_id. Submit joins the digits, picks the verify
 * endpoint and body from the flow and the membership flag, and hands the response to
 * VerifyOtpApiCallback. That callback stops the countdown and leaves the screen on success.
 */
package com.galvovik.hometeamns.view.profile

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.BaseActivity
import app.biometric.OtpBackspaceGuardListener
import app.biometric.OtpEnableWatcher
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.formatIso
import app.util.formatIsoLocal
import app.util.logScreenView
import app.util.parseIsoDate
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import java.time.LocalDateTime
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

class VerifyEmailOTPActivity : BaseActivity() {

    /**
     * Set in onCreate from emailOtpMinutes or mobileOtpMinutes, and read by startCountdown to
     * place the expiry time.
     */
    private var otpExpiryMinutes: Int = 0
    /**
     * Set true by enableResend and set false only after an OTP request returns is_success, so the
     * resend tap works only in between.
     */
    @JvmField var resendEnabled: Boolean = false
    /**
     * Holds the numeric otp_id when isHtnsMember is true; otpIdText holds it as text otherwise.
     */
    @JvmField var otpId = 0
    /**
     * The runnable that is currently scheduled, kept so stopCountdown can remove it from
     * mainHandler.
     */
    private var countdownTask: Runnable? = null
    /**
     * Assigned only in the mobile branch of onCreate, so in the email flow the invoke calls on it
     * do nothing.
     */
    private var requestMobileOtp: (() -> Unit)? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Created on the first findViewCached call and keyed by view id.
     */
    private var viewCache: HashMap<Int, View>? = null
    var email: String = ""
    var mobile: String = ""
    val emailOtpMinutes = 5
    val mobileOtpMinutes = 5
    val resendWaitMinutes = 2
    var otpIdText = ""
    var verifyType = ""
    /**
     * Both request type ids are defaults that onCreate replaces when the matching extra is
     * present.
     */
    var emailRequestTypeId = "9"
    var mobileRequestTypeId = "7"
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Chooses numeric or text storage of otp_id and the mobile verify endpoint; the "isHTNSMember"
     * extra overwrites it later in onCreate.
     */
    var isHtnsMember: Boolean = true

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_email_otp)
        firebaseAnalytics = Firebase.analytics

        // A missing extra becomes the string "null" through toString, so any value other than
        // "email" takes the mobile branch.
        verifyType = (intent.getStringExtra("type") as String?).toString()

        if (verifyType == "email") {
            email = (intent.getStringExtra("email") as String?).toString()
            findViewCached<TextView>(R.id.txt_email).text = email
            findViewCached<TextView>(R.id.txt_title).text = getString(R.string.verify_otp_email)
            otpExpiryMinutes = emailOtpMinutes
            intent.getStringExtra("requestID")?.let { emailRequestTypeId = it }
            // The first email code is requested as soon as the screen opens, which also starts the
            // countdown.
            postRequestEmailOTP()
        } else {
            mobile = (intent.getStringExtra("mobile") as String?).toString()
            // The shown number gets the +65 prefix to match the country_code "65" sent in the
            // request.
            findViewCached<TextView>(R.id.txt_email).text = "+65 " + mobile
            findViewCached<TextView>(R.id.txt_title).text =
                getString(R.string.send_OTP_to_number)
            otpExpiryMinutes = mobileOtpMinutes
            intent.getStringExtra("requestMobileID")?.let { mobileRequestTypeId = it }
            // Kept as a field so the resend tap can run the same request with the same parameters.
            requestMobileOtp = {
            startCountdown()
            ApiClient(this).post(
                token = SharedPrefManager.getInstance(this).getAccessToken(),
                path = "/otp/request",
                isDialogShow = false,
                params = hashMapOf(
                    "country_code" to "65",
                    "mobile_number" to mobile,
                    "request_type_id" to mobileRequestTypeId
                )
            ) { resultType, response, error ->
                when (resultType) {
                    "success" -> {
                        // Only a "success" result with a body is handled; other result types and a
                        // null body show nothing.
                        if (response != null) {
                            try {
                                val jsonObject = JSONObject(response)
                                // optBoolean yields false when is_success is absent, which leads
                                // to the alert branch.
                                if (jsonObject.optBoolean("is_success")) {
                                    if (isHtnsMember) {
                                        // getJSONObject throws JSONException when "data" is
                                        // missing, which the catch turns into the general error
                                        // alert; optInt gives 0 when otp_id is absent.
                                        otpId =
                                            jsonObject.getJSONObject("data").optInt("otp_id")
                                    } else {
                                        otpIdText =
                                            jsonObject.getJSONObject("data").optString("otp_id")
                                    }
                                    // A failed response leaves resendEnabled as it was, even
                                    // though the countdown has already restarted.
                                    resendEnabled = false
                                } else {
                                    showDismissableAlert(
                                        this,
                                        "",
                                        jsonObject.optString("response_message")
                                    )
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
            requestMobileOtp?.invoke()
        }
        // Read after the OTP request has been started in the branch above.
        isHtnsMember = intent.getBooleanExtra("isHTNSMember", true)
        val getCode1 = findViewCached<EditText>(R.id.ed_enterPw_otp_1)
        val getCode2 = findViewCached<EditText>(R.id.ed_enterPw_otp_2)
        val getCode3 = findViewCached<EditText>(R.id.ed_enterPw_otp_3)
        val getCode4 = findViewCached<EditText>(R.id.ed_enterPw_otp_4)
        val getCode5 = findViewCached<EditText>(R.id.ed_enterPw_otp_5)
        val getCode6 = findViewCached<EditText>(R.id.ed_enterPw_otp_6)
        val submitButton = findViewCached<Button>(R.id.btn_verify_submit)

        // Each watcher gets its own field followed by all six fields in order.
        getCode1.addTextChangedListener(
            OtpEnableWatcher(
                submitButton,
                getCode1,
                getCode1,
                getCode2,
                getCode3,
                getCode4,
                getCode5,
                getCode6
            )
        )
        getCode2.addTextChangedListener(
            OtpEnableWatcher(
                submitButton,
                getCode2,
                getCode1,
                getCode2,
                getCode3,
                getCode4,
                getCode5,
                getCode6
            )
        )
        getCode3.addTextChangedListener(
            OtpEnableWatcher(
                submitButton,
                getCode3,
                getCode1,
                getCode2,
                getCode3,
                getCode4,
                getCode5,
                getCode6
            )
        )
        getCode4.addTextChangedListener(
            OtpEnableWatcher(
                submitButton,
                getCode4,
                getCode1,
                getCode2,
                getCode3,
                getCode4,
                getCode5,
                getCode6
            )
        )
        getCode5.addTextChangedListener(
            OtpEnableWatcher(
                submitButton,
                getCode5,
                getCode1,
                getCode2,
                getCode3,
                getCode4,
                getCode5,
                getCode6
            )
        )
        getCode6.addTextChangedListener(
            OtpEnableWatcher(
                submitButton,
                getCode6,
                getCode1,
                getCode2,
                getCode3,
                getCode4,
                getCode5,
                getCode6
            )
        )
        // Each field's key listener gets that field and the field before it; the first field has
        // no predecessor.
        getCode1.setOnKeyListener(OtpBackspaceGuardListener(getCode1, null))
        getCode2.setOnKeyListener(OtpBackspaceGuardListener(getCode2, getCode1))
        getCode3.setOnKeyListener(OtpBackspaceGuardListener(getCode3, getCode2))
        getCode4.setOnKeyListener(OtpBackspaceGuardListener(getCode4, getCode3))
        getCode5.setOnKeyListener(OtpBackspaceGuardListener(getCode5, getCode4))
        getCode6.setOnKeyListener(OtpBackspaceGuardListener(getCode6, getCode5))

        findViewCached<Button>(R.id.btn_verify_cancel).setOnClickListener {
            finish()
        }

        findViewCached<RelativeLayout>(R.id.rlt_resend).setOnClickListener {
            // Only the email flow ever sets email. In the mobile flow this tap requests a new mobile code.
            if (email.isNotEmpty()) {
                if (resendEnabled) {
                    postRequestEmailOTP()
                }
            } else if (resendEnabled) {
                requestMobileOtp?.invoke()
            }
        }
        findViewCached<Button>(R.id.btn_verify_submit).setOnClickListener {
            // Email always verifies at one endpoint; the mobile flow splits between members and
            // non-members.
            val url = if (verifyType == "email") {
                "/otp/verify_email"
            } else {
                if (isHtnsMember)
                    "/otp/verify"
                else
                    "/subscriber/verify_mobile_newmember"
            }
            // Trimmed digits are joined in field order, so "1","2","3","4","5","6" gives otp_code
            // "123456"; an empty field just shortens the code.
            val getCode1Text = getCode1.text.toString().trim()
            val getCode2Text = getCode2.text.toString().trim()
            val getCode3Text = getCode3.text.toString().trim()
            val getCode4Text = getCode4.text.toString().trim()
            val getCode5Text = getCode5.text.toString().trim()
            val getCode6Text = getCode6.text.toString().trim()
            val userId = this.userId
            val accessToken = SharedPrefManager.getInstance(this).getAccessToken()
            // The email body sends the otp_id stored for the member state, numeric or text.
            val bodyParams = if (verifyType == "email") {
                hashMapOf(
                    "otp_code" to "$getCode1Text$getCode2Text$getCode3Text$getCode4Text$getCode5Text$getCode6Text",
                    "otp_id" to if (isHtnsMember) otpId.toString() else otpIdText
                )
            } else {
                if (isHtnsMember)
                    // Member mobile verification sends the user id instead of an otp_id.
                    hashMapOf(
                        "otp_code" to "$getCode1Text$getCode2Text$getCode3Text$getCode4Text$getCode5Text$getCode6Text",
                        "user_id" to userId
                    )
                else
                    hashMapOf(
                        "mobile_number" to "$mobile",
                        "otp_code" to "$getCode1Text$getCode2Text$getCode3Text$getCode4Text$getCode5Text$getCode6Text",
                        "otp_id" to otpIdText,
                        "remarks" to "",
                        "user_email" to email
                    )
            }
            // Result handling lives in VerifyOtpApiCallback, which calls back into this activity's
            // stopCountdown.
            val verifyOtpApiCallback = VerifyOtpApiCallback(this)
            ApiClient(this).post(
                token = accessToken,
                path = url,
                isDialogShow = false,
                params = bodyParams,
                completionHandler = verifyOtpApiCallback
            )
        }
    }



    /**
     * Looks each id up once and caches the view. The cast to T is unchecked, so asking for the
     * wrong type fails only where the result is used.
     */
    private fun <T : View> findViewCached(id: Int): T {
        if (viewCache == null)
            viewCache = HashMap()

        return viewCache!!.getOrPut(id) {
            findViewById(id)
        } as T
    }

    @SuppressLint("SetTextI18n")
    private fun startCountdown() {
        findViewCached<TextView>(R.id.txt_resend_code).setTextColor(getColor(R.color.colorLightGrey))
        // Removing any earlier runnable first keeps a single ticker running when a resend restarts
        // the countdown.
        stopCountdown()

        // Both target times are built from the same instant; expiry is that instant plus
        // otpExpiryMinutes, and resend is that instant plus resendWaitMinutes.
        var currentTime = formatIsoLocal(LocalDateTime.now())
        val otpExpiryTime = Calendar.getInstance()
        otpExpiryTime.timeInMillis = parseIsoDate(currentTime).time
        otpExpiryTime.add(Calendar.MINUTE, otpExpiryMinutes)

        val resendAvailableTime = Calendar.getInstance()
        resendAvailableTime.timeInMillis = parseIsoDate(currentTime).time
        resendAvailableTime.add(Calendar.MINUTE, resendWaitMinutes)

        // Ticks every second, updating the expiry countdown and re-enabling resend when due.
        countdownTask = object : Runnable {
            override fun run() {
                currentTime = formatIsoLocal(LocalDateTime.now())
                val expiryDate = parseIsoDate(otpExpiryTime.time.formatIso())
                val now = parseIsoDate(currentTime)
                val resendDate = parseIsoDate(resendAvailableTime.time.formatIso())

                // Both differences are in milliseconds. One second after a 5-minute start, otpDiff
                // is 299000, giving 299 seconds.
                val otpDiff = expiryDate.time - now.time
                val resendDiff = resendDate.time - now.time

                if (otpDiff > 0) {
                    val totalSeconds = otpDiff / 1000
                    // For 299 seconds, minutes is 4 and seconds is 59, padded to " 04:59".
                    val minutes = (totalSeconds / 60) % 60
                    val seconds = totalSeconds % 60

                    var m = minutes.toString()
                    if (m.length == 1) m = "0$m"
                    var s = seconds.toString()
                    if (s.length == 1) s = "0$s"

                    findViewCached<TextView>(R.id.txt_code_expiry).text =
                        getString(R.string.code_expiry)
                    findViewCached<TextView>(R.id.txt_otp).text = " $m:$s"
                } else {
                    // On expiry the ticker stops for good and resend is enabled, whether or not
                    // the resend wait has passed.
                    stopCountdown()
                    findViewCached<TextView>(R.id.txt_code_expiry).text =
                        getString(R.string.otp_expired)
                    findViewCached<TextView>(R.id.txt_otp).text = ""
                    enableResend()
                    return
                }

                // With a 5-minute code and a 2-minute wait, resend turns on at about 03:00 left;
                // the flag check makes this happen once.
                if (resendDiff <= 0 && !resendEnabled) {
                    enableResend()
                }

                // The runnable reschedules itself, so it keeps running until expiry or
                // stopCountdown.
                mainHandler.postDelayed(this, 1000)
            }
        }

        // The first tick comes after one second, so the expiry text is unchanged until then.
        mainHandler.postDelayed(countdownTask!!, 1000)
    }

    /**
     * Public because VerifyOtpApiCallback calls it after a successful verify.
     */
    fun stopCountdown() {
        countdownTask?.let { mainHandler.removeCallbacks(it) }
    }

    /**
     * Only this method sets resendEnabled to true, together with the primary-colour label.
     */
    private fun enableResend() {
        resendEnabled = true
        findViewCached<TextView>(R.id.txt_resend_code).setTextColor(getColor(R.color.colorPrimary))
    }

    /**
     * Restarts the countdown before sending, so the timer runs even if the request fails.
     */
    fun postRequestEmailOTP() {
        startCountdown()

        ApiClient(this).post(
            token = SharedPrefManager.getInstance(this).getAccessToken(),
            path = "/otp/request_email",
            isDialogShow = false,
            params = hashMapOf(
                "email" to email,
                "request_type_id" to emailRequestTypeId
            )
        ) { resultType, response, error ->

            when (resultType) {
                "success" -> {
                    if (response != null) {
                        try {
                            val jsonObject = JSONObject(response)
                            if (jsonObject.optBoolean("is_success")) {
                                if (isHtnsMember) {
                                    otpId = jsonObject.getJSONObject("data").optInt("otp_id")
                                } else {
                                    otpIdText = jsonObject.getJSONObject("data").optString("otp_id")
                                }
                                resendEnabled = false
                            } else {
                                showDismissableAlert(
                                    this,
                                    "",
                                    jsonObject.optString("response_message")
                                )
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

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Removes the pending tick; without this the self-rescheduling runnable would keep updating
     * views of a destroyed activity until expiry.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopCountdown()
    }

    override fun onResume() {
        super.onResume()
        // Logs a different screen name for each flow, each time the screen resumes.
        if (verifyType == "email") {
            firebaseAnalytics.logScreenView("my_account_email_verify_otp")
        } else {
            firebaseAnalytics.logScreenView("my_account_phone_verify_otp")
        }
    }
}
