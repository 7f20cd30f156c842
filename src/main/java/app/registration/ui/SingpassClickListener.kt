/*
 * Closes the given dialog, starts a "HomeTeamNS" trace on the RegistrationActivity, then opens
 * SingpassActivity through the fragment's resultLauncher. Its result therefore returns to that
 * launcher's callback.
 */
package app.registration.ui

import android.content.Intent
import android.view.View
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.singpass.SingpassActivity

class SingpassClickListener(private val fragment: SignUpTypeFragment, private val dialog: androidx.appcompat.app.AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        (fragment.activity as RegistrationActivity).startTrace("HomeTeamNS")
        val intent = Intent(fragment.requireActivity(), SingpassActivity::class.java)
        fragment.resultLauncher.launch(intent)
    }
}
