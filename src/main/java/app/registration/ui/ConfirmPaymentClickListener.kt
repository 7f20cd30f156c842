/*
 * Moves registration past payment confirmation. It cancels the host activity's transaction, then
 * replaces fl_registration with CommunicationFragment when the activity is locked, or with
 * FamilySocialFragment otherwise. Both receive the four page parameter sets carried by
 * ConfirmPaymentFragment.
 */
package app.registration.ui

import android.view.View
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.registration.fragment.ConfirmPaymentFragment

class ConfirmPaymentClickListener(private val fragment: ConfirmPaymentFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        (fragment.activity as RegistrationActivity).cancelTransaction()
        // Both casts require the fragment to be attached to a RegistrationActivity; if activity is
        // null, the cast throws before any fragment transaction starts.
        if ((fragment.activity as RegistrationActivity).isLocked) {
            fragment.requireActivity().supportFragmentManager.beginTransaction().replace(
                R.id.fl_registration, CommunicationFragment.newInstance(
                    fragment.pageOneParams,
                    fragment.pageTwoParams,
                    fragment.pageThreeParams,
                    fragment.pageFourParams
                )
            ).commit()
        }
        else {
            fragment.requireActivity().supportFragmentManager.beginTransaction().replace(
                R.id.fl_registration, FamilySocialFragment.newInstance(
                    fragment.pageOneParams,
                    fragment.pageTwoParams,
                    fragment.pageThreeParams,
                    fragment.pageFourParams,
                    null
                )
            ).commit()
        }
    }
}
