package app.payment.options

import android.view.View
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the get_methods reply of [PaymentOptionsFragment]. The list is shown only while the
 * fragment is attached; a refusal shows the server's message. Other results and a null body are
 * ignored.
 */
class PaymentMethodResponseHandler(
    private val fragment: PaymentOptionsFragment,
    private val view: View
) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(status: String, response: String?, error: VolleyError?) {
        if (status != "success" || response == null) return
        try {
            val jsonObject = JSONObject(response)
            if (jsonObject.optBoolean("is_success")) {
                if (fragment.isAdded) {
                    PaymentOptionsFragment.showPaymentMethods(fragment, view, jsonObject)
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
