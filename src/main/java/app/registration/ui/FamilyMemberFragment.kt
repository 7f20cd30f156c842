/*
 * Drives the add/edit form for one family member during registration. onCreateView wires the
 * controls and requests /registration/get_types; setupViews then fills the type picker and
 * restores an edited member's fields. The companion functions take the fragment and its view in
 * order: validateInputs marks bad fields, collectFormData builds familyMemberViewData, and
 * uploadMemberData reads that result, so it needs collectFormData first.
 * SelectedFileResultCallback handles the gallery, document and camera launchers and writes
 * fileName, fileSize, selectedUri and selectedBitmap. uploadMemberData reads those fields to
 * attach the member's file.
 */
package app.registration.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.network.ApiClient
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FileData
import com.galvovik.hometeamns.models.FloorUnitData
import com.galvovik.hometeamns.utility.PasswordStrength
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.registration.fragment.FamilyMemberFragmentGetTypesApi1
import com.galvovik.hometeamns.view.registration.fragment.FamilyMemberFragmentValidateMemberApi1
import org.json.JSONArray
import org.json.JSONObject
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.util.resizeByHeight
import app.util.resizeByWidth
import java.io.ByteArrayOutputStream
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.galvovik.hometeamns.utility.showShortToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale


/**
 * Registration, family step: the form of one spouse, parent, child or social member. The member
 * has its own address (Get address fills it from the postal code) and takes the applicant's
 * communication choices; its own fields are checked here, then page 4 of
 * /registration/validate_member checks the member and the family step opens again with it added
 * (or changed). Back leaves the list as it was.
 * Arguments: the four pages, the member ({"id", "action" add|edit, "familyMemberData"}) and the
 * relationship (SPOUSE, PARENT, CHILD or SOCIAL).
 */
class FamilyMemberFragment : Fragment() {
    /**
     * The page strings are carried through. Page 1 supplies registrationId and page 3 the
     * communication choices, and all four are handed back to FamilySocialFragment.
     */
    var page1Params: String? = null
    var page2Params: String? = null
    var page3Params: String? = null
    var page4Params: String? = null
    @JvmField
    var familyRelationship: String? = null
    /**
     * Starts as an empty object so the opt calls work without the member argument. The action then
     * reads "" (title "Add") and the id reads 0.
     */
    private var memberParams = JSONObject()

    /** The member as the family step reads it back: {"familyMemberViewData": {...}}. */
    var familyMemberViewData = JSONObject()
    var registrationTypesJson: JSONArray? = null
    var rootView: View? = null
    /**
     * Passed to RegistrationActivity.requestPermission when Take photo is chosen.
     */
    val pageIndex = 1

    /**
     * Written by SelectedFileResultCallback. An image sets selectedBitmap and uploadType 2; a
     * document clears selectedBitmap and sets uploadType 3. uploadMemberData prefers
     * selectedBitmap over selectedUri.
     */
    var fileName = ""
    var fileSize = 0L
    var selectedUri: Uri? = null
    var selectedBitmap: Bitmap? = null
    var uploadType = 0

    /**
     * The postal-code lookup (FamilyMemberFormClickListener2, FamilyMemberFragmentGetAddressApi1)
     * and the info pop-ups; a lookup puts each list's placeholder at index 0 of floorList and unitList.
     */
    @JvmField var hasFloorUnit = false
    @JvmField var floorList = arrayOf<String>()
    @JvmField var unitList = arrayOf<String>()
    @JvmField val floorUnitList = mutableListOf<FloorUnitData>()
    @JvmField var isFamilyPopupShown = false
    @JvmField var isPasswordPopupShown = false

