/*
 * Keeps all navigation inside the payment web view and checks each finished page load against a
 * completion address built from the given scheme and host. When that address loads, the
 * registration container is replaced with a fresh payment page. That page carries the fragment's
 * page parameters and transaction reference, with the final flag set to true.
 */
package app.registration.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.registration.fragment.PaymentFragment;

/** Loads payment pages in the webview and returns to the payment page when the payment completes */
public final class PaymentWebViewClient extends WebViewClient {
  public final PaymentWebViewFragment fragment;
  public final String scheme;
  public final String host;

  /**
   * @param [fragment] PaymentWebViewFragment instance
   * @param [scheme] transaction scheme
   * @param [host] transaction host
   */
  public PaymentWebViewClient(final PaymentWebViewFragment fragment, final String scheme, final String host) {
    this.fragment = fragment;
    this.scheme = scheme;
    this.host = host;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // A null url fails the instanceof test, so nothing is loaded.
    if (url instanceof String) {
      view.loadUrl(url);
    }

    // Returning true tells the WebView the request was handled here, so every link opens through
    // the loadUrl call above, in this same view.
    return true;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);

    if (kotlin.text.StringsKt.equals(url, scheme + "://" + host + "/completepayment", false)) {
      var fragmentManager = fragment.requireActivity().getSupportFragmentManager();

      var fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.replace(
          R.id.fl_registration,
          PaymentFragment.newInstance(
              fragment.page1Params,
              fragment.page2Params,
              fragment.page3Params,
              fragment.page4Params,
              fragment.transactionRefNo,
              true));
      fragmentTransaction.commit();
    }
  }
}
