/*
 * Dismisses the given AlertDialog on click; ImageChooserClickListener attaches it to its dialog's
 * cancel row.
 */
package app.family.member

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogCancelClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
