/*
 * Leaves the payment web view and rebuilds the payment page. It passes the web view fragment's
 * four page parameter sets and its transaction reference.
 */
package app.registration.ui;

import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.registration.fragment.PaymentFragment;

/** Returns from the payment webview to the payment page */
public final class PaymentReturnClickListener implements View.OnClickListener {
  public final PaymentWebViewFragment fragment;

  /** @param [fragment] PaymentWebViewFragment instance */
  public PaymentReturnClickListener(final PaymentWebViewFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    var fragmentManager = fragment.requireActivity().getSupportFragmentManager();

    var fragmentTransaction = fragmentManager.beginTransaction();
    // The last argument is false here, whereas PaymentWebViewClient passes true when it sees the
    // completion page. That flag is the only difference between the two routes back.
    fragmentTransaction.replace(
        R.id.fl_registration,
        PaymentFragment.newInstance(
            fragment.page1Params,
            fragment.page2Params,
            fragment.page3Params,
            fragment.page4Params,
            fragment.transactionRefNo,
            false));
    fragmentTransaction.commit();
  }
}
