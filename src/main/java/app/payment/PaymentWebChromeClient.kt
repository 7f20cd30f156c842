/*
 * Ties an optional dialog to WebView page-load progress and counts every progress callback in a
 * counter the caller supplies.
 */
package app.payment

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class PaymentWebChromeClient(
    private val calls: Ref.IntRef,
    private val dialog: AlertDialog?,
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // Show the progress dialog on the first progress update only
        if (calls.element == 0) {
            dialog?.show()
        }
        // A first update that is already at 80 or more shows the dialog and then dismisses it
        // straight away.
        if (newProgress >= 80) {
            dialog?.dismiss()
        }
        calls.element++
    }
}
