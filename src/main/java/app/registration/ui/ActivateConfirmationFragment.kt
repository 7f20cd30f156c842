/*
 * Builds the corporate activation confirmation screen. It copies values held by
 * RegistrationActivity into three text fields and stores the page-1 argument as the activity's
 * userId. It hides the shared registration header, gives the header back control a
 * NoOpClickListener, and wires the proceed and back buttons to RegistrationCheckClickListener with
 * indices 0 and 1. It then requests /common/get_corporate_htd, passing this fragment and the
 * inflated view to the callback; populateHtdSpinner takes that same pair to fill the HTD picker.
 * showVerificationFailedDialog separately shows a pop-up that cannot be cancelled.
 */
package app.registration.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.network.ApiClient
import app.ui.adapters.CustomSpinnerAdapter
import app.util.formatYear
import app.util.parseDateSlash
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.CustomSpinnerData
import com.galvovik.hometeamns.utility.CustomSpinner2
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import org.json.JSONObject
import unnamed.RegistrationCheckClickListener
import android.graphics.drawable.ColorDrawable
import com.galvovik.hometeamns.view.registration.fragment.ActivateConfirmationCorporateHtdCallback

class ActivateConfirmationFragment : Fragment() {
    var page1Params: String? = null
    @JvmField var selectedHtd: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            page1Params = it.getString("PAGE1_PARAMS")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val contentView = inflater.inflate(R.layout.fragment_activate_confirmation, container, false)

        // The length check keeps substring(5) from throwing. A value of five characters or fewer
        // leaves the layout's own text; a longer one is shown from its sixth character on.
        if ((activity as RegistrationActivity).name.length > 5) {
            val txtCorporateVerifyNRIC = contentView.findViewById<TextView>(R.id.txt_corporate_verify_nric)
            txtCorporateVerifyNRIC.text = (activity as RegistrationActivity)
                .name
                .substring(5)
        }

        (activity as RegistrationActivity).userId = page1Params

        val txtCorporateVerifyFullName = contentView.findViewById<TextView>(R.id.txt_corporate_verify_full_name)
        txtCorporateVerifyFullName.text = (activity as RegistrationActivity).email

        // Parsing and formatting run inside the try. A value that does not parse only prints a
        // stack trace and leaves the birth-year field unchanged, instead of failing onCreateView.
        try {
            val txtCorporateVerifyDob = contentView.findViewById<TextView>(R.id.txt_corporate_verify_birth_year)
            txtCorporateVerifyDob.text = (activity as RegistrationActivity).password
                .parseDateSlash()
                .formatYear()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // These views are looked up on the activity, not on contentView, so hiding them changes
        // the shared registration screen. They stay hidden until other code changes them.
        val rltRegisterBack = requireActivity().findViewById<RelativeLayout>(R.id.rlt_back_parent)
        rltRegisterBack.visibility = View.GONE

        val viewRegistrationHeader =
            requireActivity().findViewById<View>(R.id.view_registration_header)
        viewRegistrationHeader.visibility = View.GONE

        val rltHeaderBack =
            requireActivity().findViewById<RelativeLayout>(R.id.rlt_register_back)
        // setOnClickListener replaces whatever listener an earlier step put on this control.
        rltHeaderBack.setOnClickListener(NoOpClickListener())

        val btnCorporateConfirmProceed =
            contentView.findViewById<Button>(R.id.btn_corporate_confirm_proceed)
        btnCorporateConfirmProceed.setOnClickListener(RegistrationCheckClickListener(0, this))

        val rltActivateConfirmationBack =
            contentView.findViewById<RelativeLayout>(R.id.rlt_activate_confirmation_back)
        rltActivateConfirmationBack.setOnClickListener(RegistrationCheckClickListener(1, this))

        val apiService = ApiClient(activity)

        apiService.get(
            null,
            "/common/get_corporate_htd",
            true,
            false,
            false,
            ActivateConfirmationCorporateHtdCallback(this, contentView)
        )

        return contentView
    }

    companion object {
        /**
         * Index 0 is always the "Select HTD" placeholder with an empty value, and each array entry
         * follows as both label and value, so ["A","B"] gives Select HTD, A, B. A missing or
         * non-array data field leaves the picker with no adapter and no listener.
         */
        fun populateHtdSpinner(
            fragment: ActivateConfirmationFragment,
            response: JSONObject,
            contentView: View
        ) {
            val corporateHtdsJson = response.optJSONArray("data")
            val corporateHTDsList = ArrayList<CustomSpinnerData>()

            corporateHTDsList.add(CustomSpinnerData("Select HTD", "", false))

            if (corporateHtdsJson != null) {
                for (i in 0 until corporateHtdsJson.length()) {
                    val htdValue = corporateHtdsJson.optString(i)
                    corporateHTDsList.add(CustomSpinnerData(htdValue, htdValue, false))
                }

                val spinnerCustomTransport = contentView
                    .findViewById<CustomSpinner2>(R.id.custom_spinner_htd)

                // A CustomSpinner2 without an inner spinner skips both the adapter here and the
                // listener below, through the null check and the safe call.
                if (spinnerCustomTransport
                    .getCustomSpinner() != null) {
                    val customSpinnerAdapter = CustomSpinnerAdapter(
                        corporateHTDsList,
                        fragment.requireActivity()
                    )
                    spinnerCustomTransport.getCustomSpinner()!!.adapter = customSpinnerAdapter
                }

                spinnerCustomTransport.getCustomSpinner()?.onItemSelectedListener =
                    CorporateSpinnerItemSelectedListener(fragment, corporateHTDsList, contentView)
            }
        }

        /**
         * setCancelable(false) means back presses and outside taps do not close the pop-up. Only
         * the try-again control, wired to DialogDismissClickListener, responds.
         */
        fun showVerificationFailedDialog(fragment: ActivateConfirmationFragment) {
            val failedDialogView = LayoutInflater.from(fragment.requireActivity()).inflate(
                R.layout.dialog_corporate_verification_failed, null
            )

            val builder = AlertDialog.Builder(fragment.requireContext())
            builder.setView(failedDialogView)
            builder.setCancelable(false)

            val alertDialog: AlertDialog = builder.create()
            // A ColorDrawable of 0 is fully transparent, so the window adds no background around
            // the inflated layout.
            alertDialog.window?.let {
                it.setBackgroundDrawable(ColorDrawable(0))
            }
            alertDialog.show()

            // The lookup comes after show() because the dialog installs its content view when
            // first shown. Before that, findViewById returns null and the !! would throw.
            val success_button = alertDialog.findViewById<TextView>(R.id.btn_dialog_try_again)!!
            success_button.setOnClickListener(DialogDismissClickListener(alertDialog))
        }
    }
}
