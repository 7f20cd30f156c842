/*
 * Handles taps for ActivateConfirmationFragment and picks its behaviour by the action code given
 * at construction. Code 0 posts a corporate membership check. The request is built from
 * RegistrationActivity fields and the fragment's selectedHtd, and the reply goes to
 * ActivateConfirmationCorporateMembershipCallback. Code 1 goes back, and any other code throws
 * NullPointerException.
 */
package unnamed

import android.view.View
import app.network.ApiClient
import app.registration.ui.ActivateConfirmationFragment
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.registration.fragment.ActivateConfirmationCorporateMembershipCallback

class RegistrationCheckClickListener(
    private val action: Int, private val owner: Any
) : View.OnClickListener {
    
    /**
     * The owner is cast to the fragment only when a tap arrives, so a listener built with another
     * owner type fails with ClassCastException on tap, not at construction.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val context = owner as ActivateConfirmationFragment
                val apiClient = ApiClient(context.activity)
                val requestParams = HashMap<String, Any?>()
                val activity = context.activity as RegistrationActivity
                requestParams["nric"] = activity.name
                requestParams["full_name"] = activity.email
                requestParams["DOB"] = activity.password
                requestParams["htd"] = context.selectedHtd
                apiClient.post(
                    null,
                    "/profile/check_corporate_membership",
                    true,
                    requestParams,
                    false,
                    false,
                    ActivateConfirmationCorporateMembershipCallback(context)
                )
            }
            
            1 -> {
                val context = owner as ActivateConfirmationFragment
                context.requireActivity().onBackPressed()
            }
            
            else -> throw NullPointerException()
        }
    }
}
