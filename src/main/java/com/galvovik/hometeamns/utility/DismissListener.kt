/*
 * Shared dialog button listener that dismisses whichever dialog it is attached to.
 */
package com.galvovik.hometeamns.utility

import android.content.DialogInterface

object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
