/*
 * Handles two actions for the family page, chosen by type. PDPA opens the privacy policy in a web
 * dialog; any other value saves the fragment's state and replaces the page with
 * CommunicationFragment.
 */
package app.registration.ui

import android.app.Dialog
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import app.biometric.DialogDismissListener
import app.biometric.LinkWebViewClient
import com.galvovik.hometeamns.R

/**
 * OnClickListener for the privacy policy link and the back action on the family
 * social page
 */
class TermsClickListener(private val type: Int, private val fragment: FamilySocialFragment) : View.OnClickListener {
    companion object {
        const val PDPA = 1
    }
    override fun onClick(view: View?) {
        if (type == PDPA) {
            /* Open a new dialog and load the PDPA page */
            val alertDialog =
                Dialog(
                    fragment.requireActivity(),
                    R.style.CustomDialog
                )
            alertDialog.setCancelable(true)
            alertDialog.setContentView(R.layout.dialog_webview)
            // The WebView is looked up again from the dialog's layout for each setting; JavaScript
            // and DOM storage are turned on before the page loads.
            alertDialog.findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
            alertDialog.findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true
            val cookieManager = CookieManager.getInstance()
            // Third-party cookies are accepted for this WebView through the process-wide
            // CookieManager.
            cookieManager.setAcceptThirdPartyCookies(alertDialog.findViewById<WebView>(R.id.webview), true)
            alertDialog.findViewById<WebView>(R.id.webview).webViewClient = LinkWebViewClient()
            // History, form data and cache are cleared and caching is disabled, so the page is
            // fetched fresh each time the dialog opens.
            alertDialog.findViewById<WebView>(R.id.webview).clearHistory()
            alertDialog.findViewById<WebView>(R.id.webview).clearFormData()
            alertDialog.findViewById<WebView>(R.id.webview).clearCache(true)
            alertDialog.findViewById<WebView>(R.id.webview).settings.cacheMode = WebSettings.LOAD_NO_CACHE
            alertDialog.findViewById<WebView>(R.id.webview).loadUrl("https://www.membership.example/pdpa/")
            // The close control dismisses the dialog; setCancelable above also lets the back key
            // close it.
            alertDialog.findViewById<RelativeLayout>(R.id.rlt_webView_close).setOnClickListener(
                DialogDismissListener(alertDialog))
            alertDialog.show()
        } else {
            // Saves first so CommunicationFragment receives the current list and checkbox state.
            fragment.saveRegistrationData()
            val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.fl_registration,
                CommunicationFragment.newInstance(fragment.pageOneParams,fragment.pageTwoParams,fragment.pageThreeParams,fragment.registrationData.toString())
            )
            transaction.commit()
        }
    }
}
