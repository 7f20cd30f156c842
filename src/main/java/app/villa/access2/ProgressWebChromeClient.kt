/*
 * Shows the dialog on the first progress report and dismisses it once progress reaches 80. The
 * shared counter only grows here, so later loads do not show the dialog again unless its holder
 * resets the counter.
 */
package app.villa.access2

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class ProgressWebChromeClient(
    val progressCounter: Ref.IntRef,
    val progressDialog: AlertDialog?
) : WebChromeClient() {


    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (progressCounter.element == 0)
            progressDialog?.show()
        if (newProgress >= 80)
            progressDialog?.dismiss()
        progressCounter.element += 1
    }
}
