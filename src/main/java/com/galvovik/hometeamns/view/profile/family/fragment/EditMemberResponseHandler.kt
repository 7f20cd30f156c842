/*
 * Handles the reply to the edit-member request. On "error" it only dismisses the given dialog. On
 * "success" it dismisses the dialog, parses the body and shows the server's response_message: with
 * EditMemberConfirmListener wrapping this handler when is_success is true, and as a dismissable
 * alert when it is false. A body that is not JSON shows the generic API error text, and other type
 * values do nothing.
 */
package com.galvovik.hometeamns.view.profile.family.fragment

import androidx.appcompat.app.AlertDialog
import app.family.member.EditMemberConfirmListener
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showAlertDialog
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/*
   Handler function for the success and failure responses of the API to edit a family member
*/

class EditMemberResponseHandler(val fragment: AddEditFamilyMemberFragment,
                                private val dialog: AlertDialog?) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(type: String, response: String?, error: VolleyError?) {
        when (type) {
            "error" -> dialog?.dismiss()

            "success" -> {
                dialog?.dismiss()
                // A null body dismisses the dialog and shows nothing more.
                response?.let {

                    try {

                        val json = JSONObject(it)

                        // optBoolean gives false when the key is missing, so such a reply counts
                        // as a failure.
                        val isSuccess = json.optBoolean("is_success")
                        val responseMessage = json.optString("response_message")

                        if (isSuccess) {

                            val context = fragment.activity

                            showAlertDialog(context, "", responseMessage, EditMemberConfirmListener(this@EditMemberResponseHandler))

                        } else {

                            val context = fragment.activity
                            showDismissableAlert(context, "", responseMessage)

                        }

                    } catch (e: JSONException) {

                        e.printStackTrace()

                        val context = fragment.activity
                        showDismissableAlert(context, "", fragment.getString(R.string.general_api_error_message))

                    }
                }
            }
        }
    }
}
