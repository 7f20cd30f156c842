/*
 * Handles the Wi-Fi SSID list response in two independent steps. First, whatever the result, it
 * runs the location decision: fetchHomePage(false) on a recorded permanent denial, a permission
 * request through WifiLocationCallback before home is loaded, or else a location fetch or home
 * load based on the granted permissions. Second, on a "success" result with is_success true, it
 * appends each usable entry to activity.wifiItems as WifiData and asks GlobalApp to request a
 * Wi-Fi connection for that list.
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
import com.galvovik.hometeamns.models.WifiData
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class WifiSsidCallback(
    private val activity: HomeActivity
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, body: String?, error: VolleyError?) {
        // This step runs before and regardless of the result value, so an error result still moves
        // the home screen forward.
        if (!SharedPrefManager.getInstance(activity).permissionPrefs.getBoolean("isPermissionPermanentlyDenied", false)) {
            if (!activity.isHomeLoaded) {
                val permissionHelper = PermissionHelper(activity, WifiLocationCallback(activity))
                permissionHelper.requestLocationPermission()
            } else {
                // Fine and coarse location must both be granted to take the location fetch path.
                val isLocationGranted = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED

                if (isLocationGranted) {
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


        when (result) {
            "success" -> {
                body?.let {
                    try {
                        val json = JSONObject(it)
                        val isSuccess = json.optBoolean("is_success")
                        val responseMessage = json.optString("response_message")
                        if (isSuccess) {
                            // A missing data array skips the Wi-Fi request entirely, though the
                            // location step above has already run.
                            val data = json.optJSONArray("data") ?: return@let
                            for (i in 0 until data.length()) {
                                val item = data.optJSONObject(i)
                                val ssid = item.optString("ssid")
                                val password = item.optString("password")
                                // Coordinates default to 0.0 when absent or not numeric; radius
                                // falls back to 0 through optInt.
                                val directionLat = item.optDouble("directionlat", 0.0)
                                val directionLong = item.optDouble("directionlong", 0.0)
                                val radius = item.optInt("radius")
                                // An entry is kept only when both ssid and password are neither
                                // empty nor the text "null"; for example, ssid "Hall" with an
                                // empty password is dropped.
                                if (ssid != "" && ssid != "null" && password != "" && password != "null") {
                                    // On the path from ProfileResponseCallback, the list was
                                    // cleared just before the request, so these entries are added
                                    // to an empty list.
                                    activity.wifiItems.add(
                                        WifiData(
                                            wifiID = ssid,
                                            wifiPass = password,
                                            clubhouseLat = directionLat,
                                            clubhouseLong = directionLong,
                                            clubhouseRadius = radius
                                        )
                                    )
                                }
                            }
                            // The activity is held only weakly, so the application object does not
                            // keep it alive after it is destroyed; a null instance skips both
                            // calls.
                            GlobalApp.getInstance()?.activityRef = java.lang.ref.WeakReference(activity)
                            GlobalApp.getInstance()?.requestWifiConnection(activity.wifiItems)
                        } else {
                            showDismissableAlert(activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        val errorMessage = activity.getString(R.string.general_api_error_message)
                        showDismissableAlert(activity, "", errorMessage)
                    }
                }

            }
        }
    }
}
