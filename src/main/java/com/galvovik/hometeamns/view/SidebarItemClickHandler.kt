/*
 * Handles sidebar item taps, but only the item with id -1 is acted on; any other id does nothing.
 * That item closes the start-edge drawer if open, then runs the same location decision used after
 * a profile load, with SidebarLocationCallback receiving the permission answer.
 */
package com.galvovik.hometeamns.view

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.biometric.PermissionHelper
import app.storage.SharedPrefManager
import androidx.core.content.ContextCompat
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.SidebarItem

class SidebarItemClickHandler(
    private val activity: HomeActivity,
) : (SidebarItem) -> Unit {

    override fun invoke(item: SidebarItem) {
        when (item.id) {
            -1 -> {
                // GravityCompat.START targets the drawer on the layout's start edge, which is the
                // left side in left-to-right locales.
                if (activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
                    activity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

                if (!SharedPrefManager.getInstance(activity).permissionPrefs.getBoolean("isPermissionPermanentlyDenied", false)) {
                    // Before home is loaded the user is asked; SidebarLocationCallback then sets
                    // isHomeLoaded so the next tap checks permissions directly.
                    if (!activity.isHomeLoaded) {
                        val permissionHelper = PermissionHelper(activity, SidebarLocationCallback(activity))
                        permissionHelper.requestLocationPermission()

                    } else {
                        // Location counts as granted only when both fine and coarse permissions
                        // are held.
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

            }
        }
    }
}
