package app.payment.options

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the make_payment reply of [PaymentOptionsFragment]: a success goes to onPaymentResult,
 * which opens the web payment for payment mode 1; a refusal shows the server's message.
 */
class MakePaymentResponseHandler(
    private val fragment: PaymentOptionsFragment
) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(status: String, response: String?, error: VolleyError?) {
        if (status != "success" || response == null) return
        try {
            val jsonObject = JSONObject(response)
            if (jsonObject.optBoolean("is_success")) {
                if (fragment.isAdded) {
                    PaymentOptionsFragment.onPaymentResult(fragment, jsonObject)
                }
            } else {
                showDismissableAlert(fragment.activity, "", jsonObject.optString("response_message"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
        }
    }
}
