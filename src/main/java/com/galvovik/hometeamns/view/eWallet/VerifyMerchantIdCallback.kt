/*
 * Handles a verification reply tied to a confirm dialog shown over EWalletDetailActivity. Because
 * it is a function object of (result, response, error), it can be passed wherever such a
 * three-argument callback is expected. A successful JSON reply opens the redemption success screen
 * with fields copied from its data object. A rejected reply shows the server message on the
 * dialog's text field, and text that cannot be parsed raises a general error alert.
 */
package com.galvovik.hometeamns.view.eWallet

import android.content.Intent
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.CustomTextField
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject
import androidx.appcompat.app.AlertDialog

/**
 * Holds the dialog so that a rejection can be shown on its own field instead of in a new alert.
 */
class VerifyMerchantIdCallback(
    private val activity: EWalletDetailActivity,
    private val confirmDialog: AlertDialog
): (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        // Any result other than "success" falls through with no action, and so does a null
        // response.
        when(result){
            "success" -> {
                response?.let {
                    try {
                        val json = JSONObject(it)
                        val responseMessage = json.optString("response_message")
                        // optBoolean reads a missing or non-boolean is_success as false, which
                        // sends the reply to the error branch. In that branch responseMessage is
                        // "" if the key is absent.
                        if (json.optBoolean("is_success")) {
                            // Without a data object nothing happens. Missing fields become empty
                            // strings through optString and are still passed as extras.
                            json.optJSONObject("data")?.let {
                                val redemptionCode = it.optString("redemption_code")
                                val redeemedDate = it.optString("redeemed_at")
                                val redeemed = it.optString("redeemed")

                                val intent = Intent(activity, RedeemSuccessActivity::class.java)
                                intent.putExtra("title", activity.title)
                                intent.putExtra("redemptionCode", redemptionCode)
                                intent.putExtra("redeemedAt", redeemedDate)
                                intent.putExtra("redeemed", redeemed)
                                activity.startActivity(intent)
                            }
                        }
                        else {
                            // The dialog's findViewById can return null, so the message is shown
                            // only when the field is found.
                            val txtMerchant = confirmDialog.findViewById<CustomTextField>(R.id.ed_confirm_editText)
                            txtMerchant?.showVerifyError(responseMessage)
                        }

                    } catch (e: JSONException) {
                        // Reached when the response is not valid JSON. The user then sees the
                        // general API error text with an empty title.
                        e.printStackTrace()
                        showDismissableAlert(activity, "", activity.getString(R.string.general_api_error_message))
                    }
                }
            }
        }
    }
}
