/*
 * Handles the profile response and then moves the home screen to its next step. A success body
 * with is_success true goes to bindProfile; otherwise an alert is shown. Whether or not the body
 * parsed, a "success" result then either starts the one-time Wi-Fi SSID request, whose
 * WifiSsidCallback continues the flow, or runs the location decision directly.
 */
package com.galvovik.hometeamns.view

import android.Manifest
import android.content.pm.PackageManager
import app.biometric.PermissionHelper
import app.storage.SharedPrefManager
import androidx.core.content.ContextCompat
import com.android.volley.VolleyError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject
import app.network.ApiClient

class ProfileResponseCallback(
    private val activity: HomeActivity
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, body: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                body?.let {
                    try {
                        val json = JSONObject(it)
                        val isSuccess = json.optBoolean("is_success")
                        val responseMessage = json.optString("response_message")
                        if (isSuccess) {
                            // Unlike the other reads this uses getJSONObject, so a missing or
                            // non-object data field throws and ends in the JSONException branch
                            // with the generic error alert.
                            val data = json.getJSONObject("data")
                            activity.bindProfile(data)
                        } else {
                            showDismissableAlert(activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        val errorMessage = activity.getString(R.string.general_api_error_message)
                        showDismissableAlert(activity, "", errorMessage)
                    }
                }
                // Wi-Fi items are requested only the first time; afterwards the location check runs directly
                if (!GlobalApp.loggedIn) {
                    // The flag is set before the request is sent, so a later profile response
                    // takes the else branch even if the Wi-Fi request fails.
                    GlobalApp.loggedIn = true
                    // Emptied first because WifiSsidCallback appends to this list rather than
                    // replacing it.
                    activity.wifiItems.clear()
                    val apiClient = ApiClient(activity)
                    apiClient.get(
                        SharedPrefManager.getInstance(activity).accessToken,
                        "/homepage/get_wifi_ssid_items",
                        true,
                        false,
                        false,
                        WifiSsidCallback(activity)
                    )

                } else {
                    // A permanent denial recorded in permission prefs skips every location step
                    // and loads home without location.
                    if (!SharedPrefManager.getInstance(activity).permissionPrefs.getBoolean("isPermissionPermanentlyDenied", false)) {
                        // Before the first load, PermissionHelper asks the user and
                        // ProfileLocationCallback sets isHomeLoaded, so later responses take the
                        // direct permission check instead.
                        if (!activity.isHomeLoaded) {
                            val permissionHelper = PermissionHelper(activity, ProfileLocationCallback(activity))
                            permissionHelper.requestLocationPermission()
                        } else {
                            // Both fine and coarse must be granted; coarse-only access counts as
                            // not granted and falls through to fetchHomePage(false).
                            val isLocationGranted = ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(
                                        activity,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                    ) == PackageManager.PERMISSION_GRANTED

                            if (isLocationGranted) {
                                // When a location request is already pending, nothing further is
                                // triggered here.
                                if (!activity.locationPending) {
                                    activity.fetchLocation()
                                }
                            } else {
                                activity.fetchHomePage(false)
                            }
                        }
                    } else {
                        activity.fetchHomePage(false)
                    }
                }
            }
        }
    }
}
