/*
 * The screen reads the four page strings and the extra argument in onCreate and takes the mobile
 * number from the guest form or from page 2. It sends a code as soon as its view is built and
 * starts a CountdownTicker on the main-thread handler for the expiry and resend clocks.
 * enableResend is the public hook that turns the resend link on. A verify sends the typed code
 * with the otp_id kept from the last request. On success it either makes the guest account or
 * replaces itself with ConfirmPaymentFragment. otpId, ticker and resendEnabled are shared between
 * the request, verify and timer paths.
 */
package com.galvovik.hometeamns.view.registration.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.network.ApiClient
import app.registration.ui.CommunicationFragment
import app.registration.ui.CountdownTicker
import app.registration.ui.FamilySocialFragment
import app.storage.SharedPrefManager
import app.util.formatIsoLocal
import app.util.parseIsoDate
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.registration.PaymentConfirmationActivity
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import org.json.JSONObject
import java.time.LocalDateTime
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * Registration step before payment: a one-time code is sent to the applicant's mobile number and
 * must be keyed in before the code expires (5 minutes); a new code can be asked for after 2 minutes.
 * A member applicant then goes on to ConfirmPaymentFragment with the four pages; for a guest
 * applicant (the fifth argument holds the guest form) the account is made and signed in.
 */
