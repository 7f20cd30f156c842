/*
 * Shows a web page from the intent's "url" in a WebView, with the toolbar layout chosen by the
 * "type" extra. Before loading, it wipes web storage, cookies, history, form data and cache, and
 * turns caching off, so each visit starts with no earlier web state. A WebChromeClient drives the
 * progress dialog and answers microphone requests via runtime permissions. A delayed runnable is
 * also queued with the same dialog. Separately, onResume maps the "firebase_module" extra, plus
 * login state, to an analytics screen name and logs it.
 */
package com.galvovik.hometeamns.view

import android.Manifest
import android.annotation.TargetApi
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.biometric.GrantedStateListener
import app.biometric.PermissionHelper
import app.storage.SharedPrefManager
import app.ui.BookingWebViewClient
import app.ui.DialogDismissRunnable
import app.ui.MainActivity
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.createProgressDialog
import com.karumi.dexter.Dexter

class WebViewActivity : MainActivity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set only for type 2. When true, onBackPressed does nothing at all, so the screen can only be
     * left via the home button.
     */
    private var hideBackButton: Boolean = false

    /**
     * Kotlin pairs the else with the inner if, so with back enabled a WebView that can go back
     * steps back, and otherwise the activity handles back; when hideBackButton is true neither
     * branch runs.
     */
    override fun onBackPressed() {
        if (!hideBackButton)
            if (findViewById<WebView>(R.id.webView).canGoBack())
                findViewById<WebView>(R.id.webView).goBack()
        else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        firebaseAnalytics = Firebase.analytics

        // Defaults to 0 when absent. Values other than 0, 1 or 2 match no branch and leave both
        // toolbars as the layout defines them.
        val type = intent.getIntExtra("type", 0)
        when (type) {
            0 -> {
                val title = intent.getStringExtra("title")
                findViewById<TextView>(R.id.txt_toolbar_title).text = title.toString()
                findViewById<LinearLayout>(R.id.ln_webView_toolbar).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ln_webView_toolbar2).setVisibility(View.GONE)
            }
            1 -> {
                findViewById<LinearLayout>(R.id.ln_webView_toolbar).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ln_webView_toolbar2).setVisibility(View.VISIBLE)
            }
            // Type 2 is the type 0 toolbar with the back control hidden and back presses ignored.
            2 -> {
                hideBackButton = true
                findViewById<RelativeLayout>(R.id.rlt_webView_back).setVisibility(View.GONE)
                val title = intent.getStringExtra("title")
                findViewById<TextView>(R.id.txt_toolbar_title).text = title.toString()
                findViewById<LinearLayout>(R.id.ln_webView_toolbar).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ln_webView_toolbar2).setVisibility(View.GONE)
            }
        }
        val url = intent.getStringExtra("url")
        findViewById<RelativeLayout>(R.id.rlt_webView_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.ln_webView_toolbar2).setOnClickListener {
            onBackPressed()
        }

        // finishAffinity closes this activity and every activity beneath it in the task that
        // shares its affinity, rather than returning one step.
        findViewById<LinearLayout>(R.id.ln_webView_toolbar_home).setOnClickListener {
            this.finishAffinity()
        }

        // JavaScript and DOM storage are enabled before any client is attached or URL loaded, so
        // the first page load already has them.
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true

        // Counts onProgressChanged calls, so the dialog is shown only on the first call of the
        // whole activity, not for each later page load.
        var count = 0

        var dialogDismiss = false
        var disableGoBack = false

        val progress = createProgressDialog(this)

        val module = intent.getStringExtra("module")

        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if(count == 0) {
                    progress?.show()
                }
                // Hides the dialog at 85% instead of waiting for 100, so the page is visible while
                // the last resources finish; every later call at or above 85 dismisses again.
                if (newProgress >= 85) {
                    progress?.dismiss()
                }
                count++
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (request != null) {
                    // Only RESOURCE_AUDIO_CAPTURE is acted on; any other requested resource is
                    // neither granted nor denied here.
                    for (permission in request.resources) {
                        when (permission) {
                            PermissionRequest.RESOURCE_AUDIO_CAPTURE -> {
                                // On grant the callback grants every resource in the request, not
                                // just audio capture.
                                val permissionHelper = PermissionHelper(this@WebViewActivity) { granted, isDifferent ->
                                    if (granted) {
                                        request.grant(request.resources)
                                    }
                                }
                                // Grant right away if both audio permissions are already held, else ask through Dexter
                                if (ContextCompat.checkSelfPermission(permissionHelper.activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(permissionHelper.activity, Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    // Calls the same completion handler Dexter's listener would
                                    // use, as granted, so both paths end in one grant.
                                    permissionHelper.completionHandler.invoke(true, false)
                                } else {
                                    Dexter.withActivity(permissionHelper.activity)
                                        .withPermissions(
                                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                            Manifest.permission.RECORD_AUDIO
                                        ).withListener(GrantedStateListener(permissionHelper)).check()
                                }
                            }
                        }
                    }
                }
            }
        }

        // dialogDismiss and disableGoBack are local Booleans passed by value, so later changes
        // inside the client cannot reach these locals.
        findViewById<WebView>(R.id.webView).webViewClient = BookingWebViewClient(
            this, module,
            dialogDismiss, disableGoBack
        )

        // Clearing happens before loadUrl so the page never sees cookies, storage or cached
        // responses from an earlier visit; flush writes the emptied cookie store to disk.
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        findViewById<WebView>(R.id.webView).clearHistory()
        findViewById<WebView>(R.id.webView).clearFormData()
        findViewById<WebView>(R.id.webView).clearCache(true)
        // LOAD_NO_CACHE makes every request in this WebView go to the network, keeping the cache
        // cleared above empty.
        findViewById<WebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_NO_CACHE

        findViewById<WebView>(R.id.webView).loadUrl(url.toString())

        // Dismiss the progress dialog after 15 seconds
        Handler(Looper.getMainLooper()).postDelayed(DialogDismissRunnable(progress), 15000)
    }

    /**
     * Runs on each resume, so returning to this screen logs the same screen name again.
     */
    override fun onResume() {
        super.onResume()
        val module = intent.getStringExtra("firebase_module")
        var message = ""
        if(module != null) {
            // Most modules become member_ or guest_ names by login state; cathay, update_portal,
            // card_download, notifications and giveaways always log one fixed name. Any unknown
            // module leaves message empty.
            when(module) {
                "cathay" -> {
                    message = "member_promotion_cathay"
                }
                "feedback" -> {
                    if(SharedPrefManager.getInstance(this).isLoggedIn())
                        message = "member_feedback"
                    else
                        message = "guest_feedback"
                }
                "course" -> {
                    if(SharedPrefManager.getInstance(this).isLoggedIn())
                        message = "member_courses"
                    else
                        message = "guest_courses"
                }
                "faq" -> {
                    if(SharedPrefManager.getInstance(this).isLoggedIn())
                        message = "member_faqs"
                    else
                        message = "guest_faqs"
                }
                "chat" -> {
                    if(SharedPrefManager.getInstance(this).isLoggedIn())
                        message = "member_contact_chat"
                    else
                        message = "guest_contact_chat"
                }
                "event" -> {
                    if(SharedPrefManager.getInstance(this).isLoggedIn())
                        message = "member_events"
                    else
                        message = "guest_events"
                }
                "frontLine" -> {
                    if(SharedPrefManager.getInstance(this).isLoggedIn())
                        message = "member_frontline_detail"
                    else
                        message = "guest_frontline_detail"
                }
                "facilities" -> {
                    if(SharedPrefManager.getInstance(this).isLoggedIn())
                        message = "member_facility_detail"
                    else
                        message = "guest_facility_detail"
                }
                "360-View" -> {
                    if(SharedPrefManager.getInstance(this).isLoggedIn())
                        message = "member_clubhouse_360_view"
                    else
                        message = "guest_clubhouse_360_view"
                }
                "clubhouse_offering" -> {
                    // A missing title is interpolated as "null", giving for example
                    // "member_clubhouse_offering_null".
                    val name = intent.getStringExtra("title")
                    if(SharedPrefManager.getInstance(this).isLoggedIn())
                        message = "member_clubhouse_offering_$name"
                    else
                        message = "guest_clubhouse_offering_$name"
                }
                "update_portal" -> {
                    message = "update_portal"
                }
                "card_download" -> {
                    message = "my_account_digital_membership_card_download"
                }
                "notifications" -> {
                    message = "push_notification_webview"
                }
                "giveaways" -> {
                    message = "member_promotion_giveaways"
                }
            }
        }
        // The empty string means no module matched or none was given, so nothing is logged.
        if (message != "") {
            logScreenView(firebaseAnalytics, message)
        }
    }
}
