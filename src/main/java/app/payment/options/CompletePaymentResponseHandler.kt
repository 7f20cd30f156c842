/*
 * Turns the complete_payment reply of the promotion purchase into navigation or an alert. A status
 * other than "success", or a missing body, is dropped without any message.
 */
package app.payment.options

import android.content.Intent
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.promotion.PromotionCPActivity
import com.galvovik.hometeamns.view.promotion.PromotionSuccessActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the complete_payment reply of [PaymentOptionsFragment]. A success stops the purchase
 * timers and opens the success screen in a fresh task. For response code 007 the response_message
 * is kept as the transaction reference and the separate error field is shown.
 */
class CompletePaymentResponseHandler(
    private val fragment: PaymentOptionsFragment
) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(status: String, response: String?, error: VolleyError?) {
        if (status != "success" || response == null) return
        try {
            val jsonObject = JSONObject(response)
            val responseMessage = jsonObject.optString("response_message")
            if (jsonObject.optBoolean("is_success")) {
                // Nothing happens if the fragment has already left its activity.
                val activity = fragment.activity ?: return
                // The purchase screen's countdown and handler callbacks are stopped before
                // leaving, so they do not fire after the success screen opens.
                if (activity is PromotionCPActivity) {
                    activity.cancelCountDownTimer()
                    activity.stopHandlerCallbacks()
                }
                val intent = Intent(activity, PromotionSuccessActivity::class.java)
                // The success screen replaces the whole task, so Back cannot return to the
                // payment.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
            } else if (jsonObject.optString("response_code") == "007") {
                fragment.transactionRefNo = responseMessage
                showDismissableAlert(fragment.activity, "", jsonObject.optString("error"))
            } else {
                showDismissableAlert(fragment.activity, "", responseMessage)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Only a body that cannot be parsed as JSON gets the generic error message.
            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
        }
    }
}
