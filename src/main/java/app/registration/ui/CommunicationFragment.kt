/*
 * This fragment runs the communication step of a registration flow. It has four contact-preference
 * toggles, an emergency contact (name, relationship spinner and 8-digit number), and one
 * attachment taken from the camera, the gallery or a document picker. onCreate reads four
 * page-parameter JSON strings from the arguments. onCreateView registers the camera result
 * handler, reads memberType from page 1 to set up the header, and restores earlier entries from
 * page 3 through setupCommunicationForm. Each attachment path writes the name and byte size into
 * shared fields and then calls showAttachedFile. The watchers and the spinner adapter re-run
 * updateNextButtonState, and saveCommunicationData turns the current screen back into JSON for the
 * back navigation.
 */
package app.registration.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import app.util.logScreenView
import app.util.resizeByHeight
import app.util.resizeByWidth
import org.json.JSONException
import unnamed.EmergencyClickListener
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the form's state in fields that the picker callbacks, the camera callback and the
 * companion helpers all read and write, so their values depend on which attachment path ran last.
 */
class CommunicationFragment : Fragment() {
    ///Firebase Global Variable///
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    //General Global Variable
    var page1Params: String? = null
    /**
     * page2Params and page4Params are never parsed in this class; they are only passed on to
     * PersonalInfoFragment when the user goes back.
     */
    var page2Params: String? = null
    /**
     * When present, this is JSON whose "communicationViewData" member is restored into the form by
     * onCreateView.
     */
    var page3Params: String? = null
    var page4Params: String? = null
    /**
     * Set when the info popup is shown and cleared by hideEmergencyInfoPopUp, so a click on the
     * info row toggles the popup.
     */
    private var isEmergencyInfoShown = false
    /**
     * Set first in onCreateView; the launchers, watchers and updateNextButtonState reach the views
     * through it and skip their UI work while it is null.
     */
    private var fragmentView: View? = null
    /**
     * Downscaled bitmap from the camera or gallery path; the document path leaves it unchanged.
     */
    var compressedBitmap: Bitmap? = null

    /** The picked document as Base64, as sent with page 3. */
    var pendingText = ""

    //Camera Global Variable
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Nothing in this class changes it, so requestPermission always receives 1 from here.
     */
    private var uploadState = 1
    /**
     * Set to true by showAttachedFile and by a restore with a non-empty saved file name; this
     * class never sets it back to false.
     */
    var hasAttachedFile: Boolean = false
    /**
     * Read from page 1 JSON; it selects the upload hint text in setupCommunicationForm.
     */
    var memberType = ""
    /**
     * Assigned in openCamera before the capture starts; the camera result handler reads it through
     * getImageUri, and the cancel branch checks isInitialized before deleting it.
     */
    private lateinit var imageUri: Uri
    /**
     * Full-size decoded camera photo, taken before any resizing.
     */
    private lateinit var thumbnails: Bitmap
    /**
     * On Q and later this is the MediaStore display name including ".jpg". Below Q it is only the
     * prefix given to createTempFile, so the name shown for a camera photo lacks the random suffix
     * and the extension of the real file.
     */
    var imageFileName = ""

    // Add a variable to track the file source
    //1 is From Camera, 2 is From Image, 3 is From File
    var attachmentSource = 0

    //File Global Variable
    var selectedFileName = ""
    /**
     * For gallery and camera images this ends up as the byte length of the JPEG-50 compression of
     * the resized bitmap, not the size of the original file.
     */
    var fileSizeBytes = 0L
    /**
     * The gallery path always sets it; the document path sets it only for files of 4 MB or less;
     * the camera path never touches it.
     */
    var selectedFileUri: Uri? = null
    /**
     * Rebuilt from scratch by saveCommunicationData, then serialized as page 3 parameters when
     * navigating back.
     */
    var communicationData = JSONObject()
    /**
     * An empty string means there is nothing to restore; otherwise it is the JSON text written by
     * saveCommunicationData.
     */
    private var savedCommunicationJson: String = ""

    /**
     * These helpers take the fragment as an explicit argument and work on its fields and on the
     * view passed in.
     */
    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Stores the four strings under the keys that onCreate reads back; null values are allowed
         * and leave the matching field null.
         */
        @JvmStatic
        fun newInstance(params1: String?, params2: String?, params3: String?, params4: String?) =
            CommunicationFragment().apply {
                arguments = Bundle().apply {
                    putString("PAGE1_PARAMS", params1)
                    putString("PAGE2_PARAMS", params2)
                    putString("PAGE3_PARAMS", params3)
                    putString("PAGE4_PARAMS", params4)
                }
            }

