/*
 * Watches the payment WebView for the gateway's completion page and keeps every link inside the
 * same view. When a finished page's URL equals the starting URL's scheme and host followed by
 * /completepayment, it logs a screen view and shows again the header views VillaPaymentFragment
 * hid. It then calls completePayment on VillaActivity.
 */
package app.ui.villa

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import app.util.logScreenView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.villa.VillaActivity

class PaymentWebViewClient(
    private val fragment: VillaPaymentFragment,
    private val scheme: String,
    private val host: String
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // Exact string match: a query string or trailing slash fails it, and an empty scheme and
        // host give :///completepayment.
        if (url == "$scheme://$host/completepayment") {
            fragment.requireActivity().supportFragmentManager.executePendingTransactions()
            (fragment.activity as VillaActivity).firebaseAnalytics.logScreenView("villa_booking_payment_method")

            (fragment.activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_back_parent).apply { visibility = View.VISIBLE }
            (fragment.activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).apply { visibility = View.VISIBLE }
            (fragment.activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_villa_header).apply {
                visibility = View.VISIBLE
            }

            (fragment.activity as VillaActivity).findViewById<View>(R.id.view_villa_header).apply { visibility = View.VISIBLE }

            (fragment.activity as VillaActivity).completePayment()
        }
    }

    /**
     * Loads each non-null URL in this WebView and returns true, so the system never opens it
     * elsewhere; a null URL is dropped.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        if (url != null) {
            view.loadUrl(url)
        }

        return true
    }
}
