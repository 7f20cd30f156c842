/*
 * Clears GlobalApp.suggestionPending on every broadcast received, and sets connectedViaSuggestion
 * only for the Wi-Fi suggestion post-connection action, so requestWifiConnection stops prompting.
 */
package com.galvovik.hometeamns

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

class WifiSuggestionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action.toString().equals(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)) {
            GlobalApp.connectedViaSuggestion = true
        }
        // Runs outside the check, so any other action still ends the pending state.
        GlobalApp.suggestionPending = false
    }
}
