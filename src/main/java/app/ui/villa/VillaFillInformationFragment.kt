/*
 * Collects the guest's details for a villa booking. onCreate copies the booking arguments into
 * public fields and registers the verification receiver, which stays registered until onDestroy.
 * rootView is set in onCreateView and cleared in onDestroyView. The receiver and updateNextButton
 * both return early while it is null, so nothing touches a destroyed layout. updateNextButton
 * recomputes the Next button from the current fields. It runs once when the view is built and
 * again after each verification broadcast.
 */
package app.ui.villa

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.logScreenView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.CustomTextField
import com.galvovik.hometeamns.view.villa.VillaActivity
import com.galvovik.hometeamns.view.villa.fragment.EmailClickAction
import com.galvovik.hometeamns.view.villa.fragment.MobileClickAction
import com.galvovik.hometeamns.view.villa.fragment.NextButtonFirstAction
import com.galvovik.hometeamns.view.villa.fragment.NextButtonSecondAction
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * Guest details step of a villa booking made without logging in. The guest enters name, email,
 * mobile number and date of birth; email and mobile are each verified by OTP
 * (VillaGuestVerifyOTPFragment, chosen by verifyType). Next (GuestInfoSaveClickListener) saves the
 * guest and SaveGuestInfoCallback opens the terms step with the villa, dates and guest counts held
 * here.
 */
class VillaFillInformationFragment : Fragment() {

    /** "email" or "mobile": the field whose OTP screen was opened last. */
    @JvmField var verifyType: String? = null
    /**
     * These defaults survive only when there are no arguments. A key missing from present
     * arguments makes getString return null, hence the nullable types.
     */
    @JvmField var villaId: String? = ""
    @JvmField var startDate: String? = ""
    @JvmField var endDate: String? = ""
    /**
     * getInt yields 0 when the key is absent, so a missing count reads as zero guests.
     */
    @JvmField var adultNo = 0
    @JvmField var childNo = 0

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var rootView: View? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * VillaActivity sends "guest_verify" when it leaves a verified OTP screen; the field named by
     * verifyType is then marked verified.
     */
    private val guestVerifyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val view = rootView ?: return
            // Any verifyType other than "email", including null, marks the mobile field.
            val fieldId = if (verifyType == "email") R.id.ed_fill_information_email else R.id.ed_fill_information_mobile_no
            view.findViewById<CustomTextField>(fieldId).markVerified()
            // Marking a field verified may satisfy the last condition for Next, so the button is
            // re-evaluated here.
            updateNextButton(this@VillaFillInformationFragment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the field defaults above stay.
        arguments?.let {
            villaId = it.getString(VILLA_ID_PARAM)
            startDate = it.getString(START_DATE_PARAM)
            endDate = it.getString(END_DATE_PARAM)
            adultNo = it.getInt(ADULT_NO_PARAM)
            childNo = it.getInt(CHILD_NO_PARAM)
        }
        firebaseAnalytics = Firebase.analytics
        // Registered here rather than in onCreateView, so it stays active while the view is
        // destroyed and rebuilt. A broadcast arriving with no view is dropped by the rootView
        // check.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(guestVerifyReceiver, IntentFilter("guest_verify"))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_villa_fill_information, container, false)
        rootView = view

        // The host must be VillaActivity; any other host makes this cast throw.
        val villaActivity = activity as VillaActivity
        // The header views belong to the activity and are shared by the villa steps, so this step
        // sets them each time its view is built.
        villaActivity.findViewById<TextView>(R.id.txt_facilities_title).text = "Fill Information"
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_time_left).visibility = View.VISIBLE
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_share).visibility = View.GONE
        villaActivity.findViewById<View>(R.id.view_villa_header).visibility = View.GONE
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.VISIBLE

        view.findViewById<CustomTextField>(R.id.ed_fill_information_full_name).setListener(NextButtonFirstAction(this))
        view.findViewById<CustomTextField>(R.id.ed_fill_information_dob).setListener(NextButtonSecondAction(this))
        view.findViewById<CustomTextField>(R.id.ed_fill_information_email).setVerifyListener(EmailClickAction(this, view))
        view.findViewById<CustomTextField>(R.id.ed_fill_information_mobile_no).setVerifyListener(MobileClickAction(this, view))
        view.findViewById<Button>(R.id.btn_fill_information_next).setOnClickListener(GuestInfoSaveClickListener(this, view))

        // Sets the starting state from the fields as they are, before the user types anything.
        updateNextButton(this)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from an OTP screen logs the screen view again.
        firebaseAnalytics.logScreenView("villa_booking_fill_information")
        (activity as VillaActivity).hideBottomLayout()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in onCreate; the context is still available at this point.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(guestVerifyReceiver)
    }

    companion object {
        private const val VILLA_ID_PARAM = "VILLA_ID_PARAM"
        private const val START_DATE_PARAM = "VILLA_START_DATE_PARAM"
        private const val END_DATE_PARAM = "VILLA_END_DATE_PARAM"
        private const val ADULT_NO_PARAM = "VILLA_ADULT_NO_PARAM"
        private const val CHILD_NO_PARAM = "VILLA_CHILD_NO_PARAM"

        /**
         * Lets Java callers call VillaFillInformationFragment.newInstance directly, without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(villaId: String, startDate: String, endDate: String, adultNo: Int, childNo: Int) =
            VillaFillInformationFragment().apply {
                arguments = Bundle().apply {
                    putString(VILLA_ID_PARAM, villaId)
                    putString(START_DATE_PARAM, startDate)
                    putString(END_DATE_PARAM, endDate)
                    putInt(ADULT_NO_PARAM, adultNo)
                    putInt(CHILD_NO_PARAM, childNo)
                }
            }

        /**
         * Next is enabled once the name and date of birth are filled in and both email and mobile
         * are verified.
         */
        @JvmStatic
        fun updateNextButton(fragment: VillaFillInformationFragment) {
            // Does nothing when called before onCreateView or after onDestroyView.
            val view = fragment.rootView ?: return
            // A null EditText gives null text, which isNullOrBlank counts as empty. A name of only
            // spaces also counts as empty.
            val name = view.findViewById<CustomTextField>(R.id.ed_fill_information_full_name).getEdText()?.text
            val dob = view.findViewById<CustomTextField>(R.id.ed_fill_information_dob).getEdText()?.text
            // All four conditions must hold. For example, name "Ann", a date of birth and a
            // verified email, but an unverified mobile, leave Next disabled.
            view.findViewById<Button>(R.id.btn_fill_information_next).isEnabled =
                !name.isNullOrBlank() && !dob.isNullOrBlank() &&
                    view.findViewById<CustomTextField>(R.id.ed_fill_information_email).verified &&
                    view.findViewById<CustomTextField>(R.id.ed_fill_information_mobile_no).verified
        }
    }
}
