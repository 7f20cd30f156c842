/*
 * Shows the payment page named by the payment_mode_ref argument inside a WebView. JavaScript and
 * DOM storage are on, and cache, history and form data are cleared before loading. A progress
 * dialog is shown and hidden by PaymentWebChromeClient through a counter shared with it.
 * PaymentWebViewClient receives the scheme and host of that same URL so it can spot the completion
 * page.
 */
package app.reschedule.booking

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.createProgressDialog
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity
import java.net.URL
import kotlin.jvm.internal.Ref

// Hides the reschedule toolbar widgets and loads the payment page into the WebView.
class PaymentWebFragment : Fragment() {
    private var paymentModeRef: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key leaves paymentModeRef null, so no page is loaded.
            paymentModeRef = it.getString("PAYMENT_MODE_REF_PARAM")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_reschedule_webview, container, false)
        (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_toolbar).visibility = View.GONE
        (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_space).visibility = View.GONE
        (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).visibility = View.GONE

        // The scheme and host of this URL form the completion address that PaymentWebViewClient
        // compares against. With no argument there is no URL to parse, so both stay empty.
        val url = paymentModeRef?.let { URL(it) }
        // java.net.URL throws MalformedURLException for a string without a recognised protocol, so
        // a bad argument fails here while the view is being built.
        val host: String = url?.host ?: ""
        val scheme: String = url?.protocol ?: ""
        view.findViewById<WebView>(R.id.webView_payment_reschedule).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.webView_payment_reschedule).settings.domStorageEnabled = true
        // The IntRef is shared by reference with the chrome client, so the count persists across
        // its callbacks. Starting at 0 makes the first progress event show the dialog.
        val progressCounter = Ref.IntRef()
        progressCounter.element = 0
        val progressDialog = createProgressDialog(activity)
        view.findViewById<WebView>(R.id.webView_payment_reschedule).webChromeClient = PaymentWebChromeClient(progressCounter, progressDialog)
        view.findViewById<WebView>(R.id.webView_payment_reschedule).webViewClient = PaymentWebViewClient(this, scheme, host)
        view.findViewById<WebView>(R.id.webView_payment_reschedule).clearHistory()
        view.findViewById<WebView>(R.id.webView_payment_reschedule).clearFormData()
        // clearCache(true) also deletes disk-cached files, and LOAD_NO_CACHE then forces every
        // later request to the network.
        view.findViewById<WebView>(R.id.webView_payment_reschedule).clearCache(true)
        view.findViewById<WebView>(R.id.webView_payment_reschedule).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        if (paymentModeRef != null) {
            view.findViewById<WebView>(R.id.webView_payment_reschedule).loadUrl(paymentModeRef.toString())
        }

        // DismissDialogTask runs with the same dialog 10000 ms after the view is built, whether or
        // not progress has reached 80.
        Handler(Looper.getMainLooper()).postDelayed(DismissDialogTask(progressDialog), 10000)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
