/*
 * WebView client that loads every requested URL in the same WebView and reports each navigation as
 * handled.
 */
package app.biometric;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LinkWebViewClient extends WebViewClient {
    // Opens every link inside the same WebView
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        if (url instanceof String) {
            view.loadUrl(url);
            return true;
        } else {
            // A null url is also reported as handled, so nothing loads.
            return true;
        }
    }
}
