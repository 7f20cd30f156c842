/*
 * Shows the attach-file dialog for FamilyMemberFragment and routes each row. Take photo asks
 * RegistrationActivity for permission with the fragment and its pageIndex. Choose image opens the
 * gallery through fileLauncher, Choose file opens the document picker through documentLauncher,
 * and Cancel only dismisses. Each row listener holds the dialog and dismisses it after acting,
 * reaching the fragment through the outer listener it is given.
 */
package app.registration.ui

import android.content.Intent
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.registration.RegistrationActivity

class ImageOptionsDialogListener(
    private val fragment: FamilyMemberFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        val imageDialogView = LayoutInflater.from(fragment.requireContext())
            .inflate(R.layout.file_image_dialog, null)

        val builder = AlertDialog.Builder(fragment.requireContext())
        builder.setView(imageDialogView)

        // builder.show() creates and shows the dialog, so the later show() call acts on the same
        // dialog.
        val alertDialog: AlertDialog = builder.show()

        val rltTakePhoto = imageDialogView.findViewById<RelativeLayout>(R.id.rlt_take_photo)
        rltTakePhoto.setOnClickListener(DialogOptionClickListener(0, this, alertDialog))

        val rltChooseImage = imageDialogView.findViewById<RelativeLayout>(R.id.rlt_choose_image)
        rltChooseImage.setOnClickListener(DialogOptionClickListener(1, this, alertDialog))

        val rltChooseFile = imageDialogView.findViewById<RelativeLayout>(R.id.rlt_choose_file)
        rltChooseFile.setOnClickListener(DialogOptionClickListener(2, this, alertDialog))

        val rltCancel = imageDialogView.findViewById<RelativeLayout>(R.id.rlt_cancel)
        rltCancel.setOnClickListener(DismissClickListener(alertDialog))

        alertDialog.show()
    }

    class DialogOptionClickListener(
        private val option: Int,
        private val listener: ImageOptionsDialogListener,
        private val dialog: AlertDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (option) {
                0 -> {
                    // Any exception, including a failed cast to RegistrationActivity, is printed,
                    // and the dialog is still dismissed.
                    try {
                        (listener.fragment.activity as RegistrationActivity)
                            .requestPermission(listener.fragment, listener.fragment.pageIndex)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    dialog.dismiss()
                }
                1 -> {
                    // Picking from the external images collection returns a content URI that the
                    // index-1 callback decodes as an image.
                    listener.fragment.fileLauncher.launch(
                        Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        null
                    )

                    dialog.dismiss()
                }
                2 -> {
                    val mimeTypes = arrayOf("application/msword", "application/pdf", "text/*")

                    // Filter to only show results that can be "opened", such as a
                    // file (as opposed to a list of contacts or timezones)
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)

                    intent.type = "*/*"
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)

                    listener.fragment.documentLauncher.launch(
                        Intent.createChooser(intent, "Select a file"),
                        null
                    )

                    dialog.dismiss()
                }
            }
        }
    }

    class DismissClickListener(
        private val dialog: AlertDialog
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    }
}
