/*
 * Drives the payment web page and loads every link inside the same WebView. When a page finishes
 * at the completion address built from the given scheme and host, the web step is closed and the
 * activity's toolbar is restored. It then posts /payment/complete_payment with the same
 * transaction reference.
 */
package app.villa.access2

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import app.network.ApiClient
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import com.galvovik.hometeamns.view.villa.access.VillaAccessPaymentCallback

class PaymentWebViewClient(
    val paymentFragment: VillaPaymentWebFragment,
    val scheme: String,
    val host: String
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (url != null) {
            if (url == "$scheme://$host/completepayment") {
                val fm: FragmentManager = paymentFragment.requireActivity().supportFragmentManager
                // Pops the most recent back stack entry before the completion request is sent.
                fm.popBackStack()

                (paymentFragment.activity as VillaAccessActivity).findViewById<View>(R.id.view_villa_access).visibility = View.GONE

                (paymentFragment.activity as VillaAccessActivity).findViewById<RelativeLayout>(R.id.rlt_villa_access_toolbar).visibility = View.VISIBLE

                ApiClient(paymentFragment.activity).post(
                    null,
                    "/payment/complete_payment",
                    true,
                    hashMapOf<String, Any>(
                        "transaction_ref_no" to (paymentFragment.activity as VillaAccessActivity).errorMessage
                    ),
                    false,
                    true,
                    VillaAccessPaymentCallback(paymentFragment.activity as VillaAccessActivity)
                )
            }
        }
    }

    /**
     * Returning true after loading keeps navigation inside this WebView, and a null url is
     * consumed without loading anything.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        if (url != null) {
            view.loadUrl(url)
        }
        return true
    }
}
