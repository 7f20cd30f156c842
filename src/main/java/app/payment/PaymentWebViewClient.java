package app.payment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovik.hometeamns.GlobalApp;
import com.galvovik.hometeamns.view.payment.PaymentWebViewActivity;

import java.util.Objects;

public final class PaymentWebViewClient extends WebViewClient {
    public final PaymentWebViewActivity activity;
    public final String scheme;
    public final String host;

    public PaymentWebViewClient(PaymentWebViewActivity paymentWebViewActivity, String str, String str2) {
        this.activity = paymentWebViewActivity;
        this.scheme = str;
        this.host = str2;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // The URL must equal the completion address exactly, so one with a query string or
        // trailing slash does not match.
        if ((url instanceof String) && Objects.equals(url, this.scheme + "://" + this.host + "/completepayment")) {
            GlobalApp.wifiSuggestionsEnabled = true;
            this.activity.onBackPressed();
        }
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url instanceof String) {
            webView.loadUrl(url);
        }
        // Returning true after loadUrl keeps the system from handling the link itself.
        return true;
    }
}
