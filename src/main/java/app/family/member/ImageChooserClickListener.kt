/*
 * Opens an attachment chooser dialog built from file_image_dialog whenever the bound view is
 * clicked, creating a new dialog on each click. The camera, gallery and file rows each get an
 * ImageOptionClickListener carrying a mode, this listener and the dialog. That option listener
 * reads the public fragment field to reach the fragment's launchers and dismisses the dialog
 * itself, and the cancel row only dismisses it.
 */
package app.family.member

import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment

class ImageChooserClickListener(val fragment: AddEditFamilyMemberFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val dialogView = LayoutInflater.from(fragment.requireContext())
            .inflate(R.layout.file_image_dialog, null)

        val dialogBuilder = AlertDialog.Builder(fragment.requireContext()).apply {
            setView(dialogView)
        }
        // The dialog is created before the rows are wired because every row listener needs this
        // instance to dismiss it.
        val alertDialog = dialogBuilder.create()

        val takePhoto = dialogView.findViewById<RelativeLayout>(R.id.rlt_take_photo)
        takePhoto.setOnClickListener(
            ImageOptionClickListener( ImageOptionClickListener.MODE_CAMERA, this, alertDialog)
        )

        val chooseImage = dialogView.findViewById<RelativeLayout>(R.id.rlt_choose_image)
        chooseImage.setOnClickListener(
            ImageOptionClickListener( ImageOptionClickListener.MODE_GALLERY, this, alertDialog)
        )

        val chooseFile = dialogView.findViewById<RelativeLayout>(R.id.rlt_choose_file)
        chooseFile.setOnClickListener(
            ImageOptionClickListener(ImageOptionClickListener.MODE_FILE, this, alertDialog)
        )

        val cancel = dialogView.findViewById<RelativeLayout>(R.id.rlt_cancel)
        cancel.setOnClickListener(DialogCancelClickListener(alertDialog))

        alertDialog.show()
    }
}
