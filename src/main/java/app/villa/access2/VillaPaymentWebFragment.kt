/*
 * Shows a payment page in a WebView inside the villa access screen. It reads the page address from
 * the PAYMENT_MODE_REF_PARAM argument and hides the host activity's access view and toolbar. It
 * then sets up the WebView with JavaScript, DOM storage and no caching. A progress dialog is
 * shared by a ProgressWebChromeClient, which gets a counter, and a delayed DismissDialogRunnable.
 * The URL's protocol and host are given to PaymentWebViewClient.
 */
package app.villa.access2

import android.annotation.SuppressLint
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
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import java.net.URL
import kotlin.jvm.internal.Ref

class VillaPaymentWebFragment : Fragment() {

    /**
     * Null when the argument is missing. In that case no page is loaded and host and protocol stay
     * empty.
     */
    private var paymentUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paymentUrl = it.getString("PAYMENT_MODE_REF_PARAM")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_villa_booking_payment_web, container, false)

        // Hide the access view and the toolbar before opening the payment web view
        val heatMapView: View =
            (activity as VillaAccessActivity).findViewById(R.id.view_villa_access)
        heatMapView.visibility = View.GONE
        val villaAccessToolbar: RelativeLayout =
            (activity as VillaAccessActivity).findViewById(R.id.rlt_villa_access_toolbar)
        villaAccessToolbar.visibility = View.GONE

        // paymentUrl must be an absolute URL; URL() throws MalformedURLException otherwise. With
        // no argument there is no URL to parse, so host and protocol stay empty.
        val url = paymentUrl?.let { URL(it) }

        val host: String = url?.host ?: ""
        // The protocol comes back without the colon, so an https address gives "https".
        val protocol: String = url?.protocol ?: ""

        view.findViewById<WebView>(R.id.webView_payment_villa_access).settings.javaScriptEnabled =
            true
        view.findViewById<WebView>(R.id.webView_payment_villa_access).settings.domStorageEnabled =
            true

        // A mutable box lets the chrome client update a count created here. It starts at 0, so the
        // client sees its first callback as number zero.
        val calls = Ref.IntRef()
        calls.element = 0

        val dlgAlert = createProgressDialog(activity)

        view.findViewById<WebView>(R.id.webView_payment_villa_access).webChromeClient =
            ProgressWebChromeClient(calls, dlgAlert)

        view.findViewById<WebView>(R.id.webView_payment_villa_access).webViewClient =
            PaymentWebViewClient(this, protocol, host)

        // Clearing history, form data and cache, together with LOAD_NO_CACHE, keeps earlier
        // payment pages or entered data from being reused.
        view.findViewById<WebView>(R.id.webView_payment_villa_access).clearHistory()
        view.findViewById<WebView>(R.id.webView_payment_villa_access).clearFormData()
        view.findViewById<WebView>(R.id.webView_payment_villa_access).clearCache(true)
        view.findViewById<WebView>(R.id.webView_payment_villa_access).settings.cacheMode =
            WebSettings.LOAD_NO_CACHE
        if (paymentUrl != null) {
            view.findViewById<WebView>(R.id.webView_payment_villa_access)
                .loadUrl(paymentUrl.toString())
        }

        val handler = Handler(Looper.getMainLooper())
        // Posted on the main looper for 10000 ms, which is 10 seconds. It is scheduled even when
        // no URL was loaded, so the dialog is handed to the dismiss runnable in every case.
        handler.postDelayed(DismissDialogRunnable(dlgAlert), 10000L)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
