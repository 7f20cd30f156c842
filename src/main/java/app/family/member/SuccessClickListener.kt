/*
 * Handles the two buttons on AddFamilySuccessFragment, chosen by mode. Mode 0 opens an email app
 * chooser with a mailto for a fixed address. Mode 1 asks the host FamilyMembershipActivity to show
 * the family list, and any other mode does nothing.
 */
package app.family.member

import android.content.Intent
import android.net.Uri
import android.view.View
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity

class SuccessClickListener(
    private val mode: Int,
    private val fragment: AddFamilySuccessFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val emailIntent = Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "membership@association.example", null)
                )
                // Wrapping the intent in createChooser makes the user pick an email app each time,
                // even when a default is set.
                fragment.requireActivity().startActivity(
                    Intent.createChooser(emailIntent, "Choose an Email client :")
                )
            }

            1 -> {
                (fragment.activity as FamilyMembershipActivity).showFamilyListFragment()
            }
        }
    }
}
