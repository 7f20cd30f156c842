/*
 * Runs one row of the attachment chooser dialog, selected by mode. Camera asks the host
 * FamilyMembershipActivity for permission, passing MODE_CAMERA. Gallery launches an ACTION_PICK
 * intent through the fragment's galleryLauncher, and file opens a document chooser through its
 * documentLauncher. Each of these three modes dismisses the dialog afterwards, and any other mode
 * value does nothing and leaves the dialog open.
 */
package app.family.member

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity

class ImageOptionClickListener(
    private val mode: Int,
    private val chooser: ImageChooserClickListener,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            MODE_CAMERA -> {
                // Any exception here, including a ClassCastException from a host that is not
                // FamilyMembershipActivity, is printed and swallowed, and the dialog is still
                // dismissed below.
                try {
                    val fragment = chooser.fragment
                    (fragment.activity as FamilyMembershipActivity)
                        .askPermission(fragment, MODE_CAMERA)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                dialog.dismiss()
            }

            MODE_GALLERY -> {
                // Gallery results come back through galleryLauncher, which decodes the picked
                // image.
                chooser.fragment.galleryLauncher.launch(
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ),
                    null
                )
                dialog.dismiss()
            }

            MODE_FILE -> {
                val mimeTypes = arrayOf(
                    "application/msword",
                    "application/pdf",
                    "text/*"
                )
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                }
                val chooserIntent = Intent.createChooser(intent, "Select a file")
                // The picked document's result comes back through the fragment's documentLauncher.
                chooser.fragment.documentLauncher.launch(chooserIntent, null)
                dialog.dismiss()
            }
        }
    }

    /**
     * MODE_CAMERA is also the value handed to askPermission as the request identifier.
     */
    companion object {
        const val MODE_CAMERA = 0
        const val MODE_GALLERY = 1
        const val MODE_FILE = 2
    }
}
