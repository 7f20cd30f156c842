/*
 * Runs the one-time-code step of affiliate registration. The user types a six-digit code into six
 * single-character fields, and the fragment sends it to the server and runs the expiry and resend
 * timers. Arguments from newInstance are read in onCreate. onCreateView starts the countdown, sets
 * up the per-field watchers and key listeners, and binds the cancel, verify and resend buttons. A
 * fromAction of "HAVE_RECORD" picks the endpoint and callback for verification and skips reading a
 * mobile number from the affiliate JSON. The countdown is a self-reposting Runnable on a
 * main-thread Handler that shares resendEnabled with the resend button.
 */
package app.registration.ui

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import app.biometric.OtpBackspaceGuardListener
import app.biometric.OtpEnableWatcher
import app.network.ApiClient
import app.util.formatIso
import app.util.formatIsoLocal
import app.util.logScreenView
import app.util.parseIsoDate
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.registration.fragment.GetAffiliateDataOtpCallback
import com.galvovik.hometeamns.view.registration.fragment.PostRequestOtpCallback
import com.galvovik.hometeamns.view.registration.fragment.PostVerifyOtpCallback
import kotlinx.android.synthetic.main.fragment_verify_affiliate.view.*
import java.time.LocalDateTime
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps the countdown and resend state for the view's lifetime. The handler and countdownTask
 * fields outlive a single tick, so pause, resume, cancel and resend all act on the same pending
 * task.
 */
class VerifyAffiliateFragment : Fragment() {

    /**
     * Raw JSON text. Only its affiliateViewData object and mobile-number field are read, and only
     * when fromAction is not "HAVE_RECORD".
     */
    private var affiliateData: String? = null;
    /**
     * Sent as uid or request_id with every verify and resend request. Because of toString(), a
     * null value goes out as the text "null".
     */
    var affiliateOtpUid: String? = null;
    private var fromAction: String? = null
    var email: String? = null
    /**
     * With 5 here and 2 for resendMinutes, resend becomes available three minutes before the code
     * is shown as expired.
     */
    private val expiryMinutes = 5;
    private val resendMinutes = 2;
    /**
     * Empty until parsed from affiliateData. It stays empty in the HAVE_RECORD path, which never
     * sends it, and also when parsing fails, in which case verification sends an empty
     * mobile_number.
     */
    private var mobileNumber: String = ""

    /**
     * False until the resend window opens or the code expires. The resend tap does nothing while
     * it is false.
     */
    var resendEnabled: Boolean = false
    /**
     * Bound to the main looper so the countdown runnable can update views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The latest countdown runnable. It is kept after stopCountdown so onResume can post it again.
     */
    private var countdownTask: Runnable? = null

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys match those written by newInstance.
        arguments?.let {
            it.getString("PAGE1_PARAMS")
            affiliateData = it.getString("AFFILIATE_PARAMS")
            affiliateOtpUid = it.getString("AFFILIATE_OTP_UID")
            fromAction = it.getString("FROM_ACTION_PARAMS")
            it.getString("MEMBER_ID_PARAMS")
            email = it.getString("EMAIL_PARAMS")
        }

