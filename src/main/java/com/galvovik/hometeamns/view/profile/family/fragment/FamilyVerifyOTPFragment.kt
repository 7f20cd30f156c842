/*
 * Drives the family-membership OTP step: it shows the target mobile number, wires six
 * single-character fields, the verify button, the resend row and the back row to their listeners,
 * and requests a code as soon as the view is built. `startResendTimer` takes one timestamp and
 * derives the resend and expiry deadlines from it. It hands them to an `OtpCountdownTask` that
 * first runs after one second on the main-thread handler, and it shares that handler and task with
 * the hosting activity. The `/otp/request` response fills `otpId` and clears `resendRequested`,
 * state that the listeners holding this fragment can read. `onDestroyView` removes the pending
 * task so it cannot run against a dead view.
 */
package com.galvovik.hometeamns.view.profile.family.fragment

import app.network.ApiClient
import app.util.formatIsoLocal
import app.util.logScreenView
import app.util.parseIsoDate
import app.family.member.FamilyOtpBackListener
import app.family.member.OtpCountdownTask
import app.biometric.OtpBackspaceGuardListener
import app.biometric.OtpEnableWatcher
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity
import java.time.LocalDateTime
import java.util.Calendar
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject
import unnamed.OtpVerifyClickListener

class FamilyVerifyOTPFragment : Fragment() {
    var mobileNumber : String? = ""
    var memberType : String? = ""
    /**
     * Holds the task most recently posted by `startResendTimer`, so that `cancelResendTimer` can
     * remove exactly that task. It stays null until the first view is created.
     */
    var resendRunnable: Runnable? = null
    /**
     * Bound to the main looper, so posted tasks run on the UI thread and may touch views directly.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Minutes after the request timestamp that `startResendTimer` adds to build the expiry
     * deadline.
     */
    val expiryMinutes = 2
    /**
     * Minutes after the same timestamp that `startResendTimer` adds to build the resend deadline.
     */
    val resendDelayMinutes = 5
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set from `data.otp_id` of a successful `/otp/request` response, and left at 0 until then.
     */
    var otpId : Int = 0
    /**
     * Set to true by `enableResend` and back to false when a new code is issued successfully.
     */
    var resendRequested = false
    companion object {
        const val defaultValue = 0

        // Makes the resend label active once the countdown allows a new code
        @JvmStatic
        fun enableResend(fragment: FamilyVerifyOTPFragment, view: View) {
            // Flipping the flag and recolouring the label together keeps the state and the label's
            // look in step, and `startResendTimer` reverses both.
            fragment.resendRequested = true
            val color = fragment.requireContext().getColor(R.color.colorPrimary)
            view.findViewById<TextView>(R.id.txt_resend_code).setTextColor(color)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, both fields keep their "" defaults. A missing key makes `getString`
        // return null instead.
        arguments?.let {
            mobileNumber = it.getString("MOBILE_NUM_PARAM")
            memberType = it.getString("MEMBER_TYPE_PARAM")
        }
        firebaseAnalytics = Firebase.analytics
    } // onCreate

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_family_verify_otp, container, false)
        val txtPhoneNumber : TextView = view.findViewById(R.id.txt_phone_number)
        // The "+65" prefix matches the `country_code` value that `startResendTimer` sends with the
        // request.
        txtPhoneNumber.text = "+65 $mobileNumber"
        val btnVerifyOTPNext : Button = view.findViewById(R.id.btn_verify_next)

