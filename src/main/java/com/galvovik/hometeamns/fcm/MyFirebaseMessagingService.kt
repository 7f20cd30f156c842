/*
 * Turns incoming push data messages into a system notification whose tap target is chosen from a
 * JSON string under the "data" key. The JSON "type" selects a web view, a deep link or a
 * verification update; verification updates are sent as a local "villa_access" broadcast and are
 * not shown. Logged-in state from SharedPrefManager picks between the home screens, and a parse
 * failure keeps the splash screen as the target, tagged as a general action.
 */
package com.galvovik.hometeamns.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.storage.SharedPrefManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.HomeActivity
import com.galvovik.hometeamns.view.SplashActivity
import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        // A new token needs no handling here.
    }

    /**
     * Title, body and details come only from the data payload, so a message carrying only a
     * notification block gives a null title and body.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val remoteTitle = remoteMessage.data["title"]
        val remoteBody = remoteMessage.data["body"]
        val remoteDetails = remoteMessage.data["data"]

        // The splash screen stays the target for unknown types, failed parsing, and deep links
        // while logged out.
        var intent = Intent(this, SplashActivity::class.java)
        var isFromVerification = false
        var isFromGeneralAction = false

        try {
            // A missing "data" entry becomes the text "null" here, which is not a JSON object, so
            // parsing throws and the general-action path runs.
            val jsonData = JSONObject(remoteDetails.toString())
            val type = jsonData.optString("type")
            val redirectionTitle = jsonData.optString("title")
            val redirectionUrl = jsonData.optString("url")
            val event = jsonData.optString("event")
            val id = jsonData.optString("id")
            val dealType = jsonData.optString("deal_type")

            // A "url" type opens a home screen with web view extras; unlike deep links it goes to
            // the guest home when logged out.
            if (type == "url") {
                intent = if (SharedPrefManager.getInstance(this).isLoggedIn) {
                    Intent(this, HomeActivity::class.java)
                } else {
                    Intent(this, GuestHomeActivity::class.java)
                }
                intent.putExtra("webView_type", 2)
                intent.putExtra("webView_title", redirectionTitle)
                intent.putExtra("webView_url", redirectionUrl)
            } else if (type == "deeplink") {
                if (SharedPrefManager.getInstance(this).isLoggedIn) {
                    intent = Intent(this, HomeActivity::class.java)
                }

                intent.putExtra("notification_event", event)
                intent.putExtra("notification_id", id)
                intent.putExtra("notification_dealType", dealType)
                intent.putExtra("notification_title", redirectionTitle)
            } else if (type == "verification") {
                val verificationIntent = Intent("villa_access")
                verificationIntent.putExtra("action", "verification")
                verificationIntent.putExtra("status", jsonData.optString("status"))
                verificationIntent.putExtra("booking_id", jsonData.optString("booking_id"))
                verificationIntent.putExtra("event", jsonData.optString("event"))
                // LocalBroadcastManager delivers only to receivers registered within this app
                // process.
                LocalBroadcastManager.getInstance(this).sendBroadcast(verificationIntent)
                isFromVerification = true
            }

            // Every parsed message gets this extra, even when "type" is absent and reads as an
            // empty string.
            intent.putExtra("notification_type", type)
        } catch (e: JSONException) {
            e.printStackTrace()
            isFromGeneralAction = true
        }

        if (isFromGeneralAction) {
            intent.putExtra("notification_action", "general")
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent from an earlier
        // message is reused and its extras overwritten with this message's.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notificationChannelId = getString(R.string.default_notification_channel_id)
        val notificationSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
            NotificationCompat.Builder(this, notificationChannelId)

        notificationBuilder.setSmallIcon(R.drawable.ic_hometeam)
            .setContentTitle(remoteTitle)
            .setContentText(remoteBody)
            .setAutoCancel(true)
            .setSound(notificationSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val channel = NotificationChannel(
            notificationChannelId,
            "HomeTeamNS",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(channel)

        // Verification messages are only broadcast, not shown.
        if (!isFromVerification) {
            // Fixed id 0 means each new notification replaces the one shown before.
            notificationManager.notify(0, notificationBuilder.build())
        }
    }
}
