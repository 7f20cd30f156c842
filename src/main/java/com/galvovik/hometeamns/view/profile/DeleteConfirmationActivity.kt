/*
 * Confirms account deletion: two buttons get click listeners built with indices 0 and 1. The
 * shared revokeDeviceToken posts the push token for revocation, then wipes the stored credentials
 * and restarts at the login screen whatever the server replies. DeleteAccountCallback calls it
 * after a successful deletion and reads this activity's firebaseAnalytics.
 */
package com.galvovik.hometeamns.view.profile

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.login.LoginActivity

import app.network.ApiClient
import app.storage.SharedPrefManager

import unnamed.DeleteAccountClickListener

class DeleteConfirmationActivity : app.ui.MainActivity() {
    /**
     * Assigned in onCreate; DeleteAccountCallback logs through it, so the activity must be created
     * before that callback runs.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_confirmation)

        firebaseAnalytics = Firebase.analytics

        findViewById<Button>(R.id.btn_delete_account).setOnClickListener(
            DeleteAccountClickListener(
                0, this
            )
        )
        findViewById<Button>(R.id.btn_delete_account_cancel).setOnClickListener(
            DeleteAccountClickListener(
                1, this
            )
        )


    }

    companion object {
        const val DEFAULT_INDEX = 0

        fun revokeDeviceToken(activity: DeleteConfirmationActivity) {
            val apiClient = ApiClient(activity)
            val params: MutableMap<String, String> = HashMap()
            // The stored push token is sent as text; toString means a null token is sent as the
            // string null rather than failing.
            params["token"] = SharedPrefManager.getInstance(activity).getToken().toString()
            apiClient.post(
                SharedPrefManager.getInstance(activity).accessToken,
                "/notification/revoke_device_token",
                true,
                params,
                false
            ) { _, _, _ ->
                // the session is cleared whatever the server answered
                SharedPrefManager.getInstance(activity).clearToken()
                // Credentials are cleared before LoginActivity starts, so it opens signed out.
                SharedPrefManager.getInstance(activity).clearAuth()

                val intent = Intent(activity, LoginActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the current task, so Back cannot
                // return to the deleted account's screens.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                activity.startActivity(intent)
            }
        }
    }
}
