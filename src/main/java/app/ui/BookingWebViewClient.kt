package app.ui

import android.app.Activity
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvovik.hometeamns.view.facilities.FacilitiesStatusActivity

/**
 * Page client of WebViewActivity. Every link opens inside the same WebView, so the screen's Back
 * handling can step back through the pages. module is the screen's "module" extra ("booking" for
 * facility pages, "cathay" for promotion links, "guest" from My Bookings, or null).
 * dialogDismiss becomes true once the first page has finished loading. While disableGoBack is true,
 * the history is cleared as each page finishes, so Back leaves the screen instead of going back
 * into the web flow. A facility booking page ends at its status address (…/facility_status?action=&id=),
 * which opens FacilitiesStatusActivity in place of this screen.
 */
class BookingWebViewClient(
    val activity: Activity,
    val module: String?,
    var dialogDismiss: Boolean,
    var disableGoBack: Boolean
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        if (module == "booking" && url.path.orEmpty().endsWith("/facility_status")) {
            activity.startActivity(Intent(activity, FacilitiesStatusActivity::class.java)
                .putExtra("action", url.getQueryParameter("action"))
                .putExtra("facilityID", url.getQueryParameter("id")))
            activity.finish()
            return true
        }
        view.loadUrl(request.url.toString())
        return true
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        dialogDismiss = true

        if (disableGoBack) {
            view.clearHistory()
        }
    }
}