        /**
         * Reads every form widget into a new nested JSON object under keys taken from string
         * resources. They are the same keys setupCommunicationForm reads on restore, so the two
         * must stay in step. Any previous communicationData is discarded.
         */
        fun saveCommunicationData(fragment: CommunicationFragment,view: View) {
            //Get The Communication Information
            fragment.communicationData = JSONObject()
            val communicationViewData = JSONObject()
            // Toggles are stored as the integers 1 or 0, and the restore reads them back with
            // getInt(...) == 1.
            communicationViewData.put(fragment.getString(R.string.communication_SMS), (if (view.findViewById<ToggleButton>(R.id.toggle_sms).isChecked) 1 else 0))
            communicationViewData.put(fragment.getString(R.string.communication_mail), (if (view.findViewById<ToggleButton>(R.id.toggle_mail).isChecked) 1 else 0))
            communicationViewData.put(fragment.getString(R.string.communication_email), (if (view.findViewById<ToggleButton>(R.id.toggle_email).isChecked) 1 else 0))
            communicationViewData.put(fragment.getString(R.string.communication_magazine), (if (view.findViewById<ToggleButton>(R.id.toggle_magazine).isChecked) 1 else 0))

            //Get Emergency Contact Information
            communicationViewData.put(fragment.getString(R.string.emergency_name), view.findViewById<EditText>(R.id.ed_contact_full_name).text.toString())
            // Stores the spinner label itself, including the placeholder text if nothing was
            // chosen; the restore finds the position again by matching this exact label.
            communicationViewData.put(fragment.getString(R.string.emergency_relationship), view.findViewById<Spinner>(R.id.spinner_emergency_relationship).selectedItem.toString())
            communicationViewData.put(fragment.getString(R.string.emergency_contact_num), view.findViewById<EditText>(R.id.ed_contact_no).text.toString())

            //Get Emergency File Information
            communicationViewData.put(fragment.getString(R.string.document_name), view.findViewById<TextView>(R.id.txt_emergency_file_name).text.toString())
            communicationViewData.put(fragment.getString(R.string.document_size), view.findViewById<TextView>(R.id.txt_emergency_file_size).text.toString())
            // Nested under "communicationViewData", the key onCreateView reads from page3Params.
            fragment.communicationData.put("communicationViewData",communicationViewData)
        }

        //Get The Uri Value of Photo After It Is Being Taken
        fun getImageUri(fragment: CommunicationFragment): Uri {
            // Throws UninitializedPropertyAccessException if openCamera has not assigned imageUri
            // yet.
            return fragment.imageUri
        }

        /**
         * Throws UninitializedPropertyAccessException until the camera result handler has decoded
         * a photo.
         */
        fun getThumbnails(fragment: CommunicationFragment): Bitmap {
            return fragment.thumbnails
        }

