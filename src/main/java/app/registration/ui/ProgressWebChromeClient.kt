/*
 * Shows the loading dialog on the first progress callback and dismisses it once progress reaches
 * 80. The shared counter rises on every call, so only the first call shows the dialog.
 */
package app.registration.ui

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class ProgressWebChromeClient(
    private val progressCount: Ref.IntRef,
    private val loadingDialog: AlertDialog?
) : WebChromeClient() {
    override fun onProgressChanged(
        view: WebView?,
        newProgress: Int
    ) {
        if (progressCount.element == 0) {
            loadingDialog?.show()
        }

        if (newProgress >= 80) {
            loadingDialog?.dismiss()
        }

        progressCount.element++
    }
}
