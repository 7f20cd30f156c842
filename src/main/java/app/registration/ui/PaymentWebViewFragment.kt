/*
 * Hosts the registration payment page in a WebView. onCreate reads the page strings, the
 * transaction reference and the payment URL from the arguments. onCreateView hides the
 * registration header, sets the title and back handler, and loads the URL with history, form data
 * and cache cleared. The URL's protocol and host go to PaymentWebViewClient, and a shared counter
 * ties ProgressWebChromeClient to one loading dialog. A screen view is logged on each resume.
 */
package app.registration.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.Fragment
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.createProgressDialog
import kotlin.jvm.internal.Ref
import java.net.URL

class PaymentWebViewFragment : Fragment() {
    @JvmField var page1Params: String? = null
    @JvmField var page2Params: String? = null
    @JvmField var page3Params: String? = null
    @JvmField var page4Params: String? = null
    @JvmField var transactionRefNo: String? = null
    /**
     * This is the page to open; when it is null the WebView loads nothing.
     */
    private var paymentUrlParams: String? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            page1Params = it.getString("PAGE1_PARAMS")
            page2Params = it.getString("PAGE2_PARAMS")
            page3Params = it.getString("PAGE3_PARAMS")
            page4Params = it.getString("PAGE4_PARAMS")
            transactionRefNo = it.getString("TRANSACTION_REF_NO")
            paymentUrlParams = it.getString("PAYMENT_URL_PARAMS")
        }

        firebaseAnalytics = Firebase.analytics
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val contentView = inflater.inflate(R.layout.fragment_payment_web_view, container, false)

        val rltRegisterBack = requireActivity().findViewById<RelativeLayout>(R.id.rlt_back_parent)
        rltRegisterBack.visibility = View.GONE

        val viewRegistrationHeader = requireActivity().findViewById<View>(R.id.view_registration_header)
        viewRegistrationHeader.visibility = View.GONE

        val txtRegisterTitle = requireActivity().findViewById<TextView>(R.id.txt_register_title)
        txtRegisterTitle.text = getString(R.string.payment)

        val rltHeaderBack = requireActivity().findViewById<RelativeLayout>(R.id.rlt_register_back)
        rltHeaderBack.setOnClickListener(PaymentReturnClickListener(this))

        // With no argument there is no URL to parse, so host and protocol stay empty.
        val urlParams = paymentUrlParams?.let { URL(it) }

        val host = urlParams?.host ?: ""
        val protocol = urlParams?.protocol ?: ""

        val webView = contentView.findViewById<WebView>(R.id.webView_payment_register)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        // A mutable box lets ProgressWebChromeClient keep counting across calls. Starting at 0
        // makes the first progress callback show the dialog.
        val progressCount = Ref.IntRef()
        progressCount.element = 0

        val loadingDialog = createProgressDialog(activity)
        webView.webChromeClient = ProgressWebChromeClient(progressCount, loadingDialog)
        webView.webViewClient = PaymentWebViewClient(this, protocol, host)

        // Clearing history, form data and cache, then setting LOAD_NO_CACHE, makes each visit
        // fetch the payment page fresh instead of reusing stored data.
        webView.clearHistory()
        webView.clearFormData()
        webView.clearCache(true)

        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        paymentUrlParams?.let {
            webView.loadUrl(paymentUrlParams.toString())
        }

        // DismissDialogRunnable runs on the main thread 10 seconds after the view is built,
        // whether or not the page reached 80% progress.
        Handler(Looper.getMainLooper()).postDelayed(
            DismissDialogRunnable(loadingDialog),
            10000L
        )

        return contentView
    }

    override fun onResume() {
        super.onResume()

        firebaseAnalytics.logScreenView("registration_member_payment_gateway")
    }
}
