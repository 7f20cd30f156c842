/*
 * Handles taps on the two text links of the login screen, with the action chosen by the page
 * number given at construction: 0 opens the guest home screen and 1 shows the instruction dialog.
 * Any other page value does nothing. The owning LoginActivity is passed in as context, so the
 * guest path can clear its villa flag.
 */
package com.galvovik.hometeamns.view.login

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.login.ui.DismissOnClickListener
import app.util.makeTextLinks
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.GuestHomeActivity
import unnamed.LoginDialogClickListener

class LoginOptionClickListener(private val page: Int, private val context: LoginActivity) : View.OnClickListener {

    companion object {
        private val FONT_LIGHT = R.font.helvetica_neue_light
    }

    override fun onClick(view: View) {
        when (page) {
            0 -> {
                // Cleared so that a later navigateHome or back press on the login screen does not
                // use the villa return path.
                context.isFromVilla = false
                val intent = Intent(context, GuestHomeActivity::class.java)
                intent.putExtra("isLogin", true)
                context.startActivity(intent)
            }

            1 -> {
                val layoutInflater = LayoutInflater.from(context)
                val dialogView = layoutInflater.inflate(R.layout.dialog_instruction, null)
                val builder = AlertDialog.Builder(context)
                builder.setView(dialogView)
                // Not cancelable, so the dialog closes only through its OK button or footer links.
                builder.setCancelable(false)

                val alertDialog = builder.create()
                alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                alertDialog.show()

                dialogView.findViewById<Button>(R.id.btn_instruction_ok).setOnClickListener(DismissOnClickListener(alertDialog))
                // Each footer link gets its own handler index together with the dialog.
                dialogView.findViewById<TextView>(R.id.txt_instruction_footer).makeTextLinks(
                        context,
                        Triple(false, Triple("sign up now", "#275799", FONT_LIGHT), LoginDialogClickListener(0,context,alertDialog)),
                        Triple(false, Triple("continue as Guest", "#275799", FONT_LIGHT), LoginDialogClickListener(1,context,alertDialog))
                )
            }
        }
    }
}
