/*
 * Handles the reply to a villa access payment request, given a result label, the raw response body
 * and a Volley error. Only the "success" label with a non-null body is acted on. The body is
 * parsed as JSON: a true "is_success" replaces the activity's container with
 * VillaAccessSuccessFragment, and any other reply shows a dismissable alert. A body that is not
 * valid JSON shows the generic API error message. Other labels, a null body and the error argument
 * produce no visible result.
 */
package com.galvovik.hometeamns.view.villa.access

import androidx.fragment.app.FragmentTransaction
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import app.villa.access2.VillaAccessSuccessFragment
import org.json.JSONException
import org.json.JSONObject

class VillaAccessPaymentCallback(private val activity: VillaAccessActivity) : Function3<String, String?, VolleyError?, Unit> {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val responseData = JSONObject(response)
                        // optBoolean returns false when the key is missing, so a reply without
                        // "is_success" takes the failure path.
                        val isSuccessPayment = responseData.optBoolean("is_success")
                        val responseMessage: String = responseData.optString("response_message")
                        val responseCode: String = responseData.optString("response_code")
                        if (isSuccessPayment) {
                            activity.fragmentManager.run {
                                val transaction: FragmentTransaction = beginTransaction()
                                transaction.replace(
                                    R.id.fl_villa_access,
                                    VillaAccessSuccessFragment()
                                )
                                transaction.commit()
                            }
                        } else {
                            // For code "007", "response_message" is stored on the activity while
                            // the alert shows the separate "error" field.
                            if (responseCode == "007") {
                                activity.errorMessage = responseMessage
                                showDismissableAlert(
                                    activity,
                                    "",
                                    responseData.optString("error")
                                )
                            } else {
                                showDismissableAlert(activity, "", responseMessage)
                            }
                        }
                    } catch (e: JSONException) {
                        // Invalid JSON is logged and the generic API error message is shown
                        // instead.
                        e.printStackTrace()
                        showDismissableAlert(
                            activity,
                            "",
                            activity.getString(R.string.general_api_error_message)
                        )
                    }
                }
            }
        }
    }
}
