/*
 * Handles clicks for the emergency-contact registration page, with the branch chosen by mode. Mode
 * 0 saves the page's input and swaps in PersonalInfoFragment, passing along the parameters the
 * fragment holds. Mode 1 requires an attachment and then saves the input. It builds a page-3 body
 * from the contact fields and the attached file, and puts the file into the activity's
 * selectedFiles list. It then PUTs the body to /registration/validate_member, and
 * CommunicationValidateMemberCallback gets the progress dialog. Any other mode throws
 * NullPointerException.
 */
package unnamed

import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import app.network.ApiClient
import app.registration.ui.CommunicationFragment
import app.registration.ui.PersonalInfoFragment
import app.util.readBytes
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FileData
import com.galvovik.hometeamns.utility.createProgressDialog
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.registration.fragment.CommunicationValidateMemberCallback
import java.util.HashMap
import org.json.JSONObject

/**
 * For modes 0 and 1, owner is cast to CommunicationFragment and view to its root View, so other
 * types throw ClassCastException on click.
 */
class EmergencyClickListener(
    @JvmField val mode: Int,
    @JvmField val owner: Any,
    @JvmField val view: Any,
) : View.OnClickListener {

    override fun onClick(clickedView: View) {
        when (mode) {
            // Save the entered data and return to the previous registration page
            0 -> {
                val fragment = owner as CommunicationFragment
                // Runs before the fragment's fields are read below, so anything it stores on the
                // fragment is in place when communicationData is turned into a string for the new
                // page.
                CommunicationFragment.saveCommunicationData(fragment, view as View)
                val fragmentActivity = fragment.requireActivity()
                // The replacement goes into the fl_registration container, and commit() schedules
                // it rather than running it at once.
                fragmentActivity.supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.fl_registration,
                        PersonalInfoFragment.newInstance(
                            fragment.page1Params,
                            fragment.page2Params,
                            fragment.communicationData.toString(),
                            fragment.page4Params
                        )
                    )
                    .commit()
            }

            // Validate the emergency contact page and submit it
            1 -> {
                val fragment = owner as CommunicationFragment
                val root = view as View

                // The only check here is that a file is attached. The contact fields are not
                // validated in this method.
                var isValid = true

                // The error label is set on every click, so attaching a file and clicking again
                // hides an error left over from an earlier attempt.
                if (!fragment.hasAttachedFile) {
                    isValid = false
                    root.findViewById<TextView>(R.id.txt_error_emergency_file).visibility =
                        View.VISIBLE
                } else {
                    root.findViewById<TextView>(R.id.txt_error_emergency_file).visibility =
                        View.GONE
                }

                if (isValid) {
                    CommunicationFragment.saveCommunicationData(fragment, root)

                    // createProgressDialog may return null, so the later dismiss uses a safe call
                    // and the callback may get null.
                    val progressDialog = createProgressDialog(fragment.activity)
                    if (progressDialog != null) {
                        progressDialog.show()
                    }

                    val apiClient = ApiClient(fragment.activity)
                    val body = HashMap<String, Any?>()
                    body["page"] = 3

                    val jsonData = JSONObject()

                    // page1Params is read back as JSON text. If it lacks registrationId, getInt
                    // throws JSONException, which this method does not catch.
                    if (fragment.page1Params != null) {
                        val jsonRegistration = JSONObject(fragment.page1Params.toString())
                        jsonData.put("registration_type_id", jsonRegistration.getInt("registrationId"))
                    }

                    jsonData.put(
                        "emergency_contact_no",
                        root.findViewById<EditText>(R.id.ed_contact_no).text
                            .toString()
                    )

                    jsonData.put(
                        "emergency_contact_name",
                        root.findViewById<EditText>(R.id.ed_contact_full_name).text
                            .toString()
                    )

                    jsonData.put(
                        "emergency_contact_relationship",
                        root.findViewById<Spinner>(R.id.spinner_emergency_relationship).selectedItem
                            .toString()
                    )

                    // 1 and 2: attached bitmap, 3: attached file picked by URI
                    when (fragment.attachmentSource) {
                        // Sources 1 and 2 differ only in which name goes to the encoder and to
                        // FileData: imageFileName or selectedFileName. A null bitmap leaves
                        // selectedFiles unchanged, so it keeps whatever an earlier click stored.
                        1 -> {
                            val bitmap = fragment.compressedBitmap
                            if (bitmap != null) {
                                val encoded = fragment.encodeBitmapToBase64(bitmap, fragment.imageFileName)
                                (fragment.activity as RegistrationActivity).selectedFiles.clear()
                                (fragment.activity as RegistrationActivity).selectedFiles.add(
                                    FileData(
                                        0,
                                        fragment.imageFileName,
                                        fragment.fileSizeBytes,
                                        encoded
                                    )
                                )
                            }
                        }

                        2 -> {
                            val bitmap = fragment.compressedBitmap
                            if (bitmap != null) {
                                val encoded = fragment.encodeBitmapToBase64(bitmap, fragment.selectedFileName)
                                (fragment.activity as RegistrationActivity).selectedFiles.clear()
                                (fragment.activity as RegistrationActivity).selectedFiles.add(
                                    FileData(
                                        0,
                                        fragment.selectedFileName,
                                        fragment.fileSizeBytes,
                                        encoded
                                    )
                                )
                            }
                        }

                        3 -> {
                            val uri = fragment.selectedFileUri
                            if (uri != null) {
                                try {
                                    // The whole file is read into memory. use closes the stream
                                    // even on failure, and a null stream makes !! throw
                                    // NullPointerException, which the catch below handles as a
                                    // failed read.
                                    val bytes = fragment.requireActivity().contentResolver.openInputStream(uri)
                                        .use { inputStream ->
                                            inputStream!!.readBytes()
                                        }
                                    // Base64 turns each 3 bytes into 4 characters, so a 300-byte
                                    // file becomes 400 characters. DEFAULT also inserts line
                                    // breaks into longer output.
                                    val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
                                    // The encoded text is kept on the fragment and then used as
                                    // the file content of the FileData entry.
                                    fragment.pendingText = base64

                                    (fragment.activity as RegistrationActivity).selectedFiles.clear()

                                    (fragment.activity as RegistrationActivity).selectedFiles.add(
                                        FileData(
                                            0,
                                            fragment.selectedFileName,
                                            fragment.fileSizeBytes,
                                            fragment.pendingText
                                        )
                                    )
                                } catch (e: Exception) {
                                    // The failure path dismisses the dialog and returns, so the
                                    // request below is not sent.
                                    e.printStackTrace()
                                    showShortToast(
                                        fragment.requireContext(),
                                        "Failed to upload file."
                                    )

                                    // These steps put the page back in its no-attachment state:
                                    // the name and size labels are cleared, the hint is shown and
                                    // the file row is hidden.
                                    root.findViewById<TextView>(R.id.txt_emergency_file_size).text =
                                        ""
                                    root.findViewById<TextView>(R.id.txt_emergency_file_name).text =
                                        ""
                                    root.findViewById<TextView>(R.id.txt_emergency_file_hint).visibility =
                                        View.VISIBLE

                                    root.findViewById<RelativeLayout>(R.id.rlt_emergency_file).visibility =
                                        View.GONE

                                    // With this flag false, the next click fails the attachment
                                    // check above and shows the file error again.
                                    fragment.hasAttachedFile = false
                                    progressDialog?.dismiss()
                                    return
                                }
                            }
                        }
                    }

                    // The name comes from the label, not the fragment. A failed read returns
                    // before this point.
                    jsonData.put(
                        "file_name",
                        root.findViewById<TextView>(R.id.txt_emergency_file_name).text
                            .toString()
                    )

                    // The first entry of selectedFiles is sent whichever branch ran. If no branch
                    // filled the list and it is empty, this throws IndexOutOfBoundsException.
                    jsonData.put(
                        "file_attachment",
                        (fragment.activity as RegistrationActivity).selectedFiles[0].fileData
                    )

                    // The body carries two keys: page set to 3 and data holding the assembled
                    // fields.
                    body["data"] = jsonData

                    // This method does not dismiss the progress dialog on this path. It is handed
                    // to the callback together with the fragment.
                    apiClient.put(
                        null as String?,
                        "/registration/validate_member",
                        true,
                        body,
                        false,
                        completionHandler = CommunicationValidateMemberCallback(fragment, progressDialog)
                    )
                }
            }

            else -> throw NullPointerException()
        }
    }
}
