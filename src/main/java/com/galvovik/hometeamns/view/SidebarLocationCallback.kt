package com.galvovik.hometeamns.view

/**
 * Handles the permission answer after a sidebar tap: marks home loaded, fetches location if
 * granted and none pending, else loads home without touching skipRefresh.
 */
class SidebarLocationCallback(
    private val activity: HomeActivity
) : (Boolean, Boolean) -> Unit {

    override fun invoke(isGranted: Boolean, isPermanentlyDenied: Boolean) {
        activity.isHomeLoaded = true
        if (isGranted) {
            if (!activity.locationPending) {
                activity.fetchLocation()
            }
        } else {
            activity.fetchHomePage(false)
        }
    }
}
