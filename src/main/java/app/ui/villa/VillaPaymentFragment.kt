/*
 * Hosts the villa payment page by hiding the activity's header, back, timer and share views and
 * opening the argument's payment URL in a WebView with caching off. Completion detection goes to
 * PaymentWebViewClient, which restores all of those views except share. The client compares
 * finished pages against the scheme and host parsed from that URL. A progress dialog is shared
 * with ProgressWebChromeClient, and a timed runnable is queued for it on the main thread.
 */
package app.ui.villa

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
import app.util.logScreenView
import app.villa.access2.ProgressWebChromeClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.createProgressDialog
import com.galvovik.hometeamns.view.villa.VillaActivity
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * Shows the villa booking payment page in a web view.
 */
class VillaPaymentFragment : Fragment() {

    /**
     * Payment page URL read from the PAYMENT_MODE_REF_PARAM argument; stays null without
     * arguments.
     */
    private var paymentModeRef: String? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paymentModeRef = it.getString("PAYMENT_MODE_REF_PARAM")
        }
        //Firebase Analytics
        firebaseAnalytics = Firebase.analytics
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_villa_payment_web, container, false)

        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_villa_header).apply { visibility = View.GONE }

        (activity as VillaActivity).findViewById<View>(R.id.view_villa_header).apply { visibility = View.GONE }

        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_back_parent).apply { visibility = View.GONE }
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).apply { visibility = View.GONE }
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_share).apply { visibility = View.GONE }

        // With no argument there is no URL to parse, so scheme and host stay empty.
        val myURL = paymentModeRef?.let { URL(it) }
        // URL() on the line above throws MalformedURLException for a malformed string; protocol is
        // the scheme without ://, e.g. https.
        val myHost = myURL?.host ?: ""
        val scheme = myURL?.protocol ?: ""

        val myWebView: WebView = root.findViewById(R.id.webView_payment_renewal)
        myWebView.settings.javaScriptEnabled = true
        myWebView.settings.domStorageEnabled = true


        // Counter shared with the web chrome client
        val progressCount = Ref.IntRef()

        val alertDialog = createProgressDialog(activity)

        // The same IntRef and dialog go to the chrome client, so its updates to the counter are
        // seen through this shared reference.
        myWebView.webChromeClient = ProgressWebChromeClient(progressCount, alertDialog)
        myWebView.webViewClient = PaymentWebViewClient(this, scheme, myHost)

        // Looks the same WebView up again; history, form data and cache, disk files included, are
        // cleared and no-cache mode is set before the load below, so the page is fetched from the
        // network.
        root.findViewById<WebView>(R.id.webView_payment_renewal).clearHistory()
        root.findViewById<WebView>(R.id.webView_payment_renewal).clearFormData()
        root.findViewById<WebView>(R.id.webView_payment_renewal).clearCache(true)
        root.findViewById<WebView>(R.id.webView_payment_renewal).settings.cacheMode =
            WebSettings.LOAD_NO_CACHE

        if (paymentModeRef != null) {
            root.findViewById<WebView>(R.id.webView_payment_renewal)
                .loadUrl(paymentModeRef.toString())
        }

        // Runs DismissDialogRunnable with the dialog 10000 ms later whether or not a page was
        // loaded.
        Handler(Looper.getMainLooper()).postDelayed(DismissDialogRunnable(alertDialog), 10000L)

        return root
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Logs the gateway screen on every resume, including returns from other screens.
     */
    override fun onResume() {
        super.onResume()
        firebaseAnalytics.logScreenView("villa_booking_payment_gateway")
    }
}