class VerifyPayFragment : Fragment() {
    /**
     * The page strings are the JSON of the earlier steps. They are passed on unchanged to the step
     * before or after; only page 2 is parsed here, for the mobile number.
     */
    var page1Params: String? = null
    var page2Params: String? = null
    var page3Params: String? = null
    var page4Params: String? = null
    /**
     * Treated as JSON only when it starts with "{" (see guestData); any other text, or null, means
     * a member sign-up.
     */
    var extraParams: String? = null
    /**
     * The handler is bound to the main looper, so the ticker runs on the UI thread, and
     * cancelResendTimer removes it from this same handler.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * False from each code request until enableResend sets it; until then a tap on the resend link
     * does nothing.
     */
    var resendEnabled = false
    private var ticker: CountdownTicker? = null
    /**
     * Stays 0 until /otp/request answers with an otp_id, so a verify sent before that answer
     * carries "0".
     */
    private var otpId = 0
    private var mobileNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            page1Params = it.getString("PAGE1_PARAMS")
            page2Params = it.getString("PAGE2_PARAMS")
            page3Params = it.getString("PAGE3_PARAMS")
            page4Params = it.getString("PAGE4_PARAMS")
            extraParams = it.getString("EXTRA_PARAMS")
        }
        // The guest form wins: if it exists but lacks the mobile field, optString gives "" rather
        // than null, so page 2 is not tried. Page 2's personalInfoViewData is read only when there
        // is no guest form, and with neither the number is "".
        mobileNumber = guestData()?.optString(getString(R.string.mobile_num_field))
            ?: page2Params?.let { JSONObject(it).optJSONObject("personalInfoViewData")
                ?.optString(getString(R.string.mobile_num_field)) } ?: ""
    }

    /** The guest form, when a guest account is being registered. */
    fun guestData(): JSONObject? = extraParams?.takeIf { it.startsWith("{") }
        ?.let { JSONObject(it).optJSONObject("guestViewData") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_verify_pay, container, false)
        // The +65 shown here matches the country_code "65" sent with every request.
        view.findViewById<TextView>(R.id.txt_otp_mobile).text = "+65 $mobileNumber"
        view.findViewById<TextView>(R.id.txt_resend_code).setOnClickListener {
            if (resendEnabled) requestOtp(view)
        }
        view.findViewById<Button>(R.id.btn_verify_otp).setOnClickListener {
            val otp = view.findViewById<EditText>(R.id.ed_otp).text.toString()
            // Only the length is checked; any six characters are sent to the server, which decides
            // whether the code is right.
            if (otp.length != 6) {
                showShortToast(requireContext(), "Please Enter Your Verify OTP")
            } else {
                verifyOtp(otp)
            }
        }
        // The header's back returns to the step before: Communication for a locked sign-up, else the family step.
        requireActivity().findViewById<View>(R.id.rlt_register_back).setOnClickListener {
            // The cast means this fragment must sit in a RegistrationActivity; isLocked picks
            // which step the back header rebuilds from the same four pages.
            val previous = if ((activity as RegistrationActivity).isLocked)
                CommunicationFragment.newInstance(page1Params, page2Params, page3Params, page4Params)
            else FamilySocialFragment.newInstance(page1Params, page2Params, page3Params, page4Params, null)
            // A plain replace with no back stack entry, so the earlier step is created again from
            // the page strings.
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fl_registration, previous).commit()
        }
        // A code is sent on every view creation, so a rebuilt view sends a new code and restarts
        // the clocks.
        requestOtp(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pending tick is removed so the ticker does not run against a view that is gone.
        cancelResendTimer()
    }

    private fun requestOtp(view: View) {
        // The order matters: the link is greyed out and the old ticker removed before the new one
        // is posted, so only one ticker is ever pending.
        resendEnabled = false
        view.findViewById<TextView>(R.id.txt_resend_code).setTextColor(requireContext().getColor(R.color.colorLightGrey))
        cancelResendTimer()
        // A mutable holder for the start time is handed to CountdownTicker, so the ticker and this
        // method share one reference.
        val now = Ref.ObjectRef<String>()
        now.element = formatIsoLocal(LocalDateTime.now())
        // Both deadlines come from the same start string: a start of 10:00:00 gives an expiry of
        // 10:05:00 and a resend time of 10:02:00, three minutes apart.
        val expiry = Calendar.getInstance().apply { time = parseIsoDate(now.element); add(Calendar.MINUTE, 5) }
        val resend = Calendar.getInstance().apply { time = parseIsoDate(now.element); add(Calendar.MINUTE, 2) }
        // The first tick runs one second after the request.
        ticker = CountdownTicker(this, now, expiry, resend, view).also { handler.postDelayed(it, 1000) }

        val params = hashMapOf("country_code" to "65", "mobile_number" to mobileNumber,
            "request_type_id" to REGISTRATION_OTP_TYPE)
        ApiClient(activity).post(null, "/otp/request", true, params, false, true) { result, response, _ ->
            if (result == "success" && response != null) {
                val json = JSONObject(response)
                // On success a missing data or otp_id leaves 0; a server refusal shows its
                // message, and a failed call shows nothing.
                if (json.optBoolean("is_success")) otpId = json.optJSONObject("data")?.optInt("otp_id") ?: 0
                else activity.showDismissableAlert("", json.optString("response_message"))
            }
        }
    }

    private fun verifyOtp(otp: String) {
        val params = hashMapOf("otp" to otp, "otp_id" to otpId.toString(), "request_type_id" to REGISTRATION_OTP_TYPE)
        // The isAdded check stops the callback from touching a fragment that has left its activity
        // while the call ran.
        ApiClient(activity).post(null, "/otp/verify", true, params, false, true) { result, response, _ ->
            if (result != "success" || response == null || !isAdded) return@post
            val json = JSONObject(response)
            if (!json.optBoolean("is_success")) {
                activity.showDismissableAlert("", json.optString("response_message"))
                return@post
            }
            // Once the code is accepted the countdown is stopped so it cannot enable resend
            // afterwards.
            cancelResendTimer()
            val guest = guestData()
            if (guest != null) {
                createGuestAccount(guest)
                return@post
            }
            // Only the four pages go on; extraParams is not passed to the payment step.
            val next = ConfirmPaymentFragment.newInstance(page1Params, page2Params, page3Params, page4Params)
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fl_registration, next).commit()
        }
    }

    /** A guest pays nothing: the verified guest's account is made at once and signed in. */
    private fun createGuestAccount(guest: JSONObject) {
        // The keys of the guest form come from string resources, and the phone number is the one
        // derived in onCreate, not read from the form again.
        val params = hashMapOf(
            "full_name" to guest.optString(getString(R.string.full_name_field)),
            "date_of_birth" to guest.optString(getString(R.string.dob_suggest_field)),
            "handphone" to mobileNumber, "country_code" to "65",
            "email" to guest.optString(getString(R.string.email_field)),
            "username" to guest.optString(getString(R.string.username_field)),
            "password" to guest.optString(getString(R.string.password_field)))
        ApiClient(activity).post(null, "/register/guest", true, params, false, true) { result, response, _ ->
            if (result != "success" || response == null || !isAdded) return@post
            val json = JSONObject(response)
            val data = json.optJSONObject("data")
            if (!json.optBoolean("is_success") || data == null) {
                activity.showDismissableAlert("", json.optString("response_message"))
                return@post
            }
            val prefs = SharedPrefManager.getInstance(requireContext())
            // Tokens are saved before the confirmation screen starts, because that screen expects
            // the new account to be signed in already.
            prefs.saveTokens(data.optString("access_token"), data.optString("refresh_token"))
            // The email extra is the one just sent in params, that is, the guest form's email
            // field.
            startActivity(Intent(requireContext(), PaymentConfirmationActivity::class.java)
                .putExtra("firebase_module", "guest_registration").putExtra("type", "guest")
                .putExtra("email", params["email"]))
        }
    }

    /**
     * Removes only the ticker's pending post; with no ticker yet, nothing happens.
     */
    fun cancelResendTimer() {
        ticker?.let { handler.removeCallbacks(it) }
    }

    fun enableResend(view: View) {
        resendEnabled = true
        view.findViewById<TextView>(R.id.txt_resend_code).setTextColor(requireContext().getColor(R.color.colorPrimary))
    }

    companion object {
        /**
         * The same request type, "2", is sent when asking for a code and when verifying it.
         */
        const val REGISTRATION_OTP_TYPE = "2"

        /** Java callers reach the factory as VerifyPayFragment.companion. */
        @JvmField
        val companion = this

        /**
         * extra is stored as its toString: a JSONObject becomes JSON text that guestData
         * recognises by its leading "{", and null stays null. For example, the plain string "x" is
         * treated as a member sign-up.
         */
        fun newInstance(param1: String?, param2: String?, param3: String?, param4: String?, extra: Any?) =
            VerifyPayFragment().apply {
                arguments = Bundle().apply {
                    putString("PAGE1_PARAMS", param1)
                    putString("PAGE2_PARAMS", param2)
                    putString("PAGE3_PARAMS", param3)
                    putString("PAGE4_PARAMS", param4)
                    putString("EXTRA_PARAMS", extra?.toString())
                }
            }
    }
}
