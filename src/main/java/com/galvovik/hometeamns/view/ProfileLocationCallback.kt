/*
 * Handles the permission answer after a profile load: marks home loaded, fetches location if
 * granted and none is pending, otherwise loads home, setting skipRefresh on permanent denial.
 */
package com.galvovik.hometeamns.view

class ProfileLocationCallback(
    private val activity: HomeActivity,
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
