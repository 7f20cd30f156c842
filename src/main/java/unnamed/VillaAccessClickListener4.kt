/*
 * Handles two buttons of VillaBookingInformationDetailsFragment: action 0 acts like the system
 * back button, and action 1 opens InventoryAcknowledgementFragment over the current screen. Action
 * 1 passes the owner's inventory terms, description, PDF, deposit flag and images through a
 * Bundle. After the transaction is queued, it also makes the activity's toolbar and shadow view
 * visible, which requires the host to be a VillaAccessActivity.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import app.villa.access2.VillaBookingInformationDetailsFragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import com.galvovik.hometeamns.view.villa.access.fragment.InventoryAcknowledgementFragment

class VillaAccessClickListener4 (val action: Int, val owner: VillaBookingInformationDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> owner.requireActivity().onBackPressed()
            1 -> {
                val inventoryTnc = owner.inventoryTnc.toString()
                val inventoryDescription = owner.inventoryDescription.toString()
                val inventoryPdf = owner.inventoryPdf.toString()
                val depositEnable = owner.depositEnable
                val images = owner.images

                val fragment = InventoryAcknowledgementFragment()
                val bundle = Bundle()
                bundle.putString("INVENTORY_TNC_PARAM", inventoryTnc)
                bundle.putString("INVENTORY_DESCRIPTION_PARAM", inventoryDescription)
                bundle.putString("INVENTORY_PDF_PARAM", inventoryPdf)
                bundle.putBoolean("DEPOSIT_ENABLE_PARAM", depositEnable)
                bundle.putString("IMAGES_PARAM", images)
                fragment.arguments = bundle
                // add rather than replace keeps the details fragment underneath. addToBackStack
                // lets back pop the acknowledgement screen, using the reverse slide animations
                // given as the last two arguments.
                owner.requireActivity().supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    .add(R.id.fl_villa_access, fragment)
                    .addToBackStack(null)
                    .commit()

                val headerNavigation = (owner.activity as VillaAccessActivity).findViewById<RelativeLayout>(
                    R.id.rlt_villa_access_toolbar)
                headerNavigation.visibility = View.VISIBLE
                val viewShadow = (owner.activity as VillaAccessActivity).findViewById<View>(
                    R.id.view_villa_access)
                viewShadow.visibility = View.VISIBLE
            }
            else -> {
                // Any action other than 0 or 1 throws.
                throw NullPointerException()
            }
        }
    }
}