    /**
     * These are property initialisers because registerForActivityResult must be called before the
     * fragment is created. Index 1 decodes and resizes an image; index 0 only records a document's
     * name and size.
     */
    val fileLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), SelectedFileResultCallback(1, this))
    val documentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), SelectedFileResultCallback(0, this))

    /** The camera writes its photo to imageUri, which is then read as a picked image is. */
    private var imageUri: Uri? = null
    /**
     * The result intent is not relied on for the photo's location, so an Intent carrying imageUri
     * is built here. The original result code is kept, so a cancelled capture fails the RESULT_OK
     * check and changes nothing.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        SelectedFileResultCallback<ActivityResult>(1, this).onActivityResult(ActivityResult(it.resultCode, Intent().setData(imageUri)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            page1Params = it.getString("PAGE1_PARAMS")
            page2Params = it.getString("PAGE2_PARAMS")
            page3Params = it.getString("PAGE3_PARAMS")
            page4Params = it.getString("PAGE4_PARAMS")
            // A missing member argument becomes {}, while a present but malformed one throws
            // JSONException here.
            memberParams = JSONObject(it.getString("FAMILY_MEMBER_PARAMS") ?: "{}")
            familyRelationship = it.getString("RELATIONSHIP_PARAMS")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_family_member, container, false)
        rootView = view
        // For example, action "edit" with relationship "SPOUSE" gives "Edit spouse member". Any
        // other action, including none, gives "Add …".
        view.findViewById<TextView>(R.id.txt_family_member_title).text =
            "${if (memberParams.optString("action") == "edit") "Edit" else "Add"} ${familyRelationship?.lowercase()} member"
        view.findViewById<Button>(R.id.btn_family_member_back).setOnClickListener(ReturnToPreviousClickListener(this))
        // The activity's header back control is rebound too, so both back paths return to the list
        // without saving.
        requireActivity().findViewById<View>(R.id.rlt_register_back).setOnClickListener(ReturnToPreviousClickListener(this))
        view.findViewById<Button>(R.id.btn_get_address).setOnClickListener(unnamed.FamilyMemberFormClickListener2(0, this, view))
        view.findViewById<EditText>(R.id.ed_dob).setOnClickListener(unnamed.FamilyMemberFormClickListener2(4, this, view))
        view.findViewById<Button>(R.id.btn_family_member_save).setOnClickListener(unnamed.ItemToggleClickListener(0, this, view))
        view.findViewById<Button>(R.id.btn_family_member_upload).setOnClickListener(ImageOptionsDialogListener(this))
        // Positions matter: setupViews maps Male to 1 and Female to 2, and updateButtonState
        // treats 0 as not chosen.
        val genders = arrayOf("- Select Gender -", "Male", "Female")
        view.findViewById<Spinner>(R.id.spinner_gender).adapter = GenderSpinnerAdapter(this, view, genders,
            requireContext(), R.layout.drop_down_layout, R.id.txt_drop_down_item, genders)
        // There are only two entries: the placeholder and the capitalised relationship, so CHILD
        // becomes Child. setSelection(1) below makes selectedItemPosition 1, which meets
        // updateButtonState's relationship condition.
        val relationships = arrayOf("- Select Relationship -", familyRelationship?.lowercase()?.replaceFirstChar { it.uppercase() } ?: "")
        view.findViewById<Spinner>(R.id.spinner_relationship).adapter = RelationshipSpinnerAdapter(this, view, relationships,
            requireContext(), R.layout.drop_down_layout, R.id.txt_drop_down_item, relationships)
        view.findViewById<Spinner>(R.id.spinner_relationship).setSelection(1)
        // setupViews treats a null registrationTypesJson as an empty list, so the type picker only
        // fills once that field holds the response.
        ApiClient(activity).get(null, "/registration/get_types", true, false, true, FamilyMemberFragmentGetTypesApi1(this, view))
        return view
    }

    /** The types arrived: the type picker is filled and an edited member's fields come back. */
    fun setupViews(view: View) {
        val types = registrationTypesJson ?: JSONArray()
        // Rows follow array order, so a row position is also the index into registrationTypesJson
        // that collectFormData uses.
        val names = (0 until types.length()).map { types.optJSONObject(it).optString("description") }
        view.findViewById<Spinner>(R.id.spinner_registration_type).adapter =
            ArrayAdapter(requireContext(), R.layout.drop_down_layout, R.id.txt_drop_down_item, names)
        // Adding a member stops here with empty fields; only an edit carries familyMemberData.
        val saved = memberParams.optJSONObject("familyMemberData") ?: return
        // The keys are string resources, the same pairs collectFormData writes, so a saved member
        // restores field for field.
        for ((key, id) in fields()) view.findViewById<EditText>(id).setText(saved.optString(getString(key)))
        val gender = saved.optString(getString(R.string.gender_field))
        view.findViewById<Spinner>(R.id.spinner_gender).setSelection(if (gender == "Male") 1 else if (gender == "Female") 2 else 0)
        // A missing or unknown type id leaves position 0. If several entries share the id, the
        // last one is selected.
        for (i in 0 until types.length()) {
            if (types.optJSONObject(i).optInt("registration_type_id") == saved.optInt(getString(R.string.registration_type))) {
                view.findViewById<Spinner>(R.id.spinner_registration_type).setSelection(i)
            }
        }
    }

    /**
     * One list drives both restore and collect, so a field added here is saved and restored alike.
     * Gender, relationship, type, floor and communication are handled separately.
     */
    private fun fields() = listOf(R.string.nric_field to R.id.ed_nric, R.string.full_name_suggest_field to R.id.ed_full_name,
        R.string.dob_suggest_field to R.id.ed_dob, R.string.mobile_num_field to R.id.ed_mobile_no,
        R.string.email_field to R.id.ed_personal_email, R.string.password_field to R.id.ed_password,
        R.string.postal_field to R.id.ed_postal_code, R.string.street_field to R.id.ed_street_name,
        R.string.house_block_field to R.id.ed_house_no)

    /** Save is enabled once gender and relationship are chosen. */
    fun updateButtonState() {
        // Before onCreateView stores rootView there is nothing to update.
        val view = rootView ?: return
        view.findViewById<Button>(R.id.btn_family_member_save).isEnabled =
            view.findViewById<Spinner>(R.id.spinner_gender).selectedItemPosition > 0 &&
                view.findViewById<Spinner>(R.id.spinner_relationship).selectedItemPosition > 0
    }

    fun showFileInfo(view: View, name: String, size: Long) {
        // Integer division by 1000: 2,345,678 bytes shows as 2345 kb, and anything under 1000
        // bytes as 0 kb.
        view.findViewById<TextView>(R.id.txt_family_file_name).text = "$name (${size / 1000} kb)"
    }

    fun showListPage() = showListPage(this)

    /** Take photo, once the camera is allowed: the camera app saves the photo in the pictures. */
    fun takePhoto() {
        try {
            val name = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // From Android 10 the photo entry is created through MediaStore with RELATIVE_PATH, a
            // column that exists only from that level. A null insert result makes the as Uri cast
            // throw, which lands in the catch below.
            imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "$name.jpg")
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/MemberApp/")
                requireActivity().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) as Uri
            } else {
                // Older levels write a temp file in the public pictures directory and expose it
                // through FileProvider. The authority packageName + ".provider" must match a
                // provider declared for the app, otherwise getUriForFile throws and the toast is
                // shown.
                val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
                FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider",
                    File.createTempFile(name, ".jpg", pictures))
            }
            // EXTRA_OUTPUT tells the camera app where to write, so the photo ends up at imageUri
            // for cameraLauncher to read.
            cameraLauncher.launch(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri))
        } catch (e: Exception) {
            e.printStackTrace()
            showShortToast(requireContext(), "Cannot Take Photo.")
        }
    }

    /** The floor picker; choosing a floor shows its units, the placeholder all units. */
    fun setupFloorSpinner(view: View) {
        // A layout without spinner_floor skips binding altogether.
        val floorSpinner = view.findViewById<Spinner>(R.id.spinner_floor) ?: return
        bindFloorSpinner(view, floorSpinner, android.R.layout.simple_spinner_dropdown_item, floorList, unitList, floorUnitList)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String?, param2: String?, param3: String?, param4: String?,
                        member: String?, relationship: String?) = FamilyMemberFragment().apply {
            arguments = Bundle().apply {
                putString("PAGE1_PARAMS", param1)
                putString("PAGE2_PARAMS", param2)
                putString("PAGE3_PARAMS", param3)
                putString("PAGE4_PARAMS", param4)
                putString("FAMILY_MEMBER_PARAMS", member)
                putString("RELATIONSHIP_PARAMS", relationship)
            }
        }

        /** type "password" is the password rules pop-up, any other the family info one. */
        @JvmStatic
        fun showPopup(fragment: FamilyMemberFragment, view: View, type: String) = setPopup(fragment, view, type, true)

        @JvmStatic
        fun hidePopup(fragment: FamilyMemberFragment, view: View, type: String) = setPopup(fragment, view, type, false)

        private fun setPopup(fragment: FamilyMemberFragment, view: View, type: String, shown: Boolean) {
            // Any type other than "password" targets the family pop-up and its flag.
            val id = if (type == "password") R.id.rlt_password_info_pop_up else R.id.rlt_family_info_pop_up
            view.findViewById<View>(id)?.visibility = if (shown) View.VISIBLE else View.GONE
            if (type == "password") fragment.isPasswordPopupShown = shown else fragment.isFamilyPopupShown = shown
        }

        /** Back to the family step, the list unchanged. */
        @JvmStatic
        fun showListPage(fragment: FamilyMemberFragment) {
            // The fragment is replaced without addToBackStack, so system back does not return to
            // this form.
            fragment.requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fl_registration,
                FamilySocialFragment.newInstance(fragment.page1Params, fragment.page2Params, fragment.page3Params,
                    fragment.page4Params, null)).commit()
        }

        /** The rules of the applicant's own form; a child may have no mobile, e-mail or password. */
        @JvmStatic
        fun validateInputs(fragment: FamilyMemberFragment, view: View): Boolean {
            // The child exemptions apply only to empty fields. A child's mobile, e-mail or
            // password that is filled in must still pass.
            val child = fragment.familyRelationship == "CHILD"
            // check sets or clears the field's error marker and passes its result on unchanged.
            fun check(id: Int, ok: Boolean): Boolean {
                view.findViewById<EditText>(id).error = if (ok) null else "Please check this field."
                return ok
            }
            fun text(id: Int) = view.findViewById<EditText>(id).text.toString()
            // The password needs at least eight characters and a PasswordStrength result of
            // very_strong.
            val password = text(R.id.ed_password)
            // Every check is built into the list before all() runs, so all fields are marked at
            // once rather than stopping at the first failure as && would. The NRIC must be a
            // letter, seven digits and a letter, such as A1234567B. The name must not be blank,
            // because its pattern also matches an empty string. The mobile only needs exactly
            // eight characters.
            return listOf(
                check(R.id.ed_nric, Regex("^[a-zA-Z]\\d{7}[a-zA-Z]$").matches(text(R.id.ed_nric))),
                check(R.id.ed_full_name, text(R.id.ed_full_name).isNotBlank() &&
                    Regex("^[\\.a-zA-Z\\/`'\\@\\,\\-\\_\\(\\)\\s ]*$").matches(text(R.id.ed_full_name))),
                check(R.id.ed_dob, text(R.id.ed_dob).isNotBlank()),
                check(R.id.ed_mobile_no, (child && text(R.id.ed_mobile_no).isEmpty()) || text(R.id.ed_mobile_no).length == 8),
                check(R.id.ed_personal_email, (child && text(R.id.ed_personal_email).isEmpty()) ||
                    Patterns.EMAIL_ADDRESS.matcher(text(R.id.ed_personal_email)).matches()),
                check(R.id.ed_password, (child && password.isEmpty()) ||
                    (password.length >= 8 && PasswordStrength.companion.evaluate(password).strength == "very_strong")),
            ).all { it }
        }

        /** The member in the shape the family step sends on page 4. */
        @JvmStatic
        fun collectFormData(fragment: FamilyMemberFragment, view: View) {
            val member = JSONObject()
            // The id defaults to 0 and the action to "add" when the member argument lacks them.
            member.put("id", fragment.memberParams.optInt("id"))
            member.put("action", fragment.memberParams.optString("action", "add"))
            for ((key, id) in fragment.fields()) member.put(fragment.getString(key), view.findViewById<EditText>(id).text.toString())
            // Gender is saved as the chosen row's text, such as "Male", which setupViews maps back
            // to its position.
            member.put(fragment.getString(R.string.gender_field), view.findViewById<Spinner>(R.id.spinner_gender).selectedItem.toString())
            member.put(fragment.getString(R.string.emergency_relationship), fragment.familyRelationship)
            val types = fragment.registrationTypesJson
            // A picker with no selection reports -1, which maxOf turns into 0. With no loaded
            // types, the type id is 0.
            val typeIndex = view.findViewById<Spinner>(R.id.spinner_registration_type).selectedItemPosition
            member.put(fragment.getString(R.string.registration_type),
                types?.optJSONObject(maxOf(typeIndex, 0))?.optInt("registration_type_id") ?: 0)
            // Without floor and unit data the value is "0-0". Otherwise the floor and unit rows
            // are joined by a hyphen, so floor 05 and unit 12 give "05-12".
            member.put(fragment.getString(R.string.floor_field), if (!fragment.hasFloorUnit) "0-0" else
                "${view.findViewById<Spinner>(R.id.spinner_floor).selectedItem}-${view.findViewById<Spinner>(R.id.spinner_unit).selectedItem}")
            // The four communication flags are copied from page 3's communicationViewData; a
            // missing page 3 or flag yields 0.
            val communication = fragment.page3Params?.let { JSONObject(it).optJSONObject("communicationViewData") } ?: JSONObject()
            for (key in listOf(R.string.communication_email, R.string.communication_magazine, R.string.communication_SMS, R.string.communication_mail)) {
                member.put(fragment.getString(key), communication.optInt(fragment.getString(key)))
            }
            fragment.familyMemberViewData = JSONObject().put("familyMemberViewData", member)
        }

        /** Page 4 checks the member; its document is kept for the registration. */
        @JvmStatic
        fun uploadMemberData(fragment: FamilyMemberFragment) {
            // getJSONObject throws while familyMemberViewData is still the empty default, so
            // collectFormData must have run.
            val member = fragment.familyMemberViewData.getJSONObject("familyMemberViewData")
            val host = fragment.activity as RegistrationActivity
            // A decoded image takes priority and is recompressed as JPEG at quality 50. Otherwise
            // the document's raw bytes are read from selectedUri. With neither, no file is
            // recorded.
            val encoded = fragment.selectedBitmap?.let {
                val bytes = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, 50, bytes)
                bytes.toByteArray()
            } ?: fragment.selectedUri?.let { uri ->
                fragment.requireActivity().contentResolver.openInputStream(uri)?.use { it.readBytes() }
            }
            if (encoded != null) {
                // Each member id keeps at most one file: an earlier file for the same id is
                // removed before the new one is added.
                host.uploadedFiles.removeAll { it.memberId == member.getInt("id") }
                host.uploadedFiles.add(FileData(member.getInt("id"), fragment.fileName, fragment.fileSize,
                    Base64.encodeToString(encoded, Base64.NO_WRAP)))
            }
            val data = JSONObject()
            // registration_type_id comes from page 1's registrationId, not from the member's own
            // type.
            fragment.page1Params?.let { data.put("registration_type_id", JSONObject(it).optInt("registrationId")) }
            // Reparsing the string gives an independent copy, so the extra relationship key is
            // sent without changing the stored member.
            val sent = JSONObject(member.toString())
            sent.put("relationship", member.optString(fragment.getString(R.string.emergency_relationship)))
            data.put("family_members", JSONArray().put(sent))
            ApiClient(fragment.activity).post(null, "/registration/validate_member", true,
                hashMapOf("page" to 4, "data" to data), false, true, FamilyMemberFragmentValidateMemberApi1(fragment, null))
        }
    }
}

