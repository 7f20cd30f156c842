package app.profile

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.appendToArray
import com.galvovik.hometeamns.view.profile.EditProfileActivity
import com.galvovik.hometeamns.view.profile.VerifyEmailOTPActivity
import kotlin.jvm.internal.Ref

/**
 * A floor picked in EditProfileActivity refills the unit spinner with that floor's units. The
 * first call after the saved floor and unit were preselected (unitSelected set) keeps them.
 */
class FloorSelectedListener(private val activity: EditProfileActivity, private val unitSelected: Ref.BooleanRef) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (unitSelected.element) {
            unitSelected.element = false
            return
        }
        val floor = activity.findViewById<Spinner>(R.id.spinner_floor).selectedItem.toString()
        activity.unitOptions = appendToArray(arrayOf(), activity.getString(R.string.unit_field))
        activity.floorUnits.filter { it.floorNo == floor }.forEach { f ->
            f.unitArray.forEach { activity.unitOptions = appendToArray(activity.unitOptions, it) }
        }
        EditProfileActivity.refreshUnitSpinner(activity)
        EditProfileActivity.updateSaveButtonState(activity)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}

/**
 * Submit of the change-email dialog: as the screen's own email verify button, for the address
 * typed in the dialog; members confirm it on VerifyEmailOTPActivity, others get the e-mail OTP.
 */
class EmailVerifyClickListener(private val activity: EditProfileActivity, private val field: EditText) : View.OnClickListener {
    override fun onClick(v: View) {
        val email = field.text.toString().trim()
        activity.emailDialogView.dismiss()
        if (activity.showDetailsFields) {
            activity.startActivity(Intent(activity, VerifyEmailOTPActivity::class.java)
                .putExtra("email", email).putExtra("type", "email").putExtra("requestID", "9")
                .putExtra("isHTNSMember", true))
        } else {
            EditProfileActivity.postRequestEmailOTP(activity, email)
        }
    }
}

/** Submit of the change-mobile dialog: verifies the typed number on VerifyEmailOTPActivity. */
class MobileVerifyClickListener(private val activity: EditProfileActivity, private val field: EditText) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.emailDialogView.dismiss()
        activity.startActivity(Intent(activity, VerifyEmailOTPActivity::class.java)
            .putExtra("mobile", field.text.toString().trim()).putExtra("type", "mobile")
            .putExtra("requestMobileID", if (activity.showDetailsFields) "7" else "12")
            .putExtra("isHTNSMember", activity.showDetailsFields))
    }
}