        // Each of the six fields gets its own `OtpEnableWatcher`, built with the verify button,
        // the field itself and all six fields in order, so typing in any box is seen by a watcher.
        run {
            val edOtpValid = view.findViewById<EditText>(R.id.ed_enterPw_otp_1)
            val curInputInvalid = view.findViewById<EditText>(R.id.ed_enterPw_otp_1)

            edOtpValid.addTextChangedListener(
                OtpEnableWatcher(
                    btnVerifyOTPNext,
                    curInputInvalid,
                    view.findViewById(R.id.ed_enterPw_otp_1),
                    view.findViewById(R.id.ed_enterPw_otp_2),
                    view.findViewById(R.id.ed_enterPw_otp_3),
                    view.findViewById(R.id.ed_enterPw_otp_4),
                    view.findViewById(R.id.ed_enterPw_otp_5),
                    view.findViewById(R.id.ed_enterPw_otp_6)
                )
            )
        }
        run {
            val edOtpValid = view.findViewById<EditText>(R.id.ed_enterPw_otp_2)
            val curInputInvalid = view.findViewById<EditText>(R.id.ed_enterPw_otp_2)

            edOtpValid.addTextChangedListener(
                OtpEnableWatcher(
                    btnVerifyOTPNext,
                    curInputInvalid,
                    view.findViewById(R.id.ed_enterPw_otp_1),
                    view.findViewById(R.id.ed_enterPw_otp_2),
                    view.findViewById(R.id.ed_enterPw_otp_3),
                    view.findViewById(R.id.ed_enterPw_otp_4),
                    view.findViewById(R.id.ed_enterPw_otp_5),
                    view.findViewById(R.id.ed_enterPw_otp_6)
                )
            )
        }
        run {
            val edOtpValid = view.findViewById<EditText>(R.id.ed_enterPw_otp_3)
            val curInputInvalid = view.findViewById<EditText>(R.id.ed_enterPw_otp_3)

            edOtpValid.addTextChangedListener(
                OtpEnableWatcher(
                    btnVerifyOTPNext,
                    curInputInvalid,
                    view.findViewById(R.id.ed_enterPw_otp_1),
                    view.findViewById(R.id.ed_enterPw_otp_2),
                    view.findViewById(R.id.ed_enterPw_otp_3),
                    view.findViewById(R.id.ed_enterPw_otp_4),
                    view.findViewById(R.id.ed_enterPw_otp_5),
                    view.findViewById(R.id.ed_enterPw_otp_6)
                )
            )
        }
        run {
            val edOtpValid = view.findViewById<EditText>(R.id.ed_enterPw_otp_4)
            val curInputInvalid = view.findViewById<EditText>(R.id.ed_enterPw_otp_4)

            edOtpValid.addTextChangedListener(
                OtpEnableWatcher(
                    btnVerifyOTPNext,
                    curInputInvalid,
                    view.findViewById(R.id.ed_enterPw_otp_1),
                    view.findViewById(R.id.ed_enterPw_otp_2),
                    view.findViewById(R.id.ed_enterPw_otp_3),
                    view.findViewById(R.id.ed_enterPw_otp_4),
                    view.findViewById(R.id.ed_enterPw_otp_5),
                    view.findViewById(R.id.ed_enterPw_otp_6)
                )
            )
        }
        run {
            val edOtpValid = view.findViewById<EditText>(R.id.ed_enterPw_otp_5)
            val curInputInvalid = view.findViewById<EditText>(R.id.ed_enterPw_otp_5)

            edOtpValid.addTextChangedListener(
                OtpEnableWatcher(
                    btnVerifyOTPNext,
                    curInputInvalid,
                    view.findViewById(R.id.ed_enterPw_otp_1),
                    view.findViewById(R.id.ed_enterPw_otp_2),
                    view.findViewById(R.id.ed_enterPw_otp_3),
                    view.findViewById(R.id.ed_enterPw_otp_4),
                    view.findViewById(R.id.ed_enterPw_otp_5),
                    view.findViewById(R.id.ed_enterPw_otp_6)
                )
            )
        }
        run {
            val edOtpValid = view.findViewById<EditText>(R.id.ed_enterPw_otp_6)
            val curInputInvalid = view.findViewById<EditText>(R.id.ed_enterPw_otp_6)

            edOtpValid.addTextChangedListener(
                OtpEnableWatcher(
                    btnVerifyOTPNext,
                    curInputInvalid,
                    view.findViewById(R.id.ed_enterPw_otp_1),
                    view.findViewById(R.id.ed_enterPw_otp_2),
                    view.findViewById(R.id.ed_enterPw_otp_3),
                    view.findViewById(R.id.ed_enterPw_otp_4),
                    view.findViewById(R.id.ed_enterPw_otp_5),
                    view.findViewById(R.id.ed_enterPw_otp_6)
                )
            )
        }

        // The first field's backspace guard is given null as its neighbour, while every later
        // field is paired with the field just before it.
        run {
            val inputCurr = view.findViewById<EditText>(R.id.ed_enterPw_otp_1)

            inputCurr.setOnKeyListener(
                OtpBackspaceGuardListener(
                    view.findViewById(R.id.ed_enterPw_otp_1),
                    null
                )
            )
        }

        run {
            val inputCurr = view.findViewById<EditText>(R.id.ed_enterPw_otp_2)

            inputCurr.setOnKeyListener(
                OtpBackspaceGuardListener(
                    view.findViewById(R.id.ed_enterPw_otp_2),
                    view.findViewById(R.id.ed_enterPw_otp_1)
                )
            )
        }

        run {
            val inputCurr = view.findViewById<EditText>(R.id.ed_enterPw_otp_3)

            inputCurr.setOnKeyListener(
                OtpBackspaceGuardListener(
                    view.findViewById(R.id.ed_enterPw_otp_3),
                    view.findViewById(R.id.ed_enterPw_otp_2)
                )
            )
        }

        run {
            val inputCurr = view.findViewById<EditText>(R.id.ed_enterPw_otp_4)

            inputCurr.setOnKeyListener(
                OtpBackspaceGuardListener(
                    view.findViewById(R.id.ed_enterPw_otp_4),
                    view.findViewById(R.id.ed_enterPw_otp_3)
                )
            )
        }

        run {
            val inputCurr = view.findViewById<EditText>(R.id.ed_enterPw_otp_5)

            inputCurr.setOnKeyListener(
                OtpBackspaceGuardListener(
                    view.findViewById(R.id.ed_enterPw_otp_5),
                    view.findViewById(R.id.ed_enterPw_otp_4)
                )
            )
        }

