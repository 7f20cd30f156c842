/*
 * Confirms before leaving the sign-up type page. The positive button stops the incomplete trace if
 * the fragment is still added, then opens LoginActivity; the negative button just dismisses the
 * dialog.
 */
package app.registration.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showConfirmDialog
import com.galvovik.hometeamns.view.login.LoginActivity
import com.galvovik.hometeamns.view.registration.RegistrationActivity

class LeavePageClickListener2(private val fragment: SignUpTypeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The prompt texts are fixed strings, while the button labels come from resources.
        val message1 = "Are you sure you want to leave this page?"
        val message2 = "All details entered will be lost."
        val positiveLabel = fragment.requireActivity().getString(R.string.positive_button)
        val negativeLabel = fragment.requireActivity().getString(R.string.negative_button)
        showConfirmDialog(
            fragment.requireContext(),
            message1,
            message2,
            positiveLabel,
            negativeLabel,
            {dialog, i ->
                if (fragment.isAdded) {
                    (fragment.activity as RegistrationActivity).stopTraceIncomplete()
                }
                /* Return to the login screen, clearing the current task. */
                val loginIntent = Intent(fragment.requireContext(), LoginActivity::class.java)

                // NEW_TASK with CLEAR_TASK empties the current task before LoginActivity starts,
                // so pressing back there does not reopen the abandoned registration screens.
                loginIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                fragment.startActivity(loginIntent)
            },
            DismissClickListener
        )

    }

    /**
     * A stateless singleton, so one instance serves every dialog as its negative handler.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