/**
 * Index 1 is the image path, used by the gallery and the camera; index 0 is the document path. Any
 * other index does nothing.
 */
class SelectedFileResultCallback<O>(
    private val index: Int,
    private val fragment: FamilyMemberFragment
) : ActivityResultCallback<O> {
    override fun onActivityResult(result: O) {
        val activityResult = result as ActivityResult
        when (index) {
            1 -> {
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    val data = activityResult.data
                    val uri = data?.data as Uri

                    // The first row's DISPLAY_NAME and SIZE columns give the name and the original
                    // size.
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

                        fragment.fileName = it.getString(nameIndex)
                        fragment.fileSize = it.getLong(sizeIndex)

                        it.close()
                    }

                    fragment.selectedUri = uri
                    fragment.rootView?.let { view ->
                        val inputStream = fragment.requireActivity().contentResolver.openInputStream(uri)
                        // The image is decoded in full and downscaled so its longer side is at
                        // most 2400 px. A 3000 x 4000 portrait goes to resizeByHeight with 2400,
                        // while a square image or one within the limit keeps its size.
                        val image = inputStream.use { BitmapFactory.decodeStream(it) }
                        val bitmapWidth: Int = image.width
                        val bitmapHeight: Int = image.height
                        var bitmap = image
                        when {
                            bitmapHeight > bitmapWidth -> // portrait
                                if (bitmapHeight > 2400) bitmap = resizeByHeight(image, 2400)
                            bitmapWidth > bitmapHeight -> // landscape
                                if (bitmapWidth > 2400) bitmap = resizeByWidth(image, 2400)
                        }

                        // The bitmap is compressed at JPEG quality 50 only to measure it. fileSize
                        // becomes that length, taken with the same settings uploadMemberData uses.
                        val bos = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos)
                        val fileSize = bos.toByteArray().size

                        fragment.selectedBitmap = bitmap
                        fragment.fileSize = fileSize.toLong()
                        fragment.showFileInfo(view, fragment.fileName, fragment.fileSize)
                    }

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

                    // Name and size are only taken and shown when the view exists; otherwise
                    // fileName and fileSize keep their previous values.
                    fragment.rootView?.let { view ->
                        fragment.fileName = it.getString(nameIndex)
                        fragment.fileSize = it.getLong(sizeIndex)

                        fragment.showFileInfo(view, fragment.fileName, fragment.fileSize)
                    }

                    it.close()
                }

                fragment.selectedUri = uri
                // Clearing selectedBitmap makes uploadMemberData send this document instead of an
                // image chosen earlier.
                fragment.selectedBitmap = null
                fragment.uploadType = 3
            }
        }
    }
}
