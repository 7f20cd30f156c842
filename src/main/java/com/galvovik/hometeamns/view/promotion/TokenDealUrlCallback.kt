/*
 * Handles the response to a token-deal URL request. On "success", with is_success true and an
 * "action_value" that is neither empty nor "null", it dismisses the confirm dialog and opens
 * WebViewActivity with that URL and the current promotion title. An unusable value shows an
 * "Invalid URL" toast, and unparseable JSON shows the generic API error alert. Other results, a
 * false is_success or a missing "data" do nothing and leave the dialog open.
 */
package com.galvovik.hometeamns.view.promotion

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.WebViewActivity
import kotlinx.android.synthetic.main.activity_promotion_detail.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the function type (String, String?, VolleyError?) -> Unit, so an instance fits
 * wherever that callback shape is expected; the error argument is never read.
 */
class TokenDealUrlCallback(private val activity: PromotionDetailActivity, private val confirmDialog: AlertDialog): (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, responseJson: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (responseJson != null) {
                    try {
                        val mainObject = JSONObject(responseJson)
                        val isSuccess = mainObject.optBoolean("is_success")
                        if (isSuccess) {
                            val dataObj = mainObject.optJSONObject("data")
                            if (dataObj != null) {

                                val url = dataObj.optString("action_value")
                                // A JSON null comes back from optString as the text "null", so it
                                // is rejected along with an empty value.
                                if (url != "null" && url.isNotEmpty()) {
                                    // The dialog closes only when a usable URL exists; otherwise
                                    // it stays up behind the toast.
                                    confirmDialog.dismiss()
                                    val intent = Intent(activity, WebViewActivity::class.java)
                                    intent.putExtra("firebase_module", "cathay")

                                    // The web view's title is copied from the title shown on the
                                    // detail screen.
                                    intent.putExtra("title", activity.txt_promotions_title.text.toString())
                                    intent.putExtra("url", url)
                                    intent.putExtra("module", "cathay")
                                    activity.startActivity(intent)
                                }else{
                                    activity.showShortToast("Invalid URL")
                                }

                            }
                        }
                    } catch (e: JSONException) {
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
