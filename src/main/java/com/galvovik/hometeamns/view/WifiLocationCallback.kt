/*
 * Handles the permission answer after the Wi-Fi SSID response: marks home loaded, fetches location
 * if granted and none pending, else loads home, setting skipRefresh when permanently denied.
 */
package com.galvovik.hometeamns.view

class WifiLocationCallback(
    private val activity: HomeActivity
) : (Boolean, Boolean) -> Unit {

    override fun invoke(isGranted: Boolean, isPermanentlyDenied: Boolean) {
        activity.isHomeLoaded = true
        if (isGranted) {
            if (!activity.locationPending) {
                activity.fetchLocation()
            }
        } else {
            if (isPermanentlyDenied) {
                activity.skipRefresh = true
            }
            activity.fetchHomePage(false)
        }
    }


}
