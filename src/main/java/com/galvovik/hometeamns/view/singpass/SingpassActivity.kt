/*
 * Runs the Singpass sign-in screen: onCreate asks the backend's /singpass/authorize endpoint for
 * an auth URL while a progress bar shows. It then loads that URL into a WebView driven by
 * SingpassWebViewClient, or shows a toast and closes if the reply is unusable. The WebView client
 * and settings are applied in the same onCreate call that starts the request. GetDetailApiCall1 is
 * a separate network callback that returns a parsed profile to the calling activity as its result
 * and closes this screen. substringBetween is a text helper that cuts out the part between two
 * markers.
 */
package com.galvovik.hometeamns.view.singpass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import app.network.ApiClient
import app.ui.MainActivity
import app.ui.singpass.SingpassWebViewClient
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.singpass.SingpassInfoResponse
import com.galvovik.hometeamns.models.singpassauthorise.SingpassAuthorisation
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.google.gson.JsonParseException

class SingpassActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_singpass)

        val volleyService = ApiClient(this@SingpassActivity)
        val progressbar = findViewById<LinearLayout>(R.id.progressbar)
        progressbar.visibility = View.VISIBLE
        // Only the "success" result is handled. The progress bar is hidden first on every result,
        // so any other result just leaves the screen open with no page loaded.
        volleyService.get(null, "/singpass/authorize", true, true, false) { result, response, error ->
            progressbar.visibility = View.GONE
            Log.d("SINGPASS", response ?: "")
            when (result) {
                "success" -> {
                    // A JsonParseException from Gson becomes null here, so a malformed body takes
                    // the same toast-and-finish path as an is_success of false.
                    val singpassAuthorisation = try {
                        Gson().fromJson(
                            response ?: "",
                            SingpassAuthorisation::class.java
                        )
                    } catch (e: JsonParseException) {
                        e.printStackTrace()
                        null
                    }
                    // A failed or unreadable response, or an empty auth_url, closes the screen with a
                    // toast instead of leaving a blank WebView.
                    if (singpassAuthorisation != null && singpassAuthorisation.is_success && singpassAuthorisation.data.auth_url.length > 0) {
                        findViewById<WebView>(R.id.webview)
                            .loadUrl(singpassAuthorisation.data.auth_url)
                    } else {
                        Toast.makeText(
                            this@SingpassActivity,
                            "Something went wrong!!!",
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }
                }

            }
        }

        // JavaScript and DOM storage are switched on, and script may open windows. Page navigation
        // goes through SingpassWebViewClient, which is given this activity.
        val webview = findViewById<WebView>(R.id.webview)
        webview.webViewClient = SingpassWebViewClient(this)
        webview.settings.loadsImagesAutomatically = true
        webview.settings.javaScriptEnabled = true
        webview.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webview.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webview.settings.domStorageEnabled=true
        webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // The header back arrow goes through the back-press dispatcher, so it behaves like the
        // system back button.
        findViewById<ImageView>(R.id.img_facilities_back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

    }

    /**
     * Returns the text between [startChar] and [closeChar], or [input] itself
     * when either marker is missing.
     */
    fun substringBetween(
        input: String,
        startChar: String,
        closeChar: String?,
    ): String {
        try {
            // Example: for input "a[bc]d" with "[" and "]", "[" is found at 1, the search for "]"
            // starts at 2 and finds it at 4, and substring(2, 4) returns "bc". A null closeChar,
            // once startChar is found, throws at the !! and lands in the catch, so the input comes
            // back unchanged.
            val indexOfOpen = input.indexOf(startChar)
            if (indexOfOpen != -1) {
                val indexOfClose: Int =
                    input.indexOf(closeChar!!, indexOfOpen + startChar.length)
                if (indexOfClose != -1) {
                    return input.substring(indexOfOpen + startChar.length, indexOfClose)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return input
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Hands the Singpass profile back to the caller as the "info" extra.
     */
    class GetDetailApiCall1 (private val activity: SingpassActivity) :
        Function3<String, String?, VolleyError?, Unit> {
        /**
         * Only a "success" result with a non-null body does anything. If Gson cannot parse the
         * body, the screen stays open with the general API error alert instead of returning a
         * result.
         */
        override fun invoke(result: String, response: String?, error: VolleyError?) {
            when (result) {
                "success" -> if (response != null) {
                    try {
                        val resultIntent=Intent()
                        Log.d("OBJECT",response)
                        val info=
                            Gson().fromJson(response, SingpassInfoResponse::class.java)
                        resultIntent.putExtra("info",info)
                        activity.setResult(Activity.RESULT_OK,resultIntent)
                        activity.finish()
                    } catch (e: JsonParseException) {
                        e.printStackTrace()
                        val message = activity.getString(R.string.general_api_error_message)
                        showDismissableAlert(activity,"",message)
                    }
                }
            }
        }
    }
}
