/*
 * Dispatches clicks on the profile-editing screen to one of seven actions, chosen by the which
 * code given at construction, and always casts target to EditProfileActivity. Action 1 checks the
 * postal code, puts spinner and address values into two JSON objects and posts them to
 * /profile/save, leaving the reply to SaveProfileCallback. Actions 2 and 3 start email or mobile
 * verification, and actions 4 and 5 both open the activity's email dialog. Action 6 builds a
 * phone-number dialog whose text watcher and buttons are wired to separate listener classes.
 * Action 0 asks the activity's appExitHelper to exit.
 */
package unnamed

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.profile.EditProfileDismissListener
import app.profile.MobileTextWatcher
import app.profile.MobileVerifyClickListener
import app.util.logScreenView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.profile.EditProfileActivity
import com.galvovik.hometeamns.view.profile.SaveProfileCallback
import com.galvovik.hometeamns.view.profile.VerifyEmailOTPActivity
import org.json.JSONObject
import java.util.HashMap

/**
 * Each instance is bound to one action: which picks the branch in onClick, and target must be an
 * EditProfileActivity for every code from 0 to 6, or the cast throws ClassCastException.
 */
class EditProfileClickListener(@JvmField val which: Int, @JvmField val target: Any) : View.OnClickListener {
  public override fun onClick(v: View) {
        // The nested inequality checks work as a switch on action: each else branch handles the
        // code just tested, so code 0 is handled at the very bottom and code 6 in the innermost
        // branch.
        val action: Int = this.which
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    if (action != 3) {
                        if (action != 4) {
                            if (action != 5) {
                                if (action != 6) {
                                    // Any code outside 0 to 6 ends here with a
                                    // NullPointerException instead of being ignored.
                                    throw NullPointerException()
                                } else {
                                    val activity: EditProfileActivity = target as EditProfileActivity
                                    // A new Dialog is built on every click and stored in the
                                    // activity's emailDialogView field, replacing whatever that
                                    // field held before; every later step reads the dialog back
                                    // through that field.
                                    activity.emailDialogView = Dialog(activity)
                                    // getWindow() can return null, so each window change fetches
                                    // the window again and checks it on its own; a null window
                                    // only skips that change, and the dialog is still shown.
                                    val dialogWindow = activity.emailDialogView.getWindow()
                                    if (dialogWindow != null) {
                                        val attributes = dialogWindow.getAttributes()
                                        if (attributes != null) {
                                            attributes.windowAnimations = R.style.DialogAnimation
                                        }
                                    }

                                    val backgroundWindow = activity.emailDialogView.getWindow()
                                    if (backgroundWindow != null) {
                                        backgroundWindow.setBackgroundDrawable(ColorDrawable(0))
                                    }

                                    activity.emailDialogView.setCancelable(true)
                                    // setContentView has to come before the findViewById calls
                                    // below, because they search this layout and would otherwise
                                    // find nothing, which makes the casts throw.
                                    activity.emailDialogView.setContentView(R.layout.dialog_email_phone_verification)
                                    // Dialog takes 95% of the screen width and 90% of its height
                                    val width: Int = (activity.getResources().getDisplayMetrics().widthPixels * 0.95).toInt()
                                    // For example, a 1080 by 2340 pixel display gives 1026 by
                                    // 2106; toInt() drops any fraction, so a width of 1001 gives
                                    // 950 rather than 950.95.
                                    val height: Int = (activity.getResources().getDisplayMetrics().heightPixels * 0.9).toInt()
                                    val layoutWindow = activity.emailDialogView.getWindow()
                                    if (layoutWindow != null) {
                                        layoutWindow.setLayout(width, height)
                                    }

                                    val edField: EditText = activity.emailDialogView.findViewById<View>(R.id.ed_field) as EditText
                                    val edFieldMobile: EditText = activity.emailDialogView.findViewById<View>(R.id.ed_field_mobile) as EditText
                                    val txtErrorField: TextView = activity.emailDialogView.findViewById<View>(R.id.txt_error_field) as TextView
                                    val txtEnter: TextView = activity.emailDialogView.findViewById<View>(R.id.txt_enter) as TextView
                                    val imgFieldStatus: ImageView = activity.emailDialogView.findViewById<View>(R.id.img_field_status) as ImageView
                                    val btnSubmit: Button = activity.emailDialogView.findViewById<View>(R.id.btn_dialog_verification_submit) as Button
                                    val btnCancel: Button = activity.emailDialogView.findViewById<View>(R.id.btn_dialog_verification_cancel) as Button
                                    txtEnter.setText(activity.getString(R.string.enter_phone_number))
                                    // The layout serves both email and phone entry, so only the
                                    // mobile field shows and takes up space.
                                    edField.setVisibility(View.GONE)
                                    edFieldMobile.setVisibility(View.VISIBLE)
                                    // The watcher gets the error label, the status icon and the
                                    // submit button along with the field, so the feedback on each
                                    // edit is handled outside this class.
                                    edFieldMobile.addTextChangedListener(MobileTextWatcher(
         activity,
         edFieldMobile,
         txtErrorField,
         imgFieldStatus,
         btnSubmit
      ))
                                    // Submitting passes only the mobile field to
                                    // MobileVerifyClickListener; this branch does not check the
                                    // number itself.
                                    btnSubmit.setOnClickListener(MobileVerifyClickListener(
         activity,
         edFieldMobile
      ))
                                    // Cancel goes through EditProfileDismissListener, which
                                    // receives only the activity, the holder of emailDialogView.
                                    btnCancel.setOnClickListener(EditProfileDismissListener(activity))
                                    activity.emailDialogView.show()
                                    // The screen view is logged only after show(), under the name
                                    // my_account_change_phone_no.
                                    logScreenView(activity.firebaseAnalytics, "my_account_change_phone_no")
                                    return
                                }
                            } else {
                                // Codes 4 and 5 take the same path: both open the email dialog
                                // through the activity's static showEmailDialog.
                                EditProfileActivity.showEmailDialog(target as EditProfileActivity)
                                return
                            }
                        } else {
                            EditProfileActivity.showEmailDialog(target as EditProfileActivity)
                            return
                        }
                    } else {
                        // Mobile verification always opens VerifyEmailOTPActivity with type
                        // mobile; the number is read from ed_mobile_no and trimmed, so " 91234567
                        // " is sent as "91234567".
                        val activity: EditProfileActivity = target as EditProfileActivity
                        val intent = Intent(activity, VerifyEmailOTPActivity::class.java)
                        val mobileField: EditText = activity.findViewById<View>(R.id.ed_mobile_no) as EditText
                        val mobile: String = mobileField.getText().toString()
                        intent.putExtra("mobile", mobile.trim())
                        intent.putExtra("type", "mobile")
                        // requestMobileID depends on showDetailsFields: true sends "7" and false
                        // sends "12", and the same flag is passed on as isHTNSMember.
                        intent.putExtra("requestMobileID", if (activity.showDetailsFields) "7" else "12")
                        intent.putExtra("isHTNSMember", activity.showDetailsFields)
                        activity.startActivity(intent)
                        return
                    }
                } else {
                    // Email verification branches on showDetailsFields: when it is true,
                    // VerifyEmailOTPActivity opens with requestID "9"; otherwise the trimmed email
                    // goes straight to postRequestEmailOTP.
                    val activity: EditProfileActivity = target as EditProfileActivity
                    if (activity.showDetailsFields) {
                        val intent = Intent(activity, VerifyEmailOTPActivity::class.java)
                        val emailText: TextView = activity.findViewById<View>(R.id.txt_email) as TextView
                        val email: String = emailText.getText().toString()
                        intent.putExtra("email", email.trim())
                        intent.putExtra("type", "email")
                        intent.putExtra("requestID", "9")
                        intent.putExtra("isHTNSMember", activity.showDetailsFields)
                        activity.startActivity(intent)
                    } else {
                        val emailText: TextView = activity.findViewById<View>(R.id.txt_email) as TextView
                        val email: String = emailText.getText().toString()
                        EditProfileActivity.postRequestEmailOTP(activity, email.trim())
                    }

                    return
                }
            } else {
                // Code 1 saves the profile, but only after the postal code passes a length check;
                // when the check fails, nothing is sent.
                val activity: EditProfileActivity = target as EditProfileActivity
                var isPostalCodeValid = false
                val postalCodeField: EditText = activity.findViewById<View>(R.id.ed_postal_code) as EditText
                // The field is made focusable in touch mode before its focus is cleared, so
                // requestFocus below can put the cursor back into it when the code is rejected.
                postalCodeField.setFocusableInTouchMode(true)
                (activity.findViewById<View>(R.id.ed_postal_code) as EditText).clearFocus()
                val postalCodeInput: EditText = activity.findViewById<View>(R.id.ed_postal_code) as EditText
                // Only the raw character count is checked: "12345" shows the error, while
                // "123456", six letters or a value containing spaces all pass.
                if (postalCodeInput.getText().length != 6) {
                    val postalCodeError: TextView = activity.findViewById<View>(R.id.txt_error_postal_code) as TextView
                    postalCodeError.setVisibility(View.VISIBLE)
                    (activity.findViewById<View>(R.id.ed_postal_code) as EditText).requestFocus()
                } else {
                    val postalCodeError: TextView = activity.findViewById<View>(R.id.txt_error_postal_code) as TextView
                    postalCodeError.setVisibility(View.GONE)
                    isPostalCodeValid = true
                }

                // params holds exactly two JSONObjects, address and personal_info, and these are
                // the data posted below.
                if (isPostalCodeValid) {
                    val apiClient = ApiClient(activity)
                    val accessToken = SharedPrefManager.getInstance(activity).getAccessToken()
                    val params = HashMap<String, Any>()
                    val personalInfo = JSONObject()
                    val nationalitySpinner: Spinner = activity.findViewById<View>(R.id.spinner_nationality) as Spinner
                    // getSelectedItem() returns null for an empty spinner (an affiliate's); that
                    // sends an empty value.
                    personalInfo.put("nationality", nationalitySpinner.getSelectedItem()?.toString() ?: "")
                    val maritalStatusSpinner: Spinner = activity.findViewById<View>(R.id.spinner_marital_status) as Spinner
                    personalInfo.put("marital_status", maritalStatusSpinner.getSelectedItem()?.toString() ?: "")
                    val raceSpinner: Spinner = activity.findViewById<View>(R.id.spinner_race) as Spinner
                    personalInfo.put("race", raceSpinner.getSelectedItem()?.toString() ?: "")
                    val address = JSONObject()
                    val houseNoField: EditText = activity.findViewById<View>(R.id.ed_house_no) as EditText
                    // Block and street are sent as typed, without trimming, unlike the email and
                    // mobile values in the other branches.
                    address.put("residential_address_block", houseNoField.getText().toString())
                    val streetNameField: EditText = activity.findViewById<View>(R.id.ed_street_name) as EditText
                    address.put("residential_address_street", streetNameField.getText().toString())
                    // Unit is "floor-unit", or "0-0" when no floor/unit is selectable
                    val unit: String
                    if (activity.hasFloors) {
                        val floorSpinner: Spinner = activity.findViewById<View>(R.id.spinner_floor) as Spinner
                        val floor: String = "${floorSpinner.getSelectedItem()}"
                        val unitSpinner: Spinner = activity.findViewById<View>(R.id.spinner_unit) as Spinner
                        // When hasFloors is true, both spinners are read and joined with a dash;
                        // for example, floor "05" and unit "12" give "05-12".
                        unit = floor + "-" + unitSpinner.getSelectedItem()
                    } else {
                        unit = "0-0"
                    }

                    address.put("residential_address_unit", unit)
                    val postalCode: EditText = activity.findViewById<View>(R.id.ed_postal_code) as EditText
                    // The postal code is read again from the same ed_postal_code view, so the
                    // value sent is the one that passed the length check.
                    address.put("residential_address_postal_code", postalCode.getText().toString())
                    params.put("address", address)
                    params.put("personal_info", personalInfo)
                    // The server's answer is handled by SaveProfileCallback, which is built with
                    // the activity.
                    apiClient.post(
         accessToken,
         "/profile/save",
         true,
         params,
         false,
         false,
         SaveProfileCallback(activity)
      )
                }

                return
            }
        } else {
            (target as EditProfileActivity).appExitHelper.exit()
        }
    }
}
