/*
 * On click, this stops the fragment's camera and replaces it with a dialog that asks for an ID.
 * The host VillaAccessActivity's gymRedeemPending picks the form: a gym ID dialog
 * (dialog_confirm3, with a message) or a villa ID dialog (dialog_confirm2). Both dialogs cannot be
 * cancelled, have a transparent window background, and send their two buttons to
 * VillaDialogClickListener with codes 0/1 or 2/3. The cancel codes restart the camera with a new
 * executor, which is needed because this click shuts the old executor down.
 */
package app.villa.access2

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity

/**
 * Kept public so VillaDialogClickListener can reach the fragment through this object.
 */
class VillaBookingDialogClick(val fragment: VillaVerificationFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // A failure to unbind is only logged, so the executor shutdown and the dialog still go
        // ahead.
        try {
            fragment.cameraProvider.unbindAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // After shutdown the executor accepts no new tasks. The cancel paths therefore assign a
        // new one before restarting the camera.
        fragment.cameraExecutor.shutdown()

        // Throws ClassCastException if the fragment is not hosted by VillaAccessActivity.
        val activity = fragment.activity as VillaAccessActivity
        if (activity.gymRedeemPending) {
            val context = fragment.requireContext()
            val message = fragment.getString(R.string.approach_gym_id)

            val dialogBuilder =
                LayoutInflater.from(context).inflate(R.layout.dialog_confirm3, null)
            //AlertDialogBuilder
            val dialogAlertBuilder = AlertDialog.Builder(context).apply {
                setView(dialogBuilder)
                setCancelable(false)
            }
            //show dialog
            val showAlertDialog = dialogAlertBuilder.create().apply {
                window?.apply {
                    // ColorDrawable(0) is fully transparent, so only the inflated layout's own
                    // background shows.
                    setBackgroundDrawable(ColorDrawable(0))
                }
            }.also {
                it.show()
            }

            // The inflated view is the dialog's content, so setting its texts after show still
            // updates what is displayed.
            dialogBuilder.findViewById<TextView>(R.id.txt_confirm3_title).text = "Gym ID:"
            dialogBuilder.findViewById<TextView>(R.id.txt_confirm3_message).text = message

            // Code 0 submits the typed gym ID. The !! throws if the layout has no such button.
            showAlertDialog.findViewById<Button>(R.id.btn_confirm3_positive)!!.setOnClickListener(
                VillaDialogClickListener(
                    0,
                    this,
                    dialog = showAlertDialog
                )
            )

            // Code 1 dismisses the dialog and restarts the camera unless camera access was denied.
            showAlertDialog.findViewById<Button>(R.id.btn_confirm3_cancel)!!.setOnClickListener(
                VillaDialogClickListener(
                    1,
                    this,
                    dialog = showAlertDialog
                )
            )
        } else {
            // The villa path builds the dialog the same way with dialog_confirm2. It has no
            // message and uses codes 2 (submit) and 3 (cancel).
            val context = fragment.requireContext()

            val dialogBuilder = LayoutInflater.from(context).inflate(R.layout.dialog_confirm2, null)
            //AlertDialogBuilder
            val dialogAlertBuilder = AlertDialog.Builder(context).apply {
                setView(dialogBuilder)
                setCancelable(false)
            }
            //show dialog
            val showAlertDialog = dialogAlertBuilder.create().apply {
                window?.apply {
                    setBackgroundDrawable(ColorDrawable(0))
                }
            }.also {
                it.show()
            }

            dialogBuilder.findViewById<TextView>(R.id.txt_confirm2_title).text = "Key in Villa ID"

            showAlertDialog.findViewById<Button>(R.id.btn_confirm2_positive)!!.setOnClickListener(
                VillaDialogClickListener(
                    2,
                    this,
                    dialog = showAlertDialog
                )
            )

            showAlertDialog.findViewById<Button>(R.id.btn_confirm2_cancel)!!.setOnClickListener(
                VillaDialogClickListener(
                    3,
                    this,
                    dialog = showAlertDialog
                )
            )
        }
    }
}
