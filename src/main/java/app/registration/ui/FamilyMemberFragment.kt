package app.registration.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.util.resizeByHeight
import app.util.resizeByWidth
import java.io.ByteArrayOutputStream

/**
 * Handles picker results for a family member. Index 1 is an image: it is decoded, downscaled and
 * measured, and uploadType becomes 2. Index 0 is a document: only its provider name and size are
 * read, and uploadType becomes 3.
 */
class SelectedFileResultCallback<O>(
    private val index: Int,
    private val fragment: FamilyMemberFragment
) : ActivityResultCallback<O> {
    override fun onActivityResult(result: O) {
        // The cast assumes the launcher's output is an ActivityResult; any other output type
        // throws ClassCastException.
        val activityResult = result as ActivityResult
        when (index) {
            1 -> {
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    val data = activityResult.data
                    val uri = data?.data as Uri

                    val returnCursor =
                        fragment.requireActivity().contentResolver.query(uri, null, null, null, null)
                    returnCursor.use {
                        /*
                         * Get the column indexes of the data in the Cursor,
                         * move to the first row in the Cursor, get the data,
                         * and display it.
                         */
                        val nameIndex = it!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                        // Name and size come from the first row of the provider's answer only.
                        it.moveToFirst()

                        fragment.fileName = it.getString(nameIndex)
                        // This provider size is replaced below by the size of the re-encoded JPEG.
                        fragment.fileSize = it.getLong(sizeIndex)

                        it.close()
                    }

                    fragment.selectedUri = uri
                    fragment.rootView?.let { view ->
                        val inputStream = fragment.requireActivity().contentResolver.openInputStream(uri)
                        val image = BitmapFactory.decodeStream(inputStream)
                        val bitmapWidth: Int = image.width
                        val bitmapHeight: Int = image.height
                        var bitmap = image
                        when {
                            // The longer side is capped at 2400 px, e.g. a 3000x2000 photo goes
                            // through resizeByWidth with 2400. A square image matches neither
                            // branch and keeps its size.
                            bitmapHeight > bitmapWidth -> // portrait
                                if (bitmapHeight > 2400) bitmap = resizeByHeight(image, 2400)
                            bitmapWidth > bitmapHeight -> // landscape
                                if (bitmapWidth > 2400) bitmap = resizeByWidth(image, 2400)
                        }

                        // The image is re-encoded as JPEG at quality 50 only to measure it. The
                        // resulting byte count is the size shown and stored, not the original file
                        // size.
                        val bos = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos)
                        val fileSize = bos.toByteArray().size

                        fragment.selectedBitmap = bitmap
                        fragment.fileSize = fileSize.toLong()
                        fragment.showFileInfo(view, fragment.fileName, fragment.fileSize)
                    }

                    // Set even when rootView is null, so uploadType can be 2 while selectedBitmap
                    // keeps an earlier value.
                    fragment.uploadType = 2
                }
            }
            0 -> if (activityResult.resultCode == Activity.RESULT_OK) {
                val data = activityResult.data
                val uri = data?.data as Uri

                val returnCursor =
                    fragment.requireActivity().contentResolver.query(uri, null, null, null, null)
                returnCursor.use {
                    /*
                     * Get the column indexes of the data in the Cursor,
                     * move to the first row in the Cursor, get the data,
                     * and display it.
                     */
                    val nameIndex = it!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                    it.moveToFirst()

                    // Name and size are read only while rootView exists. Without it, fileName and
                    // fileSize keep earlier values, but selectedUri and uploadType still change.
                    fragment.rootView?.let { view ->
                        fragment.fileName = it.getString(nameIndex)
                        fragment.fileSize = it.getLong(sizeIndex)

                        fragment.showFileInfo(view, fragment.fileName, fragment.fileSize)
                    }

                    it.close()
                }

                fragment.selectedUri = uri
                fragment.uploadType = 3
            }
        }
    }
}
