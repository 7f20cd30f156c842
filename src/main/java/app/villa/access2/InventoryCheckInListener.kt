/*
 * Handles the check-in button on the inventory acknowledgement screen. onClick reads the terms
 * checkbox and shows a toast if it is unticked. Otherwise it sends a GET to the villa check-in
 * endpoint for the host activity's villaId, using the member or guest token. The reply goes to
 * InventoryAcknowledgementFragment.DoCheckInCallback for the same fragment.
 */
package app.villa.access2

import android.view.View
import android.widget.CheckBox
import app.network.ApiClient
import app.storage.SharedPrefManager
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import com.galvovik.hometeamns.view.villa.access.fragment.InventoryAcknowledgementFragment

class InventoryCheckInListener(
    val fragment: InventoryAcknowledgementFragment,
    val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The checkbox is found in the view given to the constructor, so the clicked view v is
        // never read.
        val checkBox = view.findViewById<CheckBox>(R.id.cb_inventory_terms)
        if (!checkBox.isChecked) {
            fragment.requireContext()
                .showShortToast("Please read and accept the Inventory List.")
        } else {
            // Guests check in with their own token instead of the member's access token
            var authToken = SharedPrefManager.getInstance(fragment.requireContext()).accessToken
            var guest = false
            // Assumes the fragment sits in a VillaAccessActivity; module must equal "guest"
            // exactly, case included.
            if ((fragment.activity as VillaAccessActivity).module.equals("guest")) {
                authToken = (fragment.activity as VillaAccessActivity).guestAccessToken
                guest = true
            }
            ApiClient(fragment.activity).get(
                authToken,
                "/villa_access/do_checkin/${(fragment.activity as VillaAccessActivity).villaId}",
                true,
                false,
                true,
                InventoryAcknowledgementFragment.DoCheckInCallback(fragment)
            )
        }
    }
}
