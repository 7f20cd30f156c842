/*
 * Ends the local session after a device-token revoke request, with the same steps whatever the
 * request's result, response or error.
 */
package com.galvovik.hometeamns.adapters

import android.content.Intent
import app.storage.SharedPrefManager
import app.ui.adapters.SidebarAdapter
import com.android.volley.VolleyError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.view.login.LoginActivity

/**
 * Clears the stored session and returns to the login screen, whatever the response.
 */
class RevokeDeviceTokenCallback(private var sidebarAdapter: SidebarAdapter) : (String, String?, VolleyError?) -> Unit {
    /**
     * All three arguments are ignored, so a failed request still logs the user out locally.
     */
    override fun invoke(p1: String, p2: String?, p3: VolleyError?) {
        GlobalApp.getInstance()?.cancelPendingWifiChecks()
        SharedPrefManager.getInstance(sidebarAdapter.activity).clearToken()
        SharedPrefManager.getInstance(sidebarAdapter.activity).clearAuth()
        val intent = Intent(sidebarAdapter.activity, LoginActivity::class.java)
        // Clearing the task removes every earlier screen, so Back cannot return to signed-in
        // pages.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        sidebarAdapter.activity.startActivity(intent)
    }
}
