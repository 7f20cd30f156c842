/*
 * Receives the location permission result, marks the home as loaded, then either fetches the
 * location or loads the home page without it.
 */
package com.galvovik.hometeamns.view

class ProfileResponsePermissionHandler(private val activity: HomeActivity) : (Boolean, Boolean) -> Unit {
    override fun invoke(permissionGranted: Boolean, permanentlyDenied: Boolean) {
        // Set before branching so later sidebar selections check permissions directly.
        activity.isHomeLoaded = true
        if (permissionGranted) {
            if (!activity.locationPending) {
                activity.fetchLocation()
            }

        } else {
            HomeActivity.fetchHomePage(activity, false)
        }
    }
}
