/*
 * Ends the session whatever the result: it cancels pending Wi-Fi checks, clears the stored token
 * and auth, and opens LoginActivity as a fresh task, discarding the existing back stack.
 */
package com.galvovik.hometeamns.provider

import android.content.Intent
import app.network.ApiClient
import app.storage.SharedPrefManager
import com.android.volley.VolleyError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.view.login.LoginActivity

class RevokeDeviceTokenHandler(private val apiClient: ApiClient): (String,String?,VolleyError?)->Unit {
    override fun invoke(result: String, data: String?, error: VolleyError?) {
        val globalApp = GlobalApp.getInstance()
        globalApp?.cancelPendingWifiChecks()
        val activity = apiClient.activity

        // With no live activity, only the Wi-Fi checks are cancelled; stored credentials stay and
        // no navigation happens.
        if(activity != null && !activity.isFinishing) {
            SharedPrefManager.getInstance(activity).clearToken()
            SharedPrefManager.getInstance(activity).clearAuth()
            val i = Intent(activity, LoginActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(i)
        }
    }
}