        //If Click Outside Of The Popup Close It
        fun hideEmergencyInfoPopUp(fragment: CommunicationFragment,view: View) {
            //Selection Of Pop Up
            val emergencyInfoPopUp = view.findViewById<RelativeLayout>(R.id.rlt_emergency_info_pop_up)
            //Set Invisible And Flag It As False
            emergencyInfoPopUp.visibility = View.GONE
            // Clearing the flag lets the next click on the info row show the popup again.
            fragment.isEmergencyInfoShown = false
        }
    }

    //Handle Camera Click Event
    fun openCamera() {
        // Creates a destination URI for the photo before the capture starts, because the camera
        // writes straight to it. Any exception, such as a failed insert or a failed file creation,
        // ends in the "Cannot Take Photo." toast.
        try {
            val uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The name is "IMG_" plus a yyyyMMdd_HHmmss timestamp in the default locale plus
                // ".jpg", and it goes into a MediaStore row under Pictures/MemberApp/.
                imageFileName = "IMG_" + SimpleDateFormat(
                    "yyyyMMdd_HHmmss",
                    Locale.getDefault()
                ).format(Date()) + ".jpg"
                val resolver = requireActivity().contentResolver
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/MemberApp/")
                // If insert returns null, this cast throws and the catch block below shows the
                // toast.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues) as Uri
            } else {
                imageFileName =
                    "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                val storageDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                // A failed mkdirs is only logged; createTempFile then throws and is caught below.
                if (!storageDir.exists() && !storageDir.mkdirs()) {
                    Log.d("MemberApp", "failed to create directory")
                }
                // createTempFile puts random characters between the prefix and ".jpg", so the file
                // on disk is not named exactly imageFileName.
                val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
                // The authority is the package name plus ".provider", so a FileProvider with that
                // authority must be declared for this branch to work.
                uri = FileProvider.getUriForFile(
                    requireContext(),
                    requireActivity().applicationContext.packageName + ".provider",
                    imageFile
                )
            }

            imageUri = uri
            if (!::imageUri.isInitialized) return
            // Open the camera directly
            val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // With EXTRA_OUTPUT the camera writes the full image to imageUri instead of returning
            // a small thumbnail in the result intent.
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            // The result arrives in the resultLauncher callback registered in onCreateView.
            resultLauncher.launch(i)

        } catch (e: Exception) {
            e.printStackTrace()
            showShortToast(requireContext(), "Cannot Take Photo.")
        }
    }

    //Method That Return Base64 String For SubmitForm
    fun encodeBitmapToBase64(bitmap: Bitmap, fileName: String): String {
        // Chooses PNG only when fileName ends with exactly ".png" (the check is case-sensitive);
        // every other name gives JPEG at quality 50. PNG is lossless, so it ignores the quality
        // value. NO_WRAP returns the Base64 as one line without line breaks.
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Based on the fileName's extension, choose the appropriate Bitmap.CompressFormat
        val format = if (fileName.endsWith(".png")) {
            Bitmap.CompressFormat.PNG
        } else {
            Bitmap.CompressFormat.JPEG
        }
        bitmap.compress(format, 50, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }

    // Image picker launcher
    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val imageUri = result.data?.data as Uri
            // Get file details using ContentResolver
            val contentResolver = requireActivity().contentResolver

            // Asks the provider for the display name and byte size. The !! needs a non-null
            // cursor, and use closes the cursor even if a read throws.
            contentResolver.query(imageUri, null, null, null, null).use {
                val nameIndex: Int = it!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex: Int = it.getColumnIndex(OpenableColumns.SIZE)
                it.moveToFirst()
                selectedFileName = it.getString(nameIndex)
                // This is the original size; it is overwritten below with the compressed size once
                // the image is decoded.
                fileSizeBytes = it.getLong(sizeIndex)
                it.close()
            }

            // Stored before the view check, so the URI is kept even when fragmentView is null and
            // nothing is shown.
            selectedFileUri = imageUri
            // Update UI
            fragmentView ?.let { view ->
                // Resize the image before showing it in UI
                val inputStream  = requireActivity().contentResolver.openInputStream(imageUri)
                // Decodes the whole image into memory; resizing only happens after the full
                // decode.
                var bitmapFile = inputStream.use { stream -> BitmapFactory.decodeStream(stream) }

                val originalWidth = bitmapFile.width
                val originalHeight = bitmapFile.height
                // Keeps the longer side at 2400 or less. A 3000×4000 image is taller than it is
                // wide and over 2400, so it goes through resizeByHeight with 2400. A square image,
                // such as 3000×3000, matches neither branch and keeps its size.
                if(originalHeight > originalWidth){
                    if(originalHeight > 2400){
                        bitmapFile = resizeByHeight(bitmapFile, 2400)
                    }
                }else if (originalWidth > originalHeight){
                    if(originalWidth > 2400){
                        bitmapFile = resizeByWidth(bitmapFile, 2400)
                    }
                }

                // This compression only measures a size; the JPEG bytes are discarded, and
                // compressedBitmap keeps the resized, uncompressed bitmap.
                val toCompressByteArrayOutputStream = ByteArrayOutputStream()
                bitmapFile.compress(Bitmap.CompressFormat.JPEG, 50, toCompressByteArrayOutputStream)
                val compressedByteArray = toCompressByteArrayOutputStream.toByteArray()

                compressedBitmap = bitmapFile
                // Because of this, the 4 MB check in showAttachedFile tests the compressed length
                // rather than the original file.
                fileSizeBytes = compressedByteArray.size.toLong()

                // If the size is over the limit, showAttachedFile shows an alert and returns
                // without updating the labels.
                showAttachedFile(view, selectedFileName, fileSizeBytes)
            }

            // Set whether or not showAttachedFile accepted the image.
            attachmentSource = 2
        }
    }

    // Document picker launcher
    private val documentPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val fileUri = result.data?.data as Uri
            // Kept so a file that is too large can be undone by restoring the earlier name and
            // size.
            val previousName = selectedFileName
            val previousSize = fileSizeBytes
            // Get file details using ContentResolver
            val contentResolver = requireActivity().contentResolver
            contentResolver.query(fileUri, null, null, null, null).use {
                val nameIndex: Int = it!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex: Int = it.getColumnIndex(OpenableColumns.SIZE)
                it.moveToFirst()
                // Update UI
                fragmentView?.let { view ->
                    selectedFileName = it.getString(nameIndex)
                    fileSizeBytes = it.getLong(sizeIndex)

                    // For a file over 4 MB this shows the limit alert and returns early, so the
                    // labels of the earlier attachment stay on screen.
                    showAttachedFile(view, selectedFileName, fileSizeBytes)
                }
                it.close()
            }

            // Limit in decimal megabytes: 4,200,000 bytes gives 4.2 and is rejected, while exactly
            // 4,000,000 gives 4.0 and is accepted. This matches the > 4 test in showAttachedFile.
            if (fileSizeBytes.toDouble() / 1000.0 / 1000.0 <= 4) {
                selectedFileUri = fileUri
                // compressedBitmap is not cleared here, so any bitmap from an earlier image pick
                // stays in the field.
                attachmentSource = 3
            } else {
                // A rejected file's name and size are not kept either.
                selectedFileName = previousName
                fileSizeBytes = previousSize
            }
        }
    }

    /**
     * Changes views that belong to the host activity and casts the activity to
     * RegistrationActivity, so it only works inside that activity; any other host throws
     * ClassCastException. It runs only when page 1 JSON parses.
     */
    @SuppressLint("SetTextI18n")
    fun setupHeaderAndProgress(view: View) {
        val activity = requireActivity()
        // Update header title
        activity.findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.VISIBLE
        val headerContainer = activity.findViewById<View>(R.id.view_registration_header) as View
        headerContainer.visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.txt_register_title).text = getString(R.string.register)
        // Update header text values
        view.findViewById<TextView>(R.id.txt_register_step_title).text =
            getString(R.string.communication)
        //Update progress bar
        view.findViewById<View>(R.id.view_02)
            .setBackgroundResource(R.drawable.register_progress_orange)
        view.findViewById<View>(R.id.view_03)
            .setBackgroundResource(R.drawable.register_progress_orange)
        // A locked registration hides the fourth progress segment and shows 75%; otherwise the
        // segment is visible and 60% is shown.
        if ((activity as RegistrationActivity).isLocked){
            view.findViewById<View>(R.id.view_04).visibility=View.GONE
            view.findViewById<TextView>(R.id.txt_register_progress).text = "75%"
        } else {
            view.findViewById<View>(R.id.view_04).visibility=View.VISIBLE
            view.findViewById<TextView>(R.id.txt_register_progress).text =  "60%"
        }

        // The back control belongs to the activity, so this listener replaces whatever listener
        // was set on it before, and it closes over this fragment's view.
        activity.findViewById<RelativeLayout>(R.id.rlt_register_back)
            .setOnClickListener {
                // Saving must happen before the transaction so that communicationData.toString()
                // carries the current entries into PersonalInfoFragment's third parameter.
                CommunicationFragment.saveCommunicationData(this, view)
                val fragmentManager = requireActivity().supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(
                    R.id.fl_registration,
                    PersonalInfoFragment.newInstance(page1Params, page2Params, communicationData.toString(), page4Params)
                )
                transaction.commit()
            }
    }

    /**
     * Wires the popup, the spinner, the upload dialog and the watchers, then restores saved
     * values, then attaches the watchers and runs one button check. The watchers are attached
     * after the restore, so the restored setText calls do not update the contact-number error
     * label.
     */
    fun setupCommunicationForm(view: View) {
        // Access views relative to the parent view
        //Update the emergency File Hint text
        view.findViewById<TextView>(R.id.txt_emergency_file_info).text = if(memberType ==  getString(R.string.ordinary_membership)) getString(R.string.uploading_documents_ordinary_info) else getString(R.string.uploading_documents_associate_info)

        //When Click on the Emergency Info
            //Will Show Emergency Info PopUp
            view.findViewById<RelativeLayout>(R.id.rlt_emergency_info).setOnClickListener {
                //Verifying Emergency Info PopUp Flag
                if (isEmergencyInfoShown){
                    //If true
                    CommunicationFragment.hideEmergencyInfoPopUp(this, view)
                }else {
                    //If false
                    //Selection Of Pop Up
                    val emergencyInfoPopUp = view.findViewById<RelativeLayout>(R.id.rlt_emergency_info_pop_up)
                    //Set Visible And Flag It As True
                    emergencyInfoPopUp.visibility = View.VISIBLE
                    isEmergencyInfoShown = true
                }
            }

        //Where Click is Outside
            //Will Hide Emergency Info PopUp
        view.findViewById<RelativeLayout>(R.id.rlt_communication).setOnClickListener {
            // A click on the background only ever hides the popup and never opens it.
            if (isEmergencyInfoShown){
                //If true
                CommunicationFragment.hideEmergencyInfoPopUp(this, view)
            }
        }

        // Relationship items with dashes
        val relationshipItems = arrayOf(
            "- Select Relationship -",   // dashed version of select option
            "Spouse",
            "Parent/Parents-in-law",
            "Child",
            "Siblings",
            "Relatives",
            "Friends"
        )
        // Position 0 is the placeholder and is drawn in gray. No item-selected listener is set on
        // the spinner, so the updateNextButtonState call inside getView is how a change of
        // relationship reaches the next button.
        val relationshipAdapter = object : ArrayAdapter<String>(
            requireContext(),
            R.layout.drop_down_layout,
            R.id.txt_drop_down_item,
            relationshipItems
        ) {
            // Uses the drop-down row layout for the closed spinner as well, and re-checks the
            // button each time the selected item is drawn.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                // Change color to gray at position 0 (select option)
                val spinnerItemColor = if (position == 0)
                    Color.rgb(127, 127, 127)  // Gray
                else
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorSecondary
                    )
                view.setTextColor(spinnerItemColor)

                // Update button state when spinner changes
                updateNextButtonState()
                return view
            }
            // Highlights the currently selected real item in black with white text. Every other
            // row has its background cleared and its color reset, because recycled convertViews
            // may still carry the highlight.
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val dropDownView = super.getDropDownView(position, convertView, parent) as TextView

                // Set text color for all items in list
                val selectedItemIndex = view.findViewById<Spinner>(R.id.spinner_emergency_relationship).selectedItemPosition
                // The placeholder is never highlighted, even when it is the current selection.
                if (position == selectedItemIndex && position != 0) {
                    // For selected item (except 'Select Relationship' at position 0), set background and text color
                    dropDownView.setBackgroundResource(R.color.black)
                    dropDownView.setTextColor(Color.WHITE)  // Text color for selected item
                } else {
                    // For non-selected items, set default text color
                    val dropdownTextColor = if (position == 0) {
                        Color.rgb(127, 127, 127)  // Gray for 'Select Relationship'
                    } else {
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorSecondary
                        ) // Default color for others
                    }
                    // Resource 0 removes the background, undoing a highlight left on a recycled
                    // row.
                    dropDownView.setBackgroundResource(0)  // Clear the background (optional)
                    dropDownView.setTextColor(dropdownTextColor)  // Set text color
                }

                return dropDownView
            }
        }

        view.findViewById<Spinner>(R.id.spinner_emergency_relationship).adapter = relationshipAdapter

        // File & Image Option
        view.findViewById<MaterialButton>(R.id.btn_upload_document).setOnClickListener {
            // Create and inflate the dialog layout
            val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.file_image_dialog, null)
            val dialog = AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .create()

            // The permission request is handed to RegistrationActivity together with this
            // fragment; any exception, including a failed cast, is only printed, and the dialog
            // closes either way.
            dialogView.findViewById<RelativeLayout>(R.id.rlt_take_photo).setOnClickListener {
                // Request camera permission through the registration activity
                try {
                    (activity as RegistrationActivity).requestPermission(this, uploadState)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Dismiss dialog after action
                dialog.dismiss()
            }

            // Set up click listeners
            dialogView.findViewById<RelativeLayout>(R.id.rlt_choose_image).setOnClickListener {
                // Image selection action
                val galleryIntent =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // The picked image is handled by imagePickerLauncher, which resizes it and records
                // its size.
                imagePickerLauncher.launch(galleryIntent)

                // Dismiss dialog after action
                dialog.dismiss()
            }

            dialogView.findViewById<RelativeLayout>(R.id.rlt_choose_file).setOnClickListener {
                // File selection action
                val documentMimeTypes = arrayOf(
                    "application/msword",    // .doc files
                    "application/pdf",       // PDF files
                    "text/*"                 // Text files (plain, CSV, etc)
                )

                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, documentMimeTypes)
                }

                val chooser = Intent.createChooser(intent, "Select a file")
                // The result goes to documentPickerLauncher, which enforces the 4 MB limit.
                documentPickerLauncher.launch(chooser)
                // Dismiss dialog after action
                dialog.dismiss()
            }

            dialogView.findViewById<RelativeLayout>(R.id.rlt_cancel).setOnClickListener {
                // Cancel Action
                // Dismiss dialog after action
                dialog.dismiss()
            }

            // Show the dialog
            dialog.show()
        }

        // Only afterTextChanged matters here; every edit of the name re-evaluates the next button.
        var nameTextWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(editable: Editable?) {
                //check all name valid
                updateNextButtonState()
            }
        }

        // Sets the contact error label: a length other than 8 shows the 8-character message; 8
        // characters starting with neither "8" nor "9" show the invalid-mobile message; otherwise
        // the label is hidden.
        var contactNumberTextWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(editable: Editable?) {
                //Check if has 8 characters.
                fragmentView?.let { it ->
                    if (it.findViewById<EditText>(R.id.ed_contact_no).length() != 8) {
                        it.findViewById<TextView>(R.id.txt_error_emergency_contact).apply {
                            visibility = View.VISIBLE
                            text = getString(R.string.error_message_8_characters)
                        }
                    } else {
                        // Check if it STARTs WITH and allow ONLY 8 or 9.
                        var startingValidCharacter = 0
                        // Each failed prefix test adds one. "91234567" fails only the "8" test, so
                        // the count is 1 and the number is valid; "61234567" fails both tests, so
                        // the count reaches 2.
                        if (!it.findViewById<EditText>(R.id.ed_contact_no).text.startsWith("8")) {
                            startingValidCharacter += 1
                        }
                        if (!it.findViewById<EditText>(R.id.ed_contact_no).text.startsWith("9")) {
                            startingValidCharacter += 1
                        }
                        if (startingValidCharacter >= 2) {
                            it.findViewById<TextView>(R.id.txt_error_emergency_contact).apply {
                                visibility = View.VISIBLE
                                text =
                                    getString(R.string.error_message_invalid_mobile)
                            }
                        } else {
                            it.findViewById<TextView>(R.id.txt_error_emergency_contact).apply {
                                visibility = View.GONE
                            }
                        }
                    }
                }
                // Runs after the label update, and repeats the same length and prefix rules to
                // decide whether the button is enabled.
                updateNextButtonState()
            }
        }

        //Check if has savedFormData
        if (savedCommunicationJson != "") {
            // getInt and getString throw JSONException if a key is missing. The catch in
            // onCreateView then stops this method, so the watchers are never attached and the
            // initial button check never runs.
            val decodedResponse = JSONObject(savedCommunicationJson)
            //Update Communication Information
            view.findViewById<ToggleButton>(R.id.toggle_sms).isChecked = decodedResponse.getInt(getString(R.string.communication_SMS)) == 1
            view.findViewById<ToggleButton>(R.id.toggle_mail).isChecked  = decodedResponse.getInt(getString(R.string.communication_mail)) == 1
            view.findViewById<ToggleButton>(R.id.toggle_email).isChecked  = decodedResponse.getInt(getString(R.string.communication_email)) == 1
            view.findViewById<ToggleButton>(R.id.toggle_magazine).isChecked  = decodedResponse.getInt(getString(R.string.communication_magazine)) == 1

            //Update Emergency Contact Information
            view.findViewById<EditText>(R.id.ed_contact_full_name).setText(decodedResponse.getString(getString(R.string.emergency_name)))
            // getPosition matches the saved label exactly against relationshipItems.
            view.findViewById<Spinner>(R.id.spinner_emergency_relationship).setSelection(
                relationshipAdapter.getPosition(decodedResponse.getString(getString(R.string.emergency_relationship)))
            )
            view.findViewById<EditText>(R.id.ed_contact_no).setText(decodedResponse.getString(getString(R.string.emergency_contact_num)))

            //Update Emergency File Information
            var attachedName = decodedResponse.getString(getString(R.string.document_name))
            var attachedSize = decodedResponse.getString(getString(R.string.document_size))

            // An empty saved name means no attachment was shown at save time, so the upload hint
            // is shown instead of the file row.
            if(attachedName != "") {
                hasAttachedFile = true
                view.findViewById<TextView>(R.id.txt_emergency_file_hint).apply { visibility = View.GONE }
                view.findViewById<RelativeLayout>(R.id.rlt_emergency_file).apply { visibility = View.VISIBLE }
                view.findViewById<TextView>(R.id.txt_emergency_file_name).apply { text = attachedName }
                view.findViewById<TextView>(R.id.txt_emergency_file_size).apply { text = attachedSize }
            } else {
                view.findViewById<TextView>(R.id.txt_emergency_file_hint).apply { visibility = View.VISIBLE }
                view.findViewById<RelativeLayout>(R.id.rlt_emergency_file).apply { visibility = View.GONE }
            }
        }

        // Add TextWatcher to track text changes
        view.findViewById<EditText>(R.id.ed_contact_full_name).addTextChangedListener(nameTextWatcher)

        view.findViewById<EditText>(R.id.ed_contact_no).addTextChangedListener(contactNumberTextWatcher)

        // Initial button state check
        updateNextButtonState()
    }

    //Handle Shape Change with Texts
    fun updateNextButtonState() {
        // The button is enabled only for a non-empty name, a chosen relationship, and a contact
        // number of exactly 8 characters starting with 8 or 9; the attachment is not checked. When
        // fragmentView is null, nothing is changed.
        var isEnabled = true
        fragmentView?.let { view ->
            // Check Full Name and Contact Number are filled
            val isNameEmpty =
                view.findViewById<EditText>(R.id.ed_contact_full_name).text.isNullOrEmpty()
            val isContactEmpty =
                view.findViewById<EditText>(R.id.ed_contact_no).text.isNullOrEmpty()

            // Check if Relationship is selected
            val isRelationshipSelected =
                view.findViewById<Spinner>(R.id.spinner_emergency_relationship).selectedItem != "- Select Relationship -"

            // Check Contact Number
            if (view.findViewById<EditText>(R.id.ed_contact_no).length() == 8) {
                // Both values hold the negation: startsWithEight is true when the number does not
                // start with "8", and the same holds for startsWithNine.
                val startsWithEight =
                    !view.findViewById<EditText>(R.id.ed_contact_no).text.startsWith("8")
                val startsWithNine =
                    !view.findViewById<EditText>(R.id.ed_contact_no).text.startsWith("9")
                var invalidCountryCodeNumber = 0
                if (startsWithEight) {
                    invalidCountryCodeNumber += 1
                }
                if (startsWithNine) {
                    invalidCountryCodeNumber += 1
                }
                // The counter reaches 2 only when the number starts with neither digit. "81234567"
                // gives 1, so the result falls through to the name and relationship checks.
                isEnabled = if (invalidCountryCodeNumber >= 2) {
                    false
                } else {
                    !isNameEmpty && !isContactEmpty && isRelationshipSelected
                }
            } else {
                isEnabled = false
            }
        }

        if (isEnabled) {
            fragmentView?.findViewById<Button>(R.id.btn_communication_next)?.isEnabled = true
        } else {
            fragmentView?.findViewById<Button>(R.id.btn_communication_next)?.isEnabled = false
        }
    }

    /**
     * Copies the four argument strings into the page fields, which onCreateView parses afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            page1Params = it.getString("PAGE1_PARAMS")
            page2Params = it.getString("PAGE2_PARAMS")
            page3Params = it.getString("PAGE3_PARAMS")
            page4Params = it.getString("PAGE4_PARAMS")
        }
        firebaseAnalytics = Firebase.analytics
    }

    /**
     * fragmentView is set before anything else, because the launchers, watchers and button check
     * read it. memberType is parsed from page 1 before the form is set up, because
     * setupCommunicationForm uses it to choose the hint text.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_communication, container, false)
        fragmentView = view
        //Camera Initialize
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                            val source = ImageDecoder.createSource(
                                requireActivity().contentResolver,
                                getImageUri(this)
                            )
                            thumbnails = ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                                decoder.isMutableRequired = true
                            }
                        } else {
                            thumbnails = MediaStore.Images.Media.getBitmap(
                                requireActivity().contentResolver, getImageUri(this)
                            )
                        }
                        // The stored photo is deleted as soon as it is decoded; from here on it
                        // exists only as the bitmap in memory.
                        requireActivity().contentResolver.delete(
                            getImageUri(this), null, null
                        )
                        // Resize the image before showing it in UI

                        // Calculate scaled dimensions
                        val originalWidth: Int = getThumbnails(this).width
                        val originalHeight: Int = getThumbnails(this).height
                        var bitmapFile: Bitmap = getThumbnails(this)

                        // Same rule as the gallery path: the longer side is capped at 2400, and
                        // square images are left as they are.
                        if(originalHeight > originalWidth){
                            if(originalHeight > 2400){
                                bitmapFile = resizeByHeight(getThumbnails(this), 2400)
                            }
                        }else if (originalWidth > originalHeight){
                            if(originalWidth > 2400){
                                bitmapFile = resizeByWidth(getThumbnails(this), 2400)
                            }
                        }

                        val toCompressByteArrayOutputStream = ByteArrayOutputStream()
                        bitmapFile.compress(Bitmap.CompressFormat.JPEG, 50, toCompressByteArrayOutputStream)
                        val compressedByteArray = toCompressByteArrayOutputStream.toByteArray()

                        compressedBitmap = bitmapFile
                        // selectedFileUri is left unchanged, so it still points to any earlier
                        // gallery or document pick.
                        attachmentSource = 1
                        fileSizeBytes = compressedByteArray.size.toLong()

                        // Uses the view captured from this onCreateView call, with the timestamp
                        // name set in openCamera.
                        showAttachedFile(view, imageFileName, fileSizeBytes)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showShortToast(requireContext(), "Cannot Load Photo.")
                    }
                } else if (::imageUri.isInitialized) {
                    // A cancelled or failed capture still leaves the entry that openCamera
                    // created, so it is deleted here when a URI exists.
                    requireActivity().contentResolver.delete(imageUri, null, null)
                }
            }
        // Show the required-field asterisks
        view.findViewById<TextView>(R.id.txt_upload_document_asterisk).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.txt_contact_full_name_asterisk).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.txt_emergency_relationship_asterisk).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.txt_contact_no_asterisk).visibility = View.VISIBLE
        //On Cancel Button Clicked
        view.findViewById<Button>(R.id.btn_communication_back).setOnClickListener (EmergencyClickListener(0, this, view))
        //On Proceed Button Clicked
        view.findViewById<Button>(R.id.btn_communication_next).setOnClickListener (EmergencyClickListener(1, this, view))

        // The header is set up only when page 1 is present and parses; memberType comes from
        // optString, which gives "" if the key is missing.
        page1Params?.let {
            try {
                val decodedResponse = JSONObject(it.toString())
                memberType = decodedResponse.optString("memberType")
                setupHeaderAndProgress(view)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Given page 3 JSON, optString returns the nested object as JSON text, or "" if it is
        // absent. If page3Params itself does not parse, the catch runs and the form is never set
        // up; the elvis branch runs only when page3Params is null.
        page3Params?.let {
            try {
                val decodedResponse = JSONObject(it.toString())
                savedCommunicationJson = decodedResponse.optString("communicationViewData")
                setupCommunicationForm(view)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }?: setupCommunicationForm(view)

        return view
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Logs this screen on every resume, including each return from the camera or a picker.
        firebaseAnalytics.logScreenView("registration_member_communication")
    }

    /**
     * Converts bytes to kilobytes by dividing by 1000, and to megabytes once the value reaches
     * 1000 kb. Sizes above 4 mb show an alert and return without changing any label or
     * hasAttachedFile. For example, 2,500,000 bytes shows "2.50mb" and 850,000 shows "850.00kb".
     * String.format follows the default locale, so the decimal separator can be a comma.
     */
    @SuppressLint("SetTextI18n")
    fun showAttachedFile(view: View, fileName: String, fileSize: Long) {
        var convertSizeToShow: Double = 0.0
        var oneKbInByteSize: Double = 1000.0
        convertSizeToShow = fileSize.toDouble() / oneKbInByteSize
        if (convertSizeToShow >= oneKbInByteSize) {
            convertSizeToShow /= oneKbInByteSize

            // For example, 4,200,000 bytes gives 4200 kb, then 4.2 mb, which is over 4 and
            // triggers the alert.
            if (convertSizeToShow > 4) {
                showDismissableAlert(
                    activity,
                    "",
                    "The file exceeds the 5 MB attachment limit, please upload a smaller file."
                )
                return
            }

            view.findViewById<TextView>(R.id.txt_emergency_file_size).apply {
                text =
                    StringBuilder().append(
                        String.format(
                            "%.2f",
                            convertSizeToShow
                        )
                    )
                        .append("mb").toString()
            }
        } else {
            view.findViewById<TextView>(R.id.txt_emergency_file_size).apply {
                text =
                    StringBuilder().append(
                        String.format(
                            "%.2f",
                            convertSizeToShow
                        )
                    )
                        .append("kb").toString()
            }
        }

        // retrieve filename and set the text
        view.findViewById<TextView>(R.id.txt_emergency_file_name).apply {
            text = fileName
        }
        // Once a file is accepted, the hint and any earlier file error are hidden and the file row
        // is shown.
        view.findViewById<TextView>(R.id.txt_emergency_file_hint).apply { visibility = View.GONE }
        view.findViewById<TextView>(R.id.txt_error_emergency_file).apply { visibility = View.GONE }
        view.findViewById<RelativeLayout>(R.id.rlt_emergency_file).apply { visibility = View.VISIBLE }
        hasAttachedFile = true
    }
}
