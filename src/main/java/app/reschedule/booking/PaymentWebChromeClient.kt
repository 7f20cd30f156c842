package app.reschedule.booking

import android.webkit.WebChromeClient
import androidx.appcompat.app.AlertDialog
import android.webkit.WebView
import kotlin.jvm.internal.Ref

/** Shows the progress dialog on the first progress update and hides it once progress reaches 80. */
internal class PaymentWebChromeClient(
    private val progressCounter: Ref.IntRef,
    private val progressDialog: AlertDialog?,
) : WebChromeClient() {

    /**
     * The counter starts at 0, so the dialog shows only on the first update. Any update at 80 or
     * more dismisses it.
     */
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        if (progressCounter.element == 0) {
            progressDialog?.show()
        }
        if (newProgress >= 80) {
            progressDialog?.dismiss()
        }
        progressCounter.element++
    }
}
