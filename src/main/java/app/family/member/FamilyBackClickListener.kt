/*
 * Passes a click on to the host FamilyMembershipActivity's onBackPressed, so it acts like the
 * system back key; the host fragment must be attached to that activity.
 */
package app.family.member

import android.view.View
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity

class FamilyBackClickListener(private val host: FamilyMembershipListFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        (host.activity as FamilyMembershipActivity).onBackPressed()
    }
}
