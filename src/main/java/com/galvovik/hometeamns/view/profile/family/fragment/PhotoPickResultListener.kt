/*
 * Receives picker results for AddEditFamilyMemberFragment and records the chosen content on it.
 * With kind 1 the pick is an image: name and size are read through the content resolver, the
 * picture is decoded, its longer side is capped at 2400 pixels, and it is recompressed as JPEG and
 * shown. With kind 0 only the name and size are recorded. Both store the Uri and set
 * selectedSpinnerIndex, to 2 for an image and 3 otherwise, and results other than RESULT_OK are
 * ignored.
 */
package com.galvovik.hometeamns.view.profile.family.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.util.resizeByHeight
import app.util.resizeByWidth
import java.io.ByteArrayOutputStream

class PhotoPickResultListener<O>(private val kind: Int, private val target: Any) : ActivityResultCallback<O> {

    override fun onActivityResult(O: O) {
        // Any kind other than 0 or 1 throws, so the callback must be built with one of those two.
        when (kind) {
            1 -> {
                val result = O as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) onImagePicked(result.data)
            }
            0 -> {
                val result = O as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) onNamePicked(result.data)
            }
            else -> throw NullPointerException()
        }
    }

    private fun onImagePicked(intent: Intent?) {
        val fragment = target as AddEditFamilyMemberFragment
        val originalUri = intent?.data as Uri

        val cursor = fragment.activity?.contentResolver?.query(originalUri, null, null, null, null)

        cursor.use {
            val nameIndex = cursor?.getColumnIndex(OpenableColumns.DISPLAY_NAME) as Int
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)

            cursor.moveToFirst()

            fragment.imageFileName = cursor.getString(nameIndex)
            // This size is overwritten below by the compressed JPEG size when cachedView is set.
            fragment.imageSizeBytes = cursor.getLong(sizeIndex)

            cursor.close()
        }

        fragment.cachedImageUri = originalUri

        // Decoding and resizing run only while cachedView is set; otherwise just the Uri, name and
        // original size are kept.
        fragment.cachedView?.let { view ->
            val inputStream = fragment.requireActivity().contentResolver.openInputStream(originalUri)

            var bitmap = inputStream.use { BitmapFactory.decodeStream(it) }

            val width = bitmap.width
            val height = bitmap.height

            // The longer side is scaled down to 2400: a 3000x2000 picture goes through
            // resizeByWidth(2400), while 1800x1200 stays as is.
            if (height > width) {
                if (height > 2400) {
                    bitmap = bitmap.resizeByHeight(2400)
                }
            } else if (width > height) {
                if (width > 2400) {
                    bitmap = bitmap.resizeByWidth(2400)
                }
            }

            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
            // The quality-50 JPEG bytes are only counted here; the stored size is this count, not
            // the picked file's size.
            val imageBytes = baos.toByteArray().size

            fragment.selectedBitmap = bitmap
            fragment.previousFileName = fragment.imageFileName
            fragment.imageSizeBytes = imageBytes.toLong()

            fragment.showAttachedFile(view, fragment.previousFileName, fragment.imageSizeBytes)

        }

        fragment.selectedSpinnerIndex = 2
    }

    private fun onNamePicked(intent: Intent?) {
        val fragment = target as AddEditFamilyMemberFragment
        val originalUri = intent?.data as Uri

        val cursor = fragment.activity?.contentResolver?.query(originalUri, null, null, null, null)

        cursor.use {
            val nameIndex = cursor?.getColumnIndex(OpenableColumns.DISPLAY_NAME) as Int
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)

            cursor.moveToFirst()

            // Name and size are read and shown only while cachedView is set.
            fragment.cachedView?.let { view ->
                fragment.imageFileName = cursor.getString(nameIndex)
                fragment.imageSizeBytes = cursor.getLong(sizeIndex)

                fragment.showAttachedFile(view, fragment.imageFileName, fragment.imageSizeBytes)
            }

            cursor.close()
        }

        fragment.cachedImageUri = originalUri

        fragment.selectedSpinnerIndex = 3
    }
}