        run {
            val inputCurr = view.findViewById<EditText>(R.id.ed_enterPw_otp_6)

            inputCurr.setOnKeyListener(
                OtpBackspaceGuardListener(
                    view.findViewById(R.id.ed_enterPw_otp_6),
                    view.findViewById(R.id.ed_enterPw_otp_5)
                )
            )
        }
        // The verify button and the resend row share one listener type, told apart only by the
        // first argument: `defaultValue` (0) here and 1 for the resend row.
        view.findViewById<Button>(R.id.btn_verify_next).setOnClickListener(
            OtpVerifyClickListener(
                defaultValue,
                this,
                view
            )
        )
        view.findViewById<RelativeLayout>(R.id.rlt_resend).setOnClickListener(
            OtpVerifyClickListener(
                1,
                this,
                view
            )
        )
        // The back row gets its own listener, built from this fragment only.
        view.findViewById<RelativeLayout>(R.id.rlt_family_verify_back).setOnClickListener(
            FamilyOtpBackListener(this)
        )

        // Runs on every view creation, so each time the view is rebuilt a fresh countdown starts
        // and a new code is requested.
        startResendTimer(view)

        return view
    } // onCreateView
    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, the posted task could run after the view it holds has been destroyed.
        cancelResendTimer()
    } // onDestroyView

    override fun onDestroy() {
        super.onDestroy()
    } // onDestroy

    override fun onResume() {
        super.onResume()
        logScreenView(firebaseAnalytics, "my_account_dependent_verify_otp")
    } // onResume

    fun startResendTimer(view: View) {
        // 1. Set initial color
        val resendTextView = view.findViewById<TextView>(R.id.txt_resend_code)
        // Grey marks the resend label as inactive until `enableResend` recolours it.
        resendTextView.setTextColor(requireContext().getColor(R.color.colorLightGrey))
        // 2 Cancel any old timer

        cancelResendTimer()
        // 3. Calculate expiry

        val ref = Ref.ObjectRef<String>()
        // One formatted "now" is kept in a mutable holder so that both deadlines and the countdown
        // task all start from the same moment.
        ref.element = formatIsoLocal(LocalDateTime.now())

        // Example: if `ref.element` is 10:00:00, the resend deadline becomes 10:05:00 and the
        // expiry deadline 10:02:00.
        val resendCal = Calendar.getInstance().apply {
            timeInMillis = parseIsoDate(ref.element).time
            add(Calendar.MINUTE, resendDelayMinutes)
        }

        val expiryCal = Calendar.getInstance().apply {
            timeInMillis = parseIsoDate(ref.element).time
            add(Calendar.MINUTE, expiryMinutes)
        }

        // The task receives this fragment, the shared timestamp holder, both deadlines and the
        // root view.
        resendRunnable = OtpCountdownTask(this, ref, resendCal, expiryCal, view)

        // The first tick runs one second after posting. The cast on the next two lines throws
        // `ClassCastException` if the host is not `FamilyMembershipActivity`.
        handler.postDelayed(resendRunnable!!, 1000)
        (activity as FamilyMembershipActivity).handler = handler
        (activity as FamilyMembershipActivity).pendingRunnable = resendRunnable

        val apiClient = ApiClient(activity)

        val postParams = HashMap<String, String>()
        // The number is sent without the "+", next to the bare local number.
        postParams["country_code"] = "65"

        // On a nullable String, `toString()` yields "null" when `mobileNumber` is null.
        postParams["mobile_number"] = mobileNumber.toString()
        postParams["request_type_id"] = "1"

        apiClient.post(
            null,
            "/otp/request",
            true,
            postParams,
            false
        ) { result, response, error ->
            when (result) {
                "success" -> {
                    // Any result other than "success", and a null body, fall through without any
                    // message.
                    if (response != null) {
                        try {
                            val json = JSONObject(response)

                            //get the is_success field
                            val isSuccess = json.optBoolean("is_success")
                            //get the response_message field
                            val responseMessage = json.optString("response_message")

                            //
                            // handle the response
                            //
                            if (isSuccess) {
                                // `getJSONObject` throws when "data" is absent, which routes to
                                // the generic error alert below.
                                val data = json.getJSONObject("data")
                                otpId = data.optInt("otp_id")
                                resendRequested = false
                            } else {
                                // An empty title is passed, so only the server's
                                // `response_message` is shown.
                                showDismissableAlert(
                                    activity,
                                    "",
                                    responseMessage
                                )
                            }
                        } catch (e: JSONException) {
                            // Bad or incomplete JSON shows the app's general error string instead
                            // of any server text.
                            e.printStackTrace()
                            val responseMessage = getString(R.string.general_api_error_message)
                            showDismissableAlert(
                                activity,
                                "",
                                responseMessage
                            )
                        }
                    }
                }
            } //  when
        }
    } // startResendTimer

    fun cancelResendTimer() {
        // Does nothing before the first timer starts. It removes only pending posts of this
        // runnable, and the activity keeps its own reference to it.
        resendRunnable?.let { handler.removeCallbacks(it) }
    } // cancelResendTimer
}
