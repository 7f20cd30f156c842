/*
 * Reacts to a sidebar selection whose id is -1 by closing the drawer and then choosing between a
 * location permission request, a location fetch, or a plain home-page fetch. The persisted
 * permanent-denial flag is checked first. isHomeLoaded decides whether permission is requested
 * through PermissionHelper, whose answer goes to ProfileResponsePermissionHandler. Otherwise the
 * current fine and coarse location grants are checked directly.
 */
package com.galvovik.hometeamns.view

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.biometric.PermissionHelper
import app.storage.SharedPrefManager
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.SidebarItem

class ProfileResponseHandler(private val activity: HomeActivity) : (SidebarItem) -> Unit {
    override fun invoke(selectedItem: SidebarItem) {
        // Any other id is ignored.
        if (selectedItem.id == -1) {
            //Close the drawer before requesting location
            val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START)
            }

            // permission was already permanently denied? just fetch home as is
            if (SharedPrefManager.getInstance(activity).permissionPrefs.getBoolean("isPermissionPermanentlyDenied", false)) {
                // Once permission is marked permanently denied, no prompt is shown again and the
                // home page loads without location.
                HomeActivity.fetchHomePage(activity, false)
                return
            }

            // Request permission if not asked yet, else fetch the location if granted
            // or fetch home as is

            if (!activity.isHomeLoaded) {
                // The first time through, the decision moves to ProfileResponsePermissionHandler,
                // which sets isHomeLoaded so later selections skip the prompt.
                val permissionHelper =
                    PermissionHelper(activity, ProfileResponsePermissionHandler(activity))
                permissionHelper.requestLocationPermission()
            } else {
                // check if permission is granted or not
                val fineLocationGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                val coarseLocationGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)

                // Both fine and coarse grants are required; having only one counts as not granted.
                if (fineLocationGranted == PackageManager.PERMISSION_GRANTED
                    && coarseLocationGranted == PackageManager.PERMISSION_GRANTED
                ) {
                    // Skips starting a second location request while one is still pending, so the
                    // handler does nothing in that case.
                    if (!activity.locationPending) {
                        activity.fetchLocation()
                    }
                } else {
                    HomeActivity.fetchHomePage(activity, false)
                }
            }

        }
    }
}
