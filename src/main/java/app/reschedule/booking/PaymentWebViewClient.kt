package app.reschedule.booking

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import app.network.ApiClient
import app.storage.SharedPrefManager
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.reschedule.PostCompletePaymentCallback
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity

/** Routes payment WebView navigation; the return URL signals remote completion. */
internal class PaymentWebViewClient(
    private val fragment: PaymentWebFragment,
    private val scheme: String,
    private val host: String,
) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        if (url is String && url == scheme + "://" + host + "/completepayment") {
            fragment.requireActivity().supportFragmentManager.popBackStack()
            (fragment.activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_toolbar).visibility = View.VISIBLE
            (fragment.activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_space).visibility = View.GONE
            val activity = fragment.activity as RescheduleActivity
            ApiClient(activity).post(
                SharedPrefManager.getInstance(activity).getAccessToken(), "/payment/complete_payment", true,
                hashMapOf(
                    "transaction_ref_no" to activity.paymentError,
                ),
                false, true,
                PostCompletePaymentCallback(activity),
            )
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        if (url is String) {
            view.loadUrl(url)
        }
        // Returning true after calling loadUrl itself keeps every navigation inside this WebView
        // instead of letting the system pick another handler.
        return true
    }
}
