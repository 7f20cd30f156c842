/*
 * Click handler for a dialog in SignUpTypeFragment that leaves registration for LoginActivity and
 * then dismisses the dialog.
 */
package app.registration.ui

import android.content.Intent
import android.view.View
import com.galvovik.hometeamns.view.login.LoginActivity
import com.galvovik.hometeamns.view.registration.RegistrationActivity

class LoginRedirectListener(
    private val fragment: SignUpTypeFragment,
    private val dialog: androidx.appcompat.app.AlertDialog,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.isAdded) {
            (fragment.activity as RegistrationActivity).stopTraceIncomplete()
        }
        val intent = Intent(fragment.requireContext(), LoginActivity::class.java)
        // CLEAR_TASK with NEW_TASK starts login in a fresh task and removes the registration
        // screens from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK)
        fragment.requireContext().startActivity(intent)
        dialog.dismiss()
    }
}
