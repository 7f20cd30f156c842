package com.galvovik.hometeamns.view.payment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebSettings
import android.webkit.WebView
import app.payment.DialogDismissRunnable
import app.payment.PaymentWebChromeClient
import app.payment.PaymentWebViewClient
import app.ui.MainActivity
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.createProgressDialog
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * Shows the payment provider's page (the "paymentModeRef" extra). When the page reaches
 * scheme://host/completepayment, PaymentWebViewClient flags the payment for completion and leaves
 * this screen, so the payment options screen underneath completes it on resume.
 */
class PaymentWebViewActivity : MainActivity() {

    /** The flow that started the payment, e.g. "ADD_FAMILY_TYPE" or a voucher type. */
    var module: String? = null
    var transactionRefNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_webview)

        module = intent.getStringExtra("module")
        transactionRefNo = intent.getStringExtra("transactionRefNo")
        val paymentModeRef = intent.getStringExtra("paymentModeRef")

        val webView = findViewById<WebView>(R.id.webView_payment)
        // Without a page address there is nothing to pay on.
        if (paymentModeRef == null) {
            finish()
            return
        }
        // The scheme and host of the payment page form the completion address.
        val url = URL(paymentModeRef)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The counter starts at 0, so the first progress update shows the dialog.
        val progressCounter = Ref.IntRef()
        progressCounter.element = 0
        val progressDialog = createProgressDialog(this)
        webView.webChromeClient = PaymentWebChromeClient(progressCounter, progressDialog)
        webView.webViewClient = PaymentWebViewClient(this, url.protocol, url.host)
        // Each load fetches the page fresh instead of reusing earlier content.
        webView.clearHistory()
        webView.clearFormData()
        webView.clearCache(true)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.loadUrl(paymentModeRef)

        // The dialog is dismissed after 10 s whatever the page progress.
        Handler(Looper.getMainLooper()).postDelayed(DialogDismissRunnable(progressDialog), 10000)
    }
}