        firebaseAnalytics = Firebase.analytics
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_verify_affiliate, container, false)

        // Runs before the mode check, so both paths get a fresh 5-minute expiry and 2-minute
        // resend window each time the view is created.
        startCountdown(view)

        // HAVE_RECORD blanks the phone number. Otherwise the number comes from affiliateData, and
        // affiliate mode is shown only if parsing succeeds.
        if (fromAction == "HAVE_RECORD") {
            view.txt_phone_number.text = ""
            showAffiliateMode(view)
        } else {
            if (affiliateData != null) {
                try {


                    //Parsing affiliateData as nested JSONObject
                    val jsonObject = JSONObject(affiliateData.toString())


                    val viewJson = jsonObject.getJSONObject("affiliateViewData")

                    // The field name inside affiliateViewData comes from a string resource, so the
                    // JSON and the resource must agree. A missing key throws JSONException, which
                    // leaves the number empty and affiliate mode unset.
                    mobileNumber = viewJson.getString(getString(R.string.mobile_num_field))
                    view.txt_phone_number.text = "+65 $mobileNumber"
                    showAffiliateMode(view)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


            }
        }

        // Each of the six fields gets an OtpEnableWatcher built from the verify button, the
        // watched field itself, then fields 1 through 6 in order. For example, field 3's watcher
        // receives otp_3, otp_1, otp_2, otp_3, otp_4, otp_5, otp_6.
        val verifyBtn = view.btn_verify_next
        val second =  view.ed_enterPw_otp_1
        val third =  view.ed_enterPw_otp_1
        val fourth =  view.ed_enterPw_otp_2
        val fifth =  view.ed_enterPw_otp_3
        val sixth =  view.ed_enterPw_otp_4
        val seventh =  view.ed_enterPw_otp_5
        val eighth =  view.ed_enterPw_otp_6

        view.ed_enterPw_otp_1.addTextChangedListener(
            OtpEnableWatcher(
                verifyBtn,
                second,
                third,
                fourth,
                fifth,
                sixth,
                seventh,
                eighth
            )
        )

        val second2 =  view.ed_enterPw_otp_2
        val third2 =  view.ed_enterPw_otp_1
        val fourth2 =  view.ed_enterPw_otp_2
        val fifth2 =  view.ed_enterPw_otp_3
        val sixth2 =  view.ed_enterPw_otp_4
        val seventh2 =  view.ed_enterPw_otp_5
        val eighth2 =  view.ed_enterPw_otp_6

        view.ed_enterPw_otp_2.addTextChangedListener(
            OtpEnableWatcher(
                verifyBtn,
                second2,
                third2,
                fourth2,
                fifth2,
                sixth2,
                seventh2,
                eighth2
            )
        )

        val second3 =  view.ed_enterPw_otp_3
        val third3 =  view.ed_enterPw_otp_1
        val fourth3 =  view.ed_enterPw_otp_2
        val fifth3 =  view.ed_enterPw_otp_3
        val sixth3 =  view.ed_enterPw_otp_4
        val seventh3 =  view.ed_enterPw_otp_5
        val eighth3 =  view.ed_enterPw_otp_6

        view.ed_enterPw_otp_3.addTextChangedListener(
            OtpEnableWatcher(
                verifyBtn,
                second3,
                third3,
                fourth3,
                fifth3,
                sixth3,
                seventh3,
                eighth3
            )
        )

        val second4 =  view.ed_enterPw_otp_4
        val third4 =  view.ed_enterPw_otp_1
        val fourth4 =  view.ed_enterPw_otp_2
        val fifth4 =  view.ed_enterPw_otp_3
        val sixth4 =  view.ed_enterPw_otp_4
        val seventh4 =  view.ed_enterPw_otp_5
        val eighth4 =  view.ed_enterPw_otp_6

        view.ed_enterPw_otp_4.addTextChangedListener(
            OtpEnableWatcher(
                verifyBtn,
                second4,
                third4,
                fourth4,
                fifth4,
                sixth4,
                seventh4,
                eighth4
            )
        )

        val second5 =  view.ed_enterPw_otp_5
        val third5 =  view.ed_enterPw_otp_1
        val fourth5 =  view.ed_enterPw_otp_2
        val fifth5 =  view.ed_enterPw_otp_3
        val sixth5 =  view.ed_enterPw_otp_4
        val seventh5 =  view.ed_enterPw_otp_5
        val eighth5 =  view.ed_enterPw_otp_6

        view.ed_enterPw_otp_5.addTextChangedListener(
            OtpEnableWatcher(
                verifyBtn,
                second5,
                third5,
                fourth5,
                fifth5,
                sixth5,
                seventh5,
                eighth5
            )
        )

        val second6 =  view.ed_enterPw_otp_6
        val third6 =  view.ed_enterPw_otp_1
        val fourth6 =  view.ed_enterPw_otp_2
        val fifth6 =  view.ed_enterPw_otp_3
        val sixth6 =  view.ed_enterPw_otp_4
        val seventh6 =  view.ed_enterPw_otp_5
        val eighth6 =  view.ed_enterPw_otp_6

        view.ed_enterPw_otp_6.addTextChangedListener(
            OtpEnableWatcher(
                verifyBtn,
                second6,
                third6,
                fourth6,
                fifth6,
                sixth6,
                seventh6,
                eighth6
            )
        )

        // Each field's backspace guard is paired with the field before it. Field 1 has no
        // predecessor, so it gets null.
        view.ed_enterPw_otp_1.setOnKeyListener(OtpBackspaceGuardListener(view.ed_enterPw_otp_1, null))

        view.ed_enterPw_otp_2.setOnKeyListener(OtpBackspaceGuardListener(view.ed_enterPw_otp_2, view.ed_enterPw_otp_1))

        view.ed_enterPw_otp_3.setOnKeyListener(OtpBackspaceGuardListener(view.ed_enterPw_otp_3, view.ed_enterPw_otp_2))

        view.ed_enterPw_otp_4.setOnKeyListener(OtpBackspaceGuardListener(view.ed_enterPw_otp_4, view.ed_enterPw_otp_3))

        view.ed_enterPw_otp_5.setOnKeyListener(OtpBackspaceGuardListener(view.ed_enterPw_otp_5, view.ed_enterPw_otp_4))

        view.ed_enterPw_otp_6.setOnKeyListener(OtpBackspaceGuardListener(view.ed_enterPw_otp_6, view.ed_enterPw_otp_5))





        // Stops the ticks first so the runnable no longer reposts against this fragment's views,
        // then returns to sign-up type selection with all arguments null.
        view.btn_verify_cancel.setOnClickListener {
            stopCountdown()
            this.requireActivity().supportFragmentManager.beginTransaction().apply {
                replace(R.id.fl_registration, SignUpTypeFragment.newInstance(null, null, null, null, null, null))
                commit()
            }
        }

        view.btn_verify_next.setOnClickListener {
            // Both branches join the six fields in order into one code, so 1,2,3,4,5,6 becomes
            // "123456". They differ only in endpoint, parameter names and callback.
            if (isRegistrationDataValid(view)) {
                if (fromAction == "HAVE_RECORD") {
                    val api = ApiClient(activity)
                    val params = HashMap<String, String?>()
                    val firstOtp = view.ed_enterPw_otp_1.text.toString()
                    val secondOtp = view.ed_enterPw_otp_2.text.toString()
                    val thirdOtp = view.ed_enterPw_otp_3.text.toString()
                    val fourthOtp = view.ed_enterPw_otp_4.text.toString()
                    val fifthOtp = view.ed_enterPw_otp_5.text.toString()
                    val sixthOtp = view.ed_enterPw_otp_6.text.toString()
                    val otp =
                            firstOtp + secondOtp + thirdOtp + fourthOtp + fifthOtp + sixthOtp

                    // This endpoint takes the uid under request_id and no mobile number. The
                    // callback also receives the typed code.
                    params["request_id"] = affiliateOtpUid.toString()
                    params["otp"] = otp

                    api.post(
                        null,
                        "/registration/get_affiliate_data_by_otp",
                        true,
                        params,
                        false,
                        true,
                        GetAffiliateDataOtpCallback(this, otp)
                    )
                } else {
                    val api = ApiClient(activity)
                    val params = HashMap<String, String?>()
                    val firstOtp = view.ed_enterPw_otp_1.text.toString()
                    val secondOtp = view.ed_enterPw_otp_2.text.toString()
                    val thirdOtp = view.ed_enterPw_otp_3.text.toString()
                    val fourthOtp = view.ed_enterPw_otp_4.text.toString()
                    val fifthOtp = view.ed_enterPw_otp_5.text.toString()
                    val sixthOtp = view.ed_enterPw_otp_6.text.toString()
                    val otp =
                            firstOtp + secondOtp + thirdOtp + fourthOtp + fifthOtp + sixthOtp

                    // This path also sends the parsed mobile number, which is empty if parsing
                    // failed.
                    params["uid"] = affiliateOtpUid.toString()
                    params["mobile_number"] = mobileNumber
                    params["otp"] = otp

                    api.post(
                        null,
                        "/registration/verify_affiliate_otp",
                        true,
                        params,
                        false,
                        true,
                        PostVerifyOtpCallback(this)
                    )
                }
            }
        }

        view.rlt_resend.setOnClickListener {
            // Clearing the flag and restarting the countdown turns the resend text grey and sets
            // new 5- and 2-minute windows. Further taps are ignored until the new resend deadline
            // passes.
            if (resendEnabled) {
                resendEnabled = false
                startCountdown(view)

                val api = ApiClient(activity)
                val params = HashMap<String, String?>()
                params["uid"] = affiliateOtpUid.toString()

                api.post(
                    null,
                    "/otp/resend_affiliate",
                    true,
                    params,
                    false,
                    true,
                    PostRequestOtpCallback(this)
                )
            }
        }

        return view
    }

    override fun onStart() {
        super.onStart()


    }

    override fun onResume() {
        super.onResume()
        logScreenView(firebaseAnalytics, "registration_affiliate_verify_otp")
        // Removing before posting keeps only one chain of the self-reposting task. Posting with no
        // delay refreshes the timer text at once instead of a second later.
        countdownTask?.let {
            handler.removeCallbacks(it)
            handler.post(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the ticks while the fragment is paused. onResume resumes the current task.
        stopCountdown()
    }

    // All six OTP fields must hold a non-blank digit
    private fun isRegistrationDataValid(view: View): Boolean {
        // Only emptiness after trimming is checked, so any non-space character passes. The first
        // empty field shows a toast and returns false, and nothing is sent.
        if (view.ed_enterPw_otp_1.text.trim().isEmpty() ||
            view.ed_enterPw_otp_2.text.trim().isEmpty() ||
            view.ed_enterPw_otp_3.text.trim().isEmpty() ||
            view.ed_enterPw_otp_4.text.trim().isEmpty() ||
            view.ed_enterPw_otp_5.text.trim().isEmpty() ||
            view.ed_enterPw_otp_6.text.trim().isEmpty()
        ) {
            showShortToast(requireContext(), "Please Enter Your Verify OTP")
            return false
        }
        return true
    }

    /**
     * Resets the resend text to grey, cancels any running task and fixes the expiry and resend
     * deadlines from the current time. The new runnable captures both deadlines, so a later call
     * replaces them along with the task.
     */
    @SuppressLint("SetTextI18n")
    @Suppress("DEPRECATION")
    @RequiresApi(Build.VERSION_CODES.O)
    private fun startCountdown(view: View) {

        view.txt_resend_code.setTextColor(requireContext().getColor(R.color.colorLightGrey))

        // Without this, a restart would leave the previous task reposting alongside the new one.
        stopCountdown()

        // The current time is turned into a string with formatIsoLocal and parsed back into a
        // Date, whose milliseconds seed both calendars.
        val currentDatamNow = LocalDateTime.now()
        val currentDateNow = currentDatamNow.formatIsoLocal()

        val expiryTime = Calendar.getInstance().apply {
            timeInMillis = currentDateNow.parseIsoDate().time
            add(Calendar.MINUTE, expiryMinutes)
        }

        val resendTime = Calendar.getInstance().apply {
            timeInMillis = currentDateNow.parseIsoDate().time
            add(Calendar.MINUTE, resendMinutes)
        }

        // The task posts itself again every second, so one call keeps ticking until expiry or
        // until its callbacks are removed.
        countdownTask = object : Runnable {
            override fun run() {

                val currentCalendar = LocalDateTime.now().formatIsoLocal()
                val expiryDate = expiryTime.time.formatIso().parseIsoDate()
                val currentDate = currentCalendar.parseIsoDate()
                val resendDate = resendTime.time.formatIso().parseIsoDate()

                // Both differences are milliseconds from now to a deadline. The deadlines and now
                // all pass through a string round trip before subtracting.
                val diffExpiry = expiryDate.time - currentDate.time
                val diffResend = resendDate.time - currentDate.time

                if (diffExpiry > 0L) {
                    // For example, a diffExpiry of 272500 gives 272500/60000 = 4 minutes and
                    // 272500/1000 % 60 = 32 seconds, shown as " 04:32". The % 60 on minutes only
                    // matters for windows of an hour or more.
                    val minutes = diffExpiry / (1000 * 60) % 60;
                    val seconds = diffExpiry / 1000 % 60;

                    var minutesText = minutes.toString()
                    var secondsText = seconds.toString()

                    // Zero-pads single digits, so 4 and 7 print as 04 and 07.
                    if (minutesText.length == 1) {
                        minutesText = "0$minutesText"
                    }
                    if (secondsText.length == 1) {
                        secondsText = "0$secondsText"
                    }

                    view.txt_code_expiry.text = getString(R.string.code_expiry)
                    view.txt_otp.text = " $minutesText:$secondsText"
                } else {
                    // Expiry ends the chain: callbacks are removed, and the return skips the
                    // repost below. Resend is enabled here even if its own deadline check never
                    // ran.
                    stopCountdown()
                    view.txt_code_expiry.text = getString(R.string.otp_expired)
                    view.txt_otp.text = ""

                    onResendEnabled(view)
                    return
                }

                // The resendEnabled check stops onResendEnabled from running on every tick once
                // the window is open. After a resend tap clears the flag, it waits for the new
                // deadline.
                if (diffResend <= 0L) {
                    if (!resendEnabled) {
                        onResendEnabled(view)
                    }
                }

                // Each tick compares wall-clock time against fixed deadlines, so late or paused
                // ticks do not make the shown time drift.
                handler.postDelayed(this, 1000L)
            }
        }

        // The first tick comes one second after this call, so the timer text is first written
        // then. The host must be a RegistrationActivity, or the casts throw ClassCastException; it
        // receives the handler and the current task.
        handler.postDelayed(countdownTask!!, 1000L)
        (activity as RegistrationActivity).handler = handler
        (activity as RegistrationActivity).backRunnable = countdownTask
    }

    private fun onResendEnabled(view: View) {
        // Once set, the flag stays until a resend tap clears it and restarts the countdown.
        resendEnabled = true
        view.txt_resend_code.setTextColor(requireContext().getColor(R.color.colorPrimary))
    }

    companion object {
        private const val defaultFlag = 0
        
        /**
         * Builds the fragment with its values stored as string arguments under the keys onCreate
         * reads. Any of them may be null.
         */
        @JvmStatic
        fun newInstance(
            page1Params: String?,
            affiliateParams: String?,
            affiliateOtpUid: String?,
            fromAction: String?,
            memberID: String?,
            email: String?
        ): VerifyAffiliateFragment {
            return VerifyAffiliateFragment().apply {
                arguments = Bundle().apply {
                    putString("PAGE1_PARAMS", page1Params)
                    putString("AFFILIATE_PARAMS", affiliateParams)
                }.also {
                    it.putString("AFFILIATE_OTP_UID", affiliateOtpUid)
                    it.putString("FROM_ACTION_PARAMS", fromAction)
                    it.putString("MEMBER_ID_PARAMS", null)
                    it.putString("EMAIL_PARAMS", email)
                }
            }
        }
    }

    /**
     * Removes only pending posts of the current task. countdownTask itself stays set, so onResume
     * can restart it and the activity keeps its reference.
     */
    fun stopCountdown() {
        countdownTask?.let { handler.removeCallbacks(it) }
    }

    @SuppressLint("SetTextI18n")
    private fun showAffiliateMode(view: View) {
        // These views are looked up in the activity's layout, not the fragment's, so they must
        // exist there. The method hides the registration title, back area and header, and shows
        // the cancel button with a submit label.
        requireActivity().findViewById<TextView>(R.id.txt_register_title).visibility = View.GONE
        view.btn_verify_cancel.visibility = View.VISIBLE
        view.btn_verify_next.text = getString(R.string.button_submit)
        requireActivity().findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.GONE
        requireActivity().findViewById<View>(R.id.view_registration_header).visibility = View.GONE
    }


}
