/*
 * Routes two clicks in the registration personal-info step. Code 0 calls launchSingpass on the
 * PersonalInfoFragment target. Code 1 calls stopTraceIncomplete on the host RegistrationActivity
 * and swaps in a SignUpTypeFragment that carries the fragment's registrationData.
 */
package unnamed

import android.view.View
import app.registration.ui.PersonalInfoFragment
import app.registration.ui.SignUpTypeFragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.registration.RegistrationActivity

class RegistrationClickListener(@JvmField val which: Int, @JvmField val target: Any) : View.OnClickListener {
  public override fun onClick(v: View?) {
        val action: Int = this.which
        if (action != 0) {
            if (action != 1) {
                // Codes other than 0 and 1 throw NullPointerException.
                throw NullPointerException()
            } else {
                val fragment: PersonalInfoFragment = target as PersonalInfoFragment
                (fragment.getActivity() as RegistrationActivity).stopTraceIncomplete()
                val fragmentManager = fragment.requireActivity().getSupportFragmentManager()
                val transaction = fragmentManager.beginTransaction()
                // The new fragment replaces whatever is in fl_registration, and addToBackStack is
                // not called, so this change is not recorded on the back stack.
                transaction.replace(
         R.id.fl_registration,
         SignUpTypeFragment.newInstance(fragment.registrationData, null, null, null, null, null)
      )
                transaction.commit()
            }
        } else {
            (target as PersonalInfoFragment).launchSingpass()
        }
    }
}
