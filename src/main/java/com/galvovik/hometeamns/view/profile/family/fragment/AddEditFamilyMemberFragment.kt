/*
 * Runs one form for adding or editing a child, spouse, parent or social member. newInstance packs
 * the member type, the action and the saved detail into arguments that onCreate reads.
 * onCreateView inflates the layout, stores it in cachedView, shapes it for that type and action,
 * and attaches the text watchers last. The watchers and the spinner adapters keep nricValid,
 * mobileValid and emailValid current and call updateSubmitButtons, which enables the buttons only
 * when those flags and the required fields agree. Network lookups fill the race, registration type
 * and floor lists asynchronously, and every camera, gallery or document result passes through
 * attachIfAccepted.
 */
package com.galvovik.hometeamns.view.profile.family.fragment

import app.biometric.BlockCharsInputFilter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.logScreenView
import app.util.parseDateSlash
import app.util.resizeByHeight
import app.util.resizeByWidth
import app.family.member.AddressLookupOwner
import app.family.member.FamilyMemberBackListener
import app.family.member.FloorAddressSpinnerAdapter
import app.family.member.FloorFragmentSpinnerAdapter
import app.family.member.FloorSelectListener
import app.family.member.GenderSpinnerAdapter
import app.family.member.ImageChooserClickListener
import app.family.member.RaceSpinnerAdapter
import app.family.member.RegistrationTypePriceListener
import app.family.member.RegistrationTypeSpinnerAdapter
import app.family.member.UnitSpinnerAdapter
import app.family.member.UnitSpinnerListener
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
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
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.android.volley.VolleyError
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.DropDownData
import com.galvovik.hometeamns.models.FloorUnitData
import com.galvovik.hometeamns.models.MemberProfile
import com.galvovik.hometeamns.models.RegistrationTypeData
import com.galvovik.hometeamns.utility.PasswordStrength
import com.galvovik.hometeamns.utility.appendToArray
import com.galvovik.hometeamns.utility.showAlertDialog
import com.galvovik.hometeamns.utility.showLongToast
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.Period
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.FamilyMemberClickListener2
import unnamed.FamilyMemberFormClickListener
import unnamed.FamilyMemberToggleListener
import unnamed.PasswordVisibilityListener

/**
 * Holds all form state in mutable fields that the watchers, the result launchers and the network
 * callbacks share. Most of them read cachedView and skip their work while it is null.
 */
class AddEditFamilyMemberFragment : Fragment() {
    @JvmField
    var isPasswordInfoShown = false
    /**
     * Records which source gave the current attachment: 1 for the camera, 2 for the gallery and 3
     * for a document. It stays 0 until one of those results arrives.
     */
    var selectedSpinnerIndex = 0
    /**
     * Size used for the limit check and display. For camera and gallery photos it is the length of
     * a JPEG made at quality 50; for a document it is the size the provider reports.
     */
    var imageSizeBytes: Long = 0
    /**
     * Only the document picker sets this. Camera and gallery attachments are kept as
     * selectedBitmap instead.
     */
    var cachedImageUri: Uri? = null
    /**
     * Bitmap of the accepted camera or gallery photo. A camera photo may be the reduced copy; a
     * gallery photo is the full decoded image.
     */
    var selectedBitmap: android.graphics.Bitmap? = null
    lateinit var firebaseAnalytics: FirebaseAnalytics
    @JvmField
    var familyType: String? = null
    /**
     * Only "ADD" is tested, so any other value, including null, puts the form in edit mode.
     */
    var action: String? = null
    /**
     * JSON text of the saved member, parsed by loadFamilyDetail and setRaceOptions when editing.
     */
    var familyDetail: String? = null
    /**
     * Gender of a parent already on record. When it is set on a PARENT form, the gender spinner is
     * hidden and the gender check in updateSubmitButtons is skipped.
     */
    var existingParentGender: String? = null
    /**
     * Root view cached by onCreateView. The watchers, the launchers and updateSubmitButtons read
     * it and do nothing, or skip their checks, while it is null.
     */
    var cachedView: View? = null
    /**
     * Raw "family" and "social" arrays from getTypesApi. updateFormForRegistrationTypeChange
     * filters them again each time the child's date of birth changes.
     */
    var registrationTypesJson : JSONArray? = null
    var socialRegistrationTypesJson : JSONArray? = null
    /**
     * Camera launcher. It is registered in onCreateView so that its callback can use the root view
     * from that call.
     */
    lateinit var imagePickerLauncher: ActivityResultLauncher<Intent>
    /**
     * Capture target that takePhoto makes. The launcher callback decodes it and then deletes it,
     * and also deletes it when the capture is cancelled.
     */
    lateinit var imageUri: Uri
    lateinit var thumbnail: Bitmap
    lateinit var genderAdapter: ArrayAdapter<String>
    lateinit var raceAdapter: ArrayAdapter<String>
    /**
     * Becomes true once showAttachedFile accepts a file. validateForm requires it for every type
     * except SOCIAL.
     */
    var imageUploaded: Boolean = false
    /**
     * Validity flags written by the watchers, validateEmail and loadFamilyDetail.
     * updateSubmitButtons enables the buttons only when all three are true and the required fields
     * are complete.
     */
    var nricValid: Boolean = false
    var emailValid: Boolean = false
    var mobileValid: Boolean = false
    @JvmField
    var familyInfoPopUpShown: Boolean = false
    /**
     * Display name of the camera or gallery file, set before the attachment is shown.
     */
    var imageFileName = ""
    var tempFileName = ""
    /**
     * Name of the last accepted attachment from any source. A rejected file leaves it unchanged.
     */
    var previousFileName = ""
    /**
     * Copied from the saved member in loadFamilyDetail, so it stays empty when adding.
     */
    var crmMemberId = ""
    var emptyValue = ""
    @JvmField
    var hasFloors: Boolean = true
    /**
     * Only the child age watcher changes this, and only CHILD forms read it. An empty mobile
     * blocks submit once it is false, which happens from age 14.
     */
    var isMobileOptional: Boolean = true
    var stepIndex = 1
    var selectedValue = ""
    @JvmField
    val registrationTypes: MutableList<RegistrationTypeData> = mutableListOf()
    /**
     * Floor choices, and unitOptions below for units. Index 0 holds the placeholder label, which
     * updateSubmitButtons treats as no choice made.
     */
    var floorOptions = arrayOf<String>()
    @JvmField
    var unitOptions = arrayOf<String>()
    @JvmField
    val floorUnits: MutableList<FloorUnitData> = mutableListOf()

    // Picked image from the gallery
    val galleryLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data
            val rootView = cachedView
            var rejected = false
            // Without a uri or a root view nothing is attached, yet the index below is still set
            // to 2.
            if (uri != null && rootView != null) {
                try {
                    // The gallery image is decoded at full size, and unlike the camera path it is
                    // never resized.
                    val bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, uri)
                    val bytes = ByteArrayOutputStream()
                    // The JPEG at quality 50 only measures a size for the limit check. The
                    // uncompressed bitmap is what gets kept.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes)
                    val newFileName = uri.lastPathSegment.toString()
                    val newSizeBytes = bytes.toByteArray().size.toLong()
                    // attachIfAccepted shows the file and reports whether it was taken. Only then
                    // are the name, bitmap and size replaced, so a file that is too large keeps
                    // the earlier attachment.
                    if (attachIfAccepted(rootView, newFileName, newSizeBytes)) {
                        imageFileName = newFileName
                        previousFileName = imageFileName
                        selectedBitmap = bitmap
                        imageSizeBytes = newSizeBytes
                    } else {
                        rejected = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showLongToast(requireContext(), "Cannot Load Photo.")
                }
            }
            // Set on any OK result, even when the photo fails to load, but not when the file is
            // too large. Camera sets 1, gallery 2, document 3.
            if (!rejected) selectedSpinnerIndex = 2
        }
    }

    // Picked document file
    val documentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data
            val rootView = cachedView
            var rejected = false
            if (uri != null && rootView != null) {
                // The size comes from the provider's size column. It is 0 when the resolver
                // returns no size.
                val size = requireContext().contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
                    ?.use { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L } ?: 0L
                val fileName = uri.lastPathSegment.toString()
                // A document is not decoded. Only its uri, name and size are kept, and
                // selectedBitmap is left as it was.
                if (attachIfAccepted(rootView, fileName, size)) {
                    cachedImageUri = uri
                    previousFileName = fileName
                    imageSizeBytes = size
                } else {
                    rejected = true
                }
            }
            // Set for any OK result that was not rejected, including one without a uri.
            if (!rejected) selectedSpinnerIndex = 3
        }
    }

    /**
     * Shared by the postal code, street and house number fields, and in add mode also by the name
     * and password fields. It validates nothing itself and only re-evaluates the buttons.
     */
    val addressTextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            updateSubmitButtons()
        }

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    val nricTextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            val text = editable.toString()
            // Lower-case input is replaced by its upper-case form. setText runs this watcher
            // again, and that second pass, now matching, takes the validation branch.
            if (text != text.toUpperCase(Locale.ENGLISH)) {
                // Force NRIC to upper case
                val upperText = text.toUpperCase(Locale.ENGLISH)
                view?.findViewById<EditText>(R.id.ed_nric)?.setText(upperText)
                // Puts the cursor back at the end after the replacement.
                view?.findViewById<EditText>(R.id.ed_nric)?.setSelection(upperText.length)
            } else {
                val rootView = cachedView
                if (rootView != null) {
                    val isValid: Boolean
                    val txtErrorNric = rootView.findViewById<TextView>(R.id.txt_error_nric)
                    val nric = rootView.findViewById<EditText>(R.id.ed_nric).text
                    // Length is checked before the pattern so that a short entry gets the
                    // nine-character message. A nine-character value must be one letter, seven
                    // digits and one letter: "S1234567D" passes and "S12345678" fails.
                    if (nric.length != 9) {
                        txtErrorNric.visibility = View.VISIBLE
                        txtErrorNric.text = getString(R.string.error_message_9_characters)
                        isValid = false
                    } else if (Regex("^[a-zA-Z]\\d{7}[a-zA-Z]$").matches(nric)) {
                        txtErrorNric.visibility = View.GONE
                        isValid = true
                    } else {
                        txtErrorNric.visibility = View.VISIBLE
                        txtErrorNric.text = getString(R.string.error_message_invalid_nric)
                        isValid = false
                    }
                    if (isValid) {
                        rootView.findViewById<TextView>(R.id.txt_error_nric).visibility = View.GONE
                        nricValid = true
                        updateSubmitButtons()
                    } else {
                        // An invalid NRIC disables the buttons at once instead of waiting for
                        // updateSubmitButtons.
                        disableSubmitButtons()
                        nricValid = false
                    }
                }
            }
        }

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    val ageTextWatcher = object : TextWatcher {
        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(editable: Editable?) {
            // Expects day, month and year separated by slashes. Text without two slashes, or with
            // a non-numeric part, makes the index lookups or toInt throw.
            if (editable.toString().isNotEmpty()) {
                val dateParts = editable.toString().split("/")
                val day = dateParts[0].toInt()
                val month = dateParts[1].toInt()
                val year = dateParts[2].toInt()
                val age = getAge(year, month, day)
                // Below 14 the same-email option is offered and reset to unchecked. If the email
                // field already holds the first stored profile's address, the email is accepted
                // directly, without the format check.
                if (age < 14) {
                    // Mobile number is optional below 14
                    isMobileOptional = true
                    val parentView = view
                    if (parentView != null) {
                        parentView.findViewById<TextView>(R.id.txt_mobile_no_asterisk).visibility = View.GONE
                        parentView.findViewById<RelativeLayout>(R.id.rlt_same_email).visibility = View.VISIBLE
                        parentView.findViewById<CheckBox>(R.id.cb_same_email).isChecked = false
                        parentView.findViewById<EditText>(R.id.ed_personal_email).isEnabled = true
                        val sharedProfileValue = SharedPrefManager.getInstance(requireContext()).getProfileList()
                        if (sharedProfileValue != null) {
                            val type = object : TypeToken<List<MemberProfile>>() {}.type
                            val listOfMembers: List<MemberProfile> = Gson().fromJson(sharedProfileValue, type)
                            if (listOfMembers[0].email == parentView.findViewById<EditText>(R.id.ed_personal_email).text.toString()) {
                                emailValid = true
                                parentView.findViewById<TextView>(R.id.txt_error_email).visibility = View.GONE
                            }
                        }
                    }
                } else {
                    // From 14 the mobile is required again and the same-email row is hidden. An
                    // email copied from the first stored profile is re-checked by validateEmail,
                    // which for this age applies only the format rule.
                    isMobileOptional = false
                    val parentView = view
                    if (parentView != null) {
                        parentView.findViewById<TextView>(R.id.txt_mobile_no_asterisk).visibility = View.VISIBLE
                        parentView.findViewById<RelativeLayout>(R.id.rlt_same_email).visibility = View.GONE
                        parentView.findViewById<EditText>(R.id.ed_personal_email).isEnabled = true
                        val sharedProfileValue = SharedPrefManager.getInstance(requireContext()).getProfileList()
                        if (sharedProfileValue != null) {
                            val type = object : TypeToken<List<MemberProfile>>() {}.type
                            val listOfMembers: List<MemberProfile> = Gson().fromJson(sharedProfileValue, type)
                            if (listOfMembers[0].email == parentView.findViewById<EditText>(R.id.ed_personal_email).text.toString()) {
                                validateEmail()
                            }
                        }
                    }
                }
                // The age decides which registration types are listed: under 5 keeps types with
                // min_age below 5, otherwise those with min_age 5 or more. For example, age 4
                // lists a type with min_age 0 and hides one with min_age 5.
                if (age < 5) {
                    updateFormForRegistrationTypeChange(view, true, false)
                } else {
                    updateFormForRegistrationTypeChange(view, false, true)
                }
                // Runs after the list is rebuilt with the placeholder selected, so the buttons
                // stay off until a type is chosen again.
                updateSubmitButtons()
            }
        }

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    val adultDobTextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            updateSubmitButtons()
        }

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    val mobileTextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            val rootView = cachedView
            // For CHILD an empty field is valid, while a filled one must pass checkMobileNo like
            // anyone else.
            if (familyType == "CHILD") {
                // Empty mobile number is accepted for children
                if (rootView == null || rootView.findViewById<EditText>(R.id.ed_mobile_no).text.isEmpty()) {
                    rootView?.findViewById<TextView>(R.id.txt_error_mobile)?.visibility = View.GONE
                    mobileValid = true
                    updateSubmitButtons()
                    return
                }
                if (checkMobileNo(rootView)) {
                    rootView.findViewById<TextView>(R.id.txt_error_mobile).visibility = View.GONE
                    mobileValid = true
                    updateSubmitButtons()
                    return
                }
            } else {
                // Other types need a root view. Without one, the flags are left as they were.
                if (rootView == null) {
                    return
                }
                if (checkMobileNo(rootView)) {
                    rootView.findViewById<TextView>(R.id.txt_error_mobile).visibility = View.GONE
                    mobileValid = true
                    updateSubmitButtons()
                    return
                }
            }
            // Reached only when checkMobileNo failed, and checkMobileNo has already shown the
            // reason.
            disableSubmitButtons()
            mobileValid = false
        }

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    val emailTextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            validateEmail()
        }

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    fun goBack() {
        activity?.onBackPressed()
    }

    /**
     * Checks the email format first. For a date of birth under 14, an address equal to the first
     * stored profile's email returns early as valid, and every other well-formed address goes
     * through setEmailValid. A malformed address clears emailValid and disables the buttons.
     */
    fun validateEmail() {
        val rootView = cachedView
        if (rootView != null) {
            val isValid: Boolean
            if (!Patterns.EMAIL_ADDRESS.matcher(rootView.findViewById<EditText>(R.id.ed_personal_email).text).matches()) {
                val txtErrorEmail = rootView.findViewById<TextView>(R.id.txt_error_email)
                txtErrorEmail.visibility = View.VISIBLE
                txtErrorEmail.text = getString(R.string.error_message_invalid_email)
                isValid = false
            } else {
                rootView.findViewById<TextView>(R.id.txt_error_email).visibility = View.GONE
                isValid = true
            }
            if (isValid) {
                val dob = rootView.findViewById<EditText>(R.id.ed_dob).text.toString()
                // An empty date of birth skips the age test, so only the format decides.
                if (dob.isNotEmpty()) {
                    val dateParts = dob.split("/")
                    val day = dateParts[0].toInt()
                    val month = dateParts[1].toInt()
                    if (getAge(dateParts[2].toInt(), month, day) < 14) {
                        val sharedProfileValue = SharedPrefManager.getInstance(requireContext()).getProfileList()
                        if (sharedProfileValue != null) {
                            val type = object : TypeToken<List<MemberProfile>>() {}.type
                            val listOfMembers: List<MemberProfile> = Gson().fromJson(sharedProfileValue, type)
                            val email = listOfMembers[0].email
                            // Below 14 the main member's email may be shared
                            if (email == rootView.findViewById<EditText>(R.id.ed_personal_email).text.toString()) {
                                emailValid = true
                                rootView.findViewById<TextView>(R.id.txt_error_email).visibility = View.GONE
                                updateSubmitButtons()
                                return
                            }
                        }
                    }
                }
                setEmailValid(rootView)
            } else {
                disableSubmitButtons()
                emailValid = false
            }
        }
    }

    /**
     * Any type other than "password" closes the family info panel.
     */
    fun hideInfoPopUp(view: View, type: String) {
        if (type == "password") {
            view.findViewById<RelativeLayout>(R.id.rlt_password_info_pop_up).visibility = View.GONE
            isPasswordInfoShown = false
        } else {
            view.findViewById<RelativeLayout>(R.id.rlt_family_info_pop_up).visibility = View.GONE
            familyInfoPopUpShown = false
        }
    }

    /**
     * Builds the race spinner from entries whose field is "race", ordered by sequence, with "Race"
     * as the placeholder at index 0. Other fields in the response are ignored, and a missing data
     * array leaves the spinner untouched.
     */
    fun setRaceOptions(jsonObject: JSONObject, view: View) {
        val data = jsonObject.optJSONArray("data")
        val dropDownList = ArrayList<DropDownData>()
        if (data != null) {
            for (i in 0 until data.length()) {
                val item = data.optJSONObject(i)
                val field = item.optString("field")
                val value = item.optString("value")
                val sequence = item.optInt("sequence")
                if (field == "race") {
                    dropDownList.add(DropDownData(field, value, sequence))
                }
            }
            // sortedWith is stable, so entries with equal sequence keep their response order.
            val sortedList = dropDownList.sortedWith(compareBy { it.sequence })
            var raceOptions = arrayOf<String>()
            raceOptions = appendToArray(raceOptions, "Race")
            for (i in sortedList.indices) {
                raceOptions = appendToArray(raceOptions, sortedList[i].value)
            }
            raceAdapter = RaceSpinnerAdapter(
                this,
                view,
                raceOptions,
                requireContext(),
                R.layout.drop_down_layout,
                R.id.txt_drop_down_item,
                raceOptions
            )
            view.findViewById<Spinner>(R.id.spinner_race).adapter = raceAdapter
            // Edit mode preselects the saved race here because this response arrives after
            // loadFamilyDetail has run, and that method can only preselect once raceAdapter
            // exists.
            if (action != "ADD" && familyDetail != null) {
                val race = try {
                    JSONObject(familyDetail.toString()).optString("race")
                } catch (e: JSONException) {
                    ""
                }
                // A saved race that is not among the options leaves the placeholder selected,
                // which blocks submit for SOCIAL.
                if (raceAdapter.getPosition(race) != -1) {
                    view.findViewById<Spinner>(R.id.spinner_race).setSelection(raceAdapter.getPosition(race))
                }
                updateSubmitButtons()
            }
        }
    }

    /**
     * Checks the whole form, showing or hiding each error, and returns false if any rule fails.
     * Later failures request focus only while isValid is still true. That way focus lands on the
     * first failing field in the order NRIC, mobile, postal code, email, supporting file,
     * password, confirmation.
     */
    fun validateForm(view: View): Boolean {
        // Fields are made focusable in touch mode and unfocused first, so that requestFocus below
        // can move to the failing one.
        view.findViewById<EditText>(R.id.ed_mobile_no).isFocusableInTouchMode = true
        view.findViewById<EditText>(R.id.ed_postal_code).isFocusableInTouchMode = true
        view.findViewById<EditText>(R.id.ed_street_name).isFocusableInTouchMode = true
        view.findViewById<EditText>(R.id.ed_house_no).isFocusableInTouchMode = true
        view.findViewById<EditText>(R.id.ed_personal_email).isFocusableInTouchMode = true
        view.findViewById<RelativeLayout>(R.id.rlt_support_document).isFocusableInTouchMode = true
        view.findViewById<EditText>(R.id.ed_mobile_no).clearFocus()
        view.findViewById<EditText>(R.id.ed_postal_code).clearFocus()
        view.findViewById<EditText>(R.id.ed_street_name).clearFocus()
        view.findViewById<EditText>(R.id.ed_house_no).clearFocus()
        view.findViewById<EditText>(R.id.ed_personal_email).clearFocus()
        var isValid: Boolean
        // NRIC is checked only when adding, because edit mode disables the field and starts valid.
        if (action == "ADD") {
            view.findViewById<EditText>(R.id.ed_nric).isFocusableInTouchMode = true
            view.findViewById<EditText>(R.id.ed_full_name).isFocusableInTouchMode = true
            view.findViewById<EditText>(R.id.ed_dob).isFocusableInTouchMode = true
            view.findViewById<EditText>(R.id.ed_password).isFocusableInTouchMode = true
            view.findViewById<EditText>(R.id.ed_confirm_password).isFocusableInTouchMode = true
            view.findViewById<EditText>(R.id.ed_nric).clearFocus()
            view.findViewById<EditText>(R.id.ed_full_name).clearFocus()
            view.findViewById<EditText>(R.id.ed_dob).clearFocus()
            view.findViewById<EditText>(R.id.ed_password).clearFocus()
            view.findViewById<EditText>(R.id.ed_confirm_password).clearFocus()
            val txtErrorNric = view.findViewById<TextView>(R.id.txt_error_nric)
            val nric = view.findViewById<EditText>(R.id.ed_nric).text
            if (nric.length != 9) {
                txtErrorNric.visibility = View.VISIBLE
                txtErrorNric.text = getString(R.string.error_message_9_characters)
                view.findViewById<EditText>(R.id.ed_nric).requestFocus()
                isValid = false
            } else if (Regex("^[a-zA-Z]\\d{7}[a-zA-Z]$").matches(nric)) {
                txtErrorNric.visibility = View.GONE
                isValid = true
            } else {
                txtErrorNric.visibility = View.VISIBLE
                txtErrorNric.text = getString(R.string.error_message_invalid_nric)
                view.findViewById<EditText>(R.id.ed_nric).requestFocus()
                isValid = false
            }
        } else {
            isValid = true
        }
        if (familyType != "CHILD") {
            // Here the mobile check is length only; the rule that it must start with 8 or 9 is in
            // checkMobileNo, which the watcher runs. Children skip this check entirely.
            if (view.findViewById<EditText>(R.id.ed_mobile_no).text.length != 8) {
                view.findViewById<TextView>(R.id.txt_error_mobile).visibility = View.VISIBLE
                if (isValid) {
                    view.findViewById<EditText>(R.id.ed_mobile_no).requestFocus()
                }
                isValid = false
            } else {
                view.findViewById<TextView>(R.id.txt_error_mobile).visibility = View.GONE
            }
        }
        if (view.findViewById<EditText>(R.id.ed_postal_code).text.length != 6) {
            view.findViewById<TextView>(R.id.txt_error_postal_code).visibility = View.VISIBLE
            if (isValid) {
                view.findViewById<EditText>(R.id.ed_postal_code).requestFocus()
            }
            isValid = false
        } else {
            view.findViewById<TextView>(R.id.txt_error_postal_code).visibility = View.GONE
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(view.findViewById<EditText>(R.id.ed_personal_email).text).matches()) {
            view.findViewById<TextView>(R.id.txt_error_email).visibility = View.VISIBLE
            if (isValid) {
                view.findViewById<EditText>(R.id.ed_personal_email).requestFocus()
            }
            isValid = false
        } else {
            view.findViewById<TextView>(R.id.txt_error_email).visibility = View.GONE
        }
        // SOCIAL forms hide the supporting document row and need no attachment. All other types
        // need imageUploaded.
        if (familyType == "SOCIAL" || imageUploaded) {
            view.findViewById<TextView>(R.id.txt_error_emergency_file).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.txt_error_emergency_file).visibility = View.VISIBLE
            if (isValid) {
                view.findViewById<RelativeLayout>(R.id.rlt_support_document).requestFocus()
            }
            isValid = false
        }
        // Password rules apply only when adding a non-SOCIAL member who typed into either password
        // field, so two empty fields pass. For example, "abc" fails the length rule, and an
        // eight-character password rated below "very_strong" fails the strength rule.
        if (action == "ADD" && familyType != "SOCIAL"
            && (view.findViewById<EditText>(R.id.ed_password).text.isNotEmpty()
                    || view.findViewById<EditText>(R.id.ed_confirm_password).text.isNotEmpty())
        ) {
            val passwordStrength = PasswordStrength.companion.evaluate(view.findViewById<EditText>(R.id.ed_password).text.toString())
            val txtErrorPassword = view.findViewById<TextView>(R.id.txt_error_password)
            if (view.findViewById<EditText>(R.id.ed_password).text.length < 8) {
                txtErrorPassword.visibility = View.VISIBLE
                txtErrorPassword.text = getString(R.string.error_message_8_characters)
                if (isValid) {
                    view.findViewById<EditText>(R.id.ed_password).requestFocus()
                }
                isValid = false
            } else if (passwordStrength.strength == "very_strong") {
                txtErrorPassword.visibility = View.GONE
            } else {
                txtErrorPassword.visibility = View.VISIBLE
                txtErrorPassword.text = getString(R.string.error_message_invalid_password)
                if (isValid) {
                    view.findViewById<EditText>(R.id.ed_password).requestFocus()
                }
                isValid = false
            }
            val password = view.findViewById<EditText>(R.id.ed_password).text.toString()
            // A mismatch returns false at once, after any strength message has been shown.
            if (password != view.findViewById<EditText>(R.id.ed_confirm_password).text.toString()) {
                view.findViewById<TextView>(R.id.txt_error_confirm_password).visibility = View.VISIBLE
                if (isValid) {
                    view.findViewById<EditText>(R.id.ed_confirm_password).requestFocus()
                }
                return false
            }
            view.findViewById<TextView>(R.id.txt_error_confirm_password).visibility = View.GONE
        }
        return isValid
    }

    /**
     * Any type other than "password" opens the family info panel.
     */
    fun showInfoPopUp(view: View, type: String) {
        if (type == "password") {
            view.findViewById<RelativeLayout>(R.id.rlt_password_info_pop_up).visibility = View.VISIBLE
            isPasswordInfoShown = true
        } else {
            view.findViewById<RelativeLayout>(R.id.rlt_family_info_pop_up).visibility = View.VISIBLE
            familyInfoPopUpShown = true
        }
    }

    /**
     * Rebuilds the registration spinner and registrationTypes from the cached JSON. It keeps only
     * types whose term, counted in whole years from today, ends on or before the first stored
     * profile's membership expiry. SOCIAL types are filtered by expiry alone. Family types are
     * also filtered by min_age: under five keeps min_age below 5, five or older with an empty date
     * keeps all, and otherwise min_age 5 or more is kept. With no cached JSON only the placeholder
     * is listed.
     */
    fun updateFormForRegistrationTypeChange(rootView: View?, isUnderFive: Boolean, isFiveOrOlder: Boolean) {
        if (rootView != null) {
            registrationTypes.clear()
            var typeOptions = arrayOf<String>()
            typeOptions = appendToArray(typeOptions, "Select Registration Type")
            if (familyType == "SOCIAL") {
                if (socialRegistrationTypesJson != null) {
                    for (i in 0 until socialRegistrationTypesJson!!.length()) {
                        val item = socialRegistrationTypesJson!!.optJSONObject(i)
                        val registrationTypeId = item.optInt("registration_type_id")
                        val description = item.optString("description")
                        val price = item.optDouble("price")
                        val years = item.optInt("years")
                        val minAge = item.optInt("min_age")
                        val familyMemberType = item.optString("member_type")
                        // The stored profile list is read and parsed again for every item, and
                        // without it no type is added.
                        val sharedProfileValue = SharedPrefManager.getInstance(requireContext()).getProfileList()
                        if (sharedProfileValue != null) {
                            val type = object : TypeToken<List<MemberProfile>>() {}.type
                            val listOfMembers: List<MemberProfile> = Gson().fromJson(sharedProfileValue, type)
                            try {
                                // An expiry date that fails to parse skips only this item.
                                val expiryDate = parseDateSlash(listOfMembers[0].membership_expiry_date)
                                val socialMemberExpiry = Calendar.getInstance()
                                socialMemberExpiry.time = Date()
                                // For example, with the expiry 18 months away, a 1-year type ends
                                // in 12 months and is listed, while a 2-year type ends in 24
                                // months and is dropped.
                                socialMemberExpiry.add(Calendar.YEAR, years)
                                // Only types ending within the main member's membership
                                if (socialMemberExpiry.time <= expiryDate) {
                                    typeOptions = appendToArray(typeOptions, description)
                                    registrationTypes.add(
                                        RegistrationTypeData(registrationTypeId, description, price, years, minAge, familyMemberType)
                                    )
                                }
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            } else {
                if (registrationTypesJson != null) {
                    for (i in 0 until registrationTypesJson!!.length()) {
                        val item = registrationTypesJson!!.optJSONObject(i)
                        val registrationTypeId = item.optInt("registration_type_id")
                        val description = item.optString("description")
                        val price = item.optDouble("price")
                        val years = item.optInt("years")
                        val minAge = item.optInt("min_age")
                        val familyMemberType = item.optString("member_type")
                        val sharedProfileValue = SharedPrefManager.getInstance(requireContext()).getProfileList()
                        if (sharedProfileValue != null) {
                            val type = object : TypeToken<List<MemberProfile>>() {}.type
                            val listOfMembers: List<MemberProfile> = Gson().fromJson(sharedProfileValue, type)
                            try {
                                val expiryDate = parseDateSlash(listOfMembers[0].membership_expiry_date)
                                val familyMemberExpiry = Calendar.getInstance()
                                familyMemberExpiry.time = Date()
                                familyMemberExpiry.add(Calendar.YEAR, years)
                                val withinExpiry = familyMemberExpiry.time <= expiryDate
                                // getTypesApi passes false for both flags, so a CHILD form first
                                // lists only types with min_age 5 or more, until the age watcher
                                // runs.
                                val isIncluded = if (familyType == "CHILD") {
                                    if (isUnderFive) {
                                        minAge < 5 && withinExpiry
                                    } else if (isFiveOrOlder && rootView.findViewById<EditText>(R.id.ed_dob).text.isEmpty()) {
                                        withinExpiry
                                    } else {
                                        minAge >= 5 && withinExpiry
                                    }
                                } else {
                                    minAge >= 5 && withinExpiry
                                }
                                if (isIncluded) {
                                    typeOptions = appendToArray(typeOptions, description)
                                    registrationTypes.add(
                                        RegistrationTypeData(registrationTypeId, description, price, years, minAge, familyMemberType)
                                    )
                                }
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            val registrationTypeAdapter = RegistrationTypeSpinnerAdapter(
                this,
                rootView,
                typeOptions,
                requireContext(),
                R.layout.drop_down_layout,
                R.id.txt_drop_down_item,
                typeOptions
            )
            // A new adapter resets the selection to the placeholder, and the price listener is
            // attached again each time.
            rootView.findViewById<Spinner>(R.id.spinner_registration_type_drop_down).adapter = registrationTypeAdapter
            rootView.findViewById<Spinner>(R.id.spinner_registration_type_drop_down).onItemSelectedListener =
                RegistrationTypePriceListener(this, rootView)
        }
    }

    /**
     * Combines the three validity flags with a completeness check of the required fields and
     * placeholder selections. It enables both buttons only when all of them pass and otherwise
     * calls disableSubmitButtons. It also hides the postal code error once six characters are
     * entered.
     */
    fun updateSubmitButtons() {
        val rootView = cachedView
        var isComplete: Boolean
        if (rootView != null) {
            if (rootView.findViewById<EditText>(R.id.ed_postal_code).text.length == 6) {
                rootView.findViewById<TextView>(R.id.txt_error_postal_code).visibility = View.GONE
            }
            val isMobileEmpty = rootView.findViewById<EditText>(R.id.ed_mobile_no).text.isEmpty()
            // Worked cases: a spouse with an empty mobile is incomplete. A child with an empty
            // mobile is complete while isMobileOptional is true, which is the default and the
            // value below 14. The same child becomes incomplete once the age watcher sets the flag
            // to false.
            isComplete = !(if (familyType != "CHILD") isMobileEmpty else !isMobileOptional && isMobileEmpty)
            // Floor and unit count only while hasFloors is true, and a placeholder selection
            // blocks submit.
            if (hasFloors && rootView.findViewById<Spinner>(R.id.spinner_floor).selectedItem == getString(R.string.floor_field)) {
                isComplete = false
            }
            if (hasFloors && rootView.findViewById<Spinner>(R.id.spinner_unit).selectedItem == getString(R.string.unit_field)) {
                isComplete = false
            }
            if (rootView.findViewById<EditText>(R.id.ed_postal_code).text.isEmpty()
                || rootView.findViewById<EditText>(R.id.ed_street_name).text.isEmpty()
                || rootView.findViewById<EditText>(R.id.ed_house_no).text.isEmpty()
                || rootView.findViewById<EditText>(R.id.ed_personal_email).text.isEmpty()
            ) {
                isComplete = false
            }
            if (familyType == "SOCIAL" && rootView.findViewById<Spinner>(R.id.spinner_race).selectedItem == "Race") {
                isComplete = false
            }
            // In edit mode this spinner has no adapter, so selectedItem is null and never equals
            // the placeholder, and this check passes.
            if (rootView.findViewById<Spinner>(R.id.spinner_registration_type_drop_down).selectedItem == "Select Registration Type") {
                isComplete = false
            }
            if (action == "ADD") {
                if (rootView.findViewById<EditText>(R.id.ed_nric).text.isEmpty()
                    || rootView.findViewById<EditText>(R.id.ed_full_name).text.isEmpty()
                    || rootView.findViewById<EditText>(R.id.ed_dob).text.isEmpty()
                ) {
                    isComplete = false
                }
                // Empty password fields are allowed, so their errors are cleared here rather than
                // left over from an earlier validateForm.
                if (rootView.findViewById<EditText>(R.id.ed_password).text.isEmpty()
                    && rootView.findViewById<EditText>(R.id.ed_confirm_password).text.isEmpty()
                ) {
                    rootView.findViewById<TextView>(R.id.txt_error_password).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.txt_error_confirm_password).visibility = View.GONE
                }
                // Gender must be chosen, except for a spouse, or for a parent when
                // existingParentGender is given; in those cases the gender is shown as fixed text.
                if (familyType != "SPOUSE" && existingParentGender == null) {
                    if (rootView.findViewById<Spinner>(R.id.spinner_gender).selectedItem == "Gender") {
                        isComplete = false
                    }
                }
            }
        } else {
            // Without a root view the completeness test is skipped, but the enable calls below
            // then do nothing either.
            isComplete = true
        }
        if (nricValid && mobileValid && emailValid && isComplete) {
            cachedView?.findViewById<MaterialButton>(R.id.btn_add)?.isEnabled = true
            cachedView?.findViewById<MaterialButton>(R.id.btn_edit)?.isEnabled = true
        } else {
            disableSubmitButtons()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments come from newInstance. A missing bundle leaves all four fields null, which the
        // rest of the code treats as edit mode.
        arguments?.let {
            familyType = it.getString("FAMILY_TYPE_PARAM")
            action = it.getString("ACTION_PARAM")
            familyDetail = it.getString("FAMILY_DETAIL")
            existingParentGender = it.getString("EXISTING_PARENT_GENDER")
        }
        firebaseAnalytics = Firebase.analytics
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_add_edit_family_member, container, false)
        // The root is cached before any listener or launcher is set up, because they all read
        // cachedView.
        cachedView = rootView

        // On success the camera photo is decoded with ImageDecoder on API 28 and up, or with
        // MediaStore on older versions. Its capture entry is then deleted, so only the bitmap
        // remains. A longer side over 2400 pixels goes to resizeByHeight or resizeByWidth, and a
        // JPEG at quality 50 gives the size passed to attachIfAccepted.
        imagePickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                try {
                    if (Build.VERSION.SDK_INT > 27) {
                        activity?.let {
                            val source = ImageDecoder.createSource(it.contentResolver, imageUri)
                            thumbnail = ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                                decoder.isMutableRequired = true
                            }
                            it.contentResolver.delete(imageUri, null, null)
                        }
                    } else {
                        activity?.let {
                            thumbnail = MediaStore.Images.Media.getBitmap(
                                it.contentResolver,
                                imageUri
                            )
                            it.contentResolver.delete(imageUri, null, null)
                        }
                    }
                    val imageWidth = thumbnail.width
                    val imageHeight = thumbnail.height
                    var bitmap: Bitmap = thumbnail
                    // For example, 3000×4000 goes to resizeByHeight(2400), 4000×3000 goes to
                    // resizeByWidth(2400), and 3000×3000 is kept as is because neither side is
                    // strictly longer.
                    if (imageHeight > imageWidth) {
                        if (imageHeight > 2400) {
                            bitmap = thumbnail.resizeByHeight(2400)
                        }
                    } else {
                        if (imageWidth > imageHeight) {
                            if (imageWidth > 2400) {
                                bitmap = thumbnail.resizeByWidth(2400)
                            }
                        }
                    }
                    val bytes = ByteArrayOutputStream()
                    bitmap.compress(
                        android.graphics.Bitmap.CompressFormat.JPEG,
                        50,
                        bytes
                    )
                    val sizeInBytes = bytes.toByteArray().size
                    // Unlike the gallery path, a rejected camera photo leaves selectedSpinnerIndex
                    // as it was.
                    if (attachIfAccepted(rootView, imageFileName, sizeInBytes.toLong())) {
                        previousFileName = imageFileName
                        selectedBitmap = bitmap
                        selectedSpinnerIndex = 1
                        imageSizeBytes = sizeInBytes.toLong()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showLongToast(requireContext(), "Cannot Load Photo.")
                }
            } else if (::imageUri.isInitialized) {
                // Remove the capture entry made by takePhoto when no photo was taken.
                activity?.contentResolver?.delete(imageUri, null, null)
            }
        }

        // Show asterisks for required fields
        rootView.findViewById<TextView>(R.id.txt_nric_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_full_name_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_gender_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_race_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_dob_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_relationship_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_upload_document_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_personal_email_asterisk).visibility = View.VISIBLE
        // Mobile number is required except for children
        if (familyType != "CHILD") {
            rootView.findViewById<TextView>(R.id.txt_mobile_no_asterisk).visibility = View.VISIBLE
        }

        rootView.findViewById<TextView>(R.id.txt_membership_type_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_registration_type_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_expiry_date_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_main_member_name_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_postal_code_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_street_name_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_house_no_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_floor_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_unit_asterisk).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.txt_registration_drop_down_asterisk).visibility = View.VISIBLE
        rootView.findViewById<RelativeLayout>(R.id.rlt_family_member_back)
            .setOnClickListener(FamilyMemberBackListener(this))
        rootView.findViewById<MaterialButton>(R.id.btn_edit)
            .setOnClickListener(FamilyMemberClickListener2(0, this, rootView))
        rootView.findViewById<MaterialButton>(R.id.btn_add)
            .setOnClickListener(FamilyMemberClickListener2(1, this, rootView))

        // The first stored profile's name is shown as the main member's name. An empty list leaves
        // the label unchanged.
        val sharedPref = SharedPrefManager.getInstance(requireContext())
        val sharedProfileValue3 = sharedPref.getProfileList()
        if (sharedProfileValue3 != null) {
            val listOfMembers: List<MemberProfile> = Gson().fromJson(
                sharedProfileValue3,
                object : TypeToken<List<MemberProfile>>() {}.type
            )
            if (listOfMembers.isNotEmpty()) {
                val textFullName = rootView.findViewById(R.id.txt_main_member_name) as TextView
                val profileData: MemberProfile = listOfMembers[0]
                textFullName.text = profileData.full_name
            }
        }
        val greyColor: Int = requireContext().getColor(R.color.colorLightGrey)
        // SOCIAL and the default branch, which takes CHILD and any other value, show the gender
        // spinner when adding and fixed text when editing. SPOUSE always shows fixed text, and
        // PARENT shows fixed text only when existingParentGender is given. Only SOCIAL hides the
        // family info and supporting document rows.
        when (familyType) {
            "SOCIAL" -> {
                val txtRelationship = rootView.findViewById(R.id.txt_relationship) as TextView
                txtRelationship.text = "- " + getString(R.string.social) + " -"
                val rltSameEmail = rootView.findViewById(R.id.rlt_same_email) as RelativeLayout
                rltSameEmail.visibility = View.GONE
                if (action != "ADD") {
                    rootView.findViewById<Spinner>(R.id.spinner_gender).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.img_gender_down).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.txt_gender).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(R.id.txt_gender)
                        .setTextColor(greyColor)
                } else {
                    rootView.findViewById<Spinner>(R.id.spinner_gender).visibility = View.VISIBLE
                    rootView.findViewById<ImageView>(R.id.img_gender_down).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(R.id.txt_gender).visibility = View.GONE
                }

                val rltFamilyInfo = rootView.findViewById(R.id.rlt_family_info) as RelativeLayout
                rltFamilyInfo.visibility = View.GONE

                val rltSupportDoc = rootView.findViewById(R.id.rlt_support_document) as RelativeLayout
                rltSupportDoc.visibility = View.GONE
            }

            "SPOUSE" -> {
                val rltSameEmail = rootView.findViewById(R.id.rlt_same_email) as RelativeLayout
                rltSameEmail.visibility = View.GONE
                rootView.findViewById<Spinner>(R.id.spinner_gender).visibility = View.GONE
                rootView.findViewById<ImageView>(R.id.img_gender_down).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.txt_gender).visibility = View.VISIBLE
                val sharedProfileValue2 = sharedPref.getProfileList()
                if (sharedProfileValue2 != null) {
                    val listOfParents: List<MemberProfile> = Gson().fromJson(
                        sharedProfileValue2,
                        object : TypeToken<List<MemberProfile>>() {}.type
                    )
                    // The comparison ignores case. Any value other than male, including an empty
                    // one, yields "Male".
                    val gender = listOfParents[0].gender
                    // Spouse takes the opposite gender of the main member
                    if (gender.toUpperCase(Locale.ENGLISH) == "MALE") {
                        rootView.findViewById<TextView>(R.id.txt_gender).text = "Female"
                    } else {
                        rootView.findViewById<TextView>(R.id.txt_gender).text = "Male"
                    }
                }
                rootView.findViewById<TextView>(R.id.txt_gender).setTextColor(greyColor)
                val txtRelationship = rootView.findViewById(R.id.txt_relationship) as TextView
                txtRelationship.text = "- " + getString(R.string.spouse) + " -"

                val rltFamilyInfo = rootView.findViewById(R.id.rlt_family_info) as RelativeLayout
                rltFamilyInfo.visibility = View.VISIBLE

                val rltSupportDoc = rootView.findViewById(R.id.rlt_support_document) as RelativeLayout
                rltSupportDoc.visibility = View.VISIBLE
            }

            "PARENT" -> {
                val rltSameEmail = rootView.findViewById(R.id.rlt_same_email) as RelativeLayout
                rltSameEmail.visibility = View.GONE
                if (existingParentGender != null) {
                    rootView.findViewById<Spinner>(R.id.spinner_gender).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.img_gender_down).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.txt_gender).visibility = View.VISIBLE
                    // When editing, the text is left for loadFamilyDetail to fill with the saved
                    // gender.
                    if (action == "ADD") {
                        // Second parent takes the opposite gender of the existing one
                        if (existingParentGender.toString().toUpperCase(Locale.ENGLISH) == "MALE") {
                            rootView.findViewById<TextView>(R.id.txt_gender).text = "Female"
                        } else {
                            rootView.findViewById<TextView>(R.id.txt_gender).text = "Male"
                        }
                    }
                    rootView.findViewById<TextView>(R.id.txt_gender).setTextColor(greyColor)
                } else {
                    rootView.findViewById<Spinner>(R.id.spinner_gender).visibility = View.VISIBLE
                    rootView.findViewById<ImageView>(R.id.img_gender_down).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(R.id.txt_gender).visibility = View.GONE
                }
                val txtRelationship = rootView.findViewById(R.id.txt_relationship) as TextView
                txtRelationship.text = "- " + getString(R.string.parent) + " -"

                val rltFamilyInfo = rootView.findViewById(R.id.rlt_family_info) as RelativeLayout
                rltFamilyInfo.visibility = View.VISIBLE

                val rltSupportDoc = rootView.findViewById(R.id.rlt_support_document) as RelativeLayout
                rltSupportDoc.visibility = View.VISIBLE
            }

            else -> {
                val txtRelationship = rootView.findViewById(R.id.txt_relationship) as TextView
                txtRelationship.text = "- " + getString(R.string.child) + " -"
                val rltSameEmail = rootView.findViewById(R.id.rlt_same_email) as RelativeLayout
                rltSameEmail.visibility = View.GONE
                if (action != "ADD") {
                    rootView.findViewById<Spinner>(R.id.spinner_gender).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.img_gender_down).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.txt_gender).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(R.id.txt_gender)
                        .setTextColor(greyColor)
                } else {
                    rootView.findViewById<Spinner>(R.id.spinner_gender).visibility = View.VISIBLE
                    rootView.findViewById<ImageView>(R.id.img_gender_down).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(R.id.txt_gender).visibility = View.GONE
                }

                val rltFamilyInfo = rootView.findViewById(R.id.rlt_family_info) as RelativeLayout
                rltFamilyInfo.visibility = View.VISIBLE

                val rltSupportDoc = rootView.findViewById(R.id.rlt_support_document) as RelativeLayout
                rltSupportDoc.visibility = View.VISIBLE
            }
        }

        rootView.findViewById<RelativeLayout>(R.id.rlt_show_hide_eye).tag = 1
        rootView.findViewById<RelativeLayout>(R.id.rlt_show_hide_eye).setOnClickListener(
            PasswordVisibilityListener(
                0,
                rootView
            )
        )
        rootView.findViewById<RelativeLayout>(R.id.rlt_password_eye).tag = 1
        rootView.findViewById<RelativeLayout>(R.id.rlt_password_eye).setOnClickListener(
            PasswordVisibilityListener(
                1,
                rootView
            )
        )
        rootView.findViewById<RelativeLayout>(R.id.rlt_confirm_password_eye).tag = 1
        rootView.findViewById<RelativeLayout>(R.id.rlt_confirm_password_eye).setOnClickListener(
            PasswordVisibilityListener(
                2,
                rootView
            )
        )
        // Setup floor options
        var addArray = appendToArray(floorOptions, getString(R.string.floor_field))
        this.floorOptions = addArray
        // Setup unit options
        addArray = appendToArray(unitOptions, getString(R.string.unit_field))
        this.unitOptions = addArray
        // Until an address lookup runs, the floor and unit spinners hold only their placeholders.
        // Because hasFloors starts true, the buttons stay off in add mode until a lookup either
        // loads floors and one is chosen, or finds none.
        val floorAdapter = FloorFragmentSpinnerAdapter(
            this,
            rootView,
            requireContext(),
            R.layout.drop_down_layout,
            R.id.txt_drop_down_item,
            floorOptions
        )
        val spinnerFloor = rootView.findViewById(R.id.spinner_floor) as Spinner
        spinnerFloor.adapter = floorAdapter
        // FloorSelectListener stays the floor listener until getAddressApi replaces it.
        rootView.findViewById<Spinner>(R.id.spinner_floor).onItemSelectedListener =
            FloorSelectListener(this, rootView)

        // setUnitAdapter reads unitOptions, so it must come after the assignment above.
        setUnitAdapter(rootView)

        // Setup gender spinner
        val array = arrayOf("Gender", "Male", "Female")
        // Position 0, "Gender", is the placeholder that updateSubmitButtons rejects.
        genderAdapter = GenderSpinnerAdapter(
            this,
            rootView,
            array,
            requireContext(),
            R.layout.drop_down_layout,
            R.id.txt_drop_down_item,
            array
        )
        rootView.findViewById<Spinner>(R.id.spinner_gender).adapter = genderAdapter

        // Load race options for social members
        if (familyType == "SOCIAL") {
            getFieldOptionsAPI(rootView)
        }
        rootView.findViewById<RelativeLayout>(R.id.rlt_dob).setOnClickListener(
            FamilyMemberFormClickListener(
                1,
                this,
                rootView
            )
        )
        rootView.findViewById<RelativeLayout>(R.id.rlt_family_info).setOnClickListener(
            FamilyMemberFormClickListener(
                2,
                this,
                rootView
            )
        )
        rootView.findViewById<RelativeLayout>(R.id.rlt_password_info).setOnClickListener(
            FamilyMemberFormClickListener(
                3,
                this,
                rootView
            )
        )
        rootView.findViewById<RelativeLayout>(R.id.rlt_family_member)
            .setOnClickListener(FamilyMemberFormClickListener(4, this, rootView))
        rootView.findViewById<MaterialButton>(R.id.btn_upload_document)
            .setOnClickListener(ImageChooserClickListener(this))
        rootView.findViewById<CheckBox>(R.id.cb_same_address)
            .setOnCheckedChangeListener(FamilyMemberToggleListener(0, this, rootView))
        rootView.findViewById<CheckBox>(R.id.cb_same_email)
            .setOnCheckedChangeListener(FamilyMemberToggleListener(1, this, rootView))
        rootView.findViewById<MaterialButton>(R.id.btn_get_address)
            .setOnClickListener(FamilyMemberFormClickListener(0, this, rootView))

        val rltRace = rootView.findViewById(R.id.rlt_personal_race) as RelativeLayout
        rltRace.visibility = if (familyType == "SOCIAL") View.VISIBLE else View.GONE

        // Add mode makes the identity fields editable, shows the registration type and price, and
        // shows the password fields for every type except SOCIAL. It hides the main-member rows
        // and then requests the registration types.
        if (action == "ADD") {

            val btnAdd: MaterialButton = rootView.findViewById(R.id.btn_add)

            if (!familyType.isNullOrEmpty()) {
                when (familyType) {
                    "PARENT" -> {
                        val txtPageTitle: TextView = rootView.findViewById(R.id.txt_family_member_title)
                        txtPageTitle.text = getString(R.string.add_parent_details)
                        btnAdd.text = getString(R.string.add_family_member)
                    }
                    "CHILD" -> {
                        val txtPageTitle: TextView = rootView.findViewById(R.id.txt_family_member_title)
                        txtPageTitle.text = getString(R.string.add_child_details)
                        btnAdd.text = getString(R.string.add_family_member)
                    }
                    "SPOUSE" -> {
                        val txtPageTitle: TextView = rootView.findViewById(R.id.txt_family_member_title)
                        txtPageTitle.text = getString(R.string.add_spouse_details)
                        btnAdd.text = getString(R.string.add_family_member)
                    }
                    "SOCIAL" -> {
                        val txtPageTitle: TextView = rootView.findViewById(R.id.txt_family_member_title)
                        txtPageTitle.text = getString(R.string.add_social_details)
                        btnAdd.text = getString(R.string.add_social_member)
                    }
                }
            }

            rootView.findViewById<MaterialButton>(R.id.btn_edit).visibility = View.GONE
            rootView.findViewById<MaterialButton>(R.id.btn_add).visibility = View.VISIBLE
            val txtSelectRegistrationType = rootView.findViewById(R.id.txt_select_registration_type) as TextView
            txtSelectRegistrationType.visibility = View.VISIBLE
            val rltRegistrationTypeDropDown = rootView.findViewById(R.id.rlt_registration_type_drop_down) as RelativeLayout
            rltRegistrationTypeDropDown.visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.view_5).visibility = View.VISIBLE
            var txtPrice = rootView.findViewById(R.id.txt_price_title) as TextView
            txtPrice.visibility = View.VISIBLE
            txtPrice = rootView.findViewById(R.id.txt_price) as TextView
            txtPrice.visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.view_6).visibility = View.VISIBLE
            var rltPassword = rootView.findViewById(R.id.rlt_password_parent) as RelativeLayout
            // SOCIAL members get no password fields, which matches validateForm skipping the
            // password rules for them.
            rltPassword.visibility = if (familyType != "SOCIAL") View.VISIBLE else View.GONE
            rltPassword = rootView.findViewById(R.id.rlt_confirm_password_parent) as RelativeLayout
            rltPassword.visibility = if (familyType != "SOCIAL") View.VISIBLE else View.GONE
            rootView.findViewById<RelativeLayout>(R.id.rlt_main_member_name).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.rlt_expiry_date).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.rlt_membership_type).visibility = View.GONE
            val txtNric = rootView.findViewById(R.id.ed_nric) as EditText
            txtNric.isEnabled = true
            val txtFullName = rootView.findViewById(R.id.ed_full_name) as EditText
            txtFullName.isEnabled = true
            val rltDob = rootView.findViewById(R.id.rlt_dob) as RelativeLayout
            rltDob.isEnabled = true
            // Until the response arrives, the registration spinner has no adapter.
            getTypesApi()

        } else {

            if (!familyType.isNullOrEmpty()) {
                when (familyType) {
                    "PARENT" -> {
                        val txtPageTitle: TextView = rootView.findViewById(R.id.txt_family_member_title)
                        txtPageTitle.text = getString(R.string.edit_parent_details)
                    }
                    "SOCIAL" -> {
                        val txtPageTitle: TextView = rootView.findViewById(R.id.txt_family_member_title)
                        txtPageTitle.text = getString(R.string.edit_social_details)
                    }
                    "SPOUSE" -> {
                        val txtPageTitle: TextView = rootView.findViewById(R.id.txt_family_member_title)
                        txtPageTitle.text = getString(R.string.edit_spouse_details)
                    }
                    "CHILD" -> {
                        val txtPageTitle: TextView = rootView.findViewById(R.id.txt_family_member_title)
                        txtPageTitle.text = getString(R.string.edit_child_details)
                    }
                }
            }

            // loadFamilyDetail runs before the text watchers below are attached, so its setText
            // calls trigger none of them. It sets the validity flags directly instead.
            loadFamilyDetail(rootView)
            rootView.findViewById<MaterialButton>(R.id.btn_edit).visibility = View.VISIBLE
            rootView.findViewById<MaterialButton>(R.id.btn_add).visibility = View.GONE

            rootView.findViewById<TextView>(R.id.txt_select_registration_type).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.rlt_registration_type_drop_down).visibility = View.GONE
            rootView.findViewById<HorizontalScrollView>(R.id.horizontal_scroll_registration_type).visibility =
                View.GONE

            rootView.findViewById<View>(R.id.view_5).visibility = View.GONE
            var txtPrice = rootView.findViewById(R.id.txt_price_title) as TextView
            txtPrice.visibility = View.GONE
            txtPrice = rootView.findViewById(R.id.txt_price) as TextView
            txtPrice.visibility = View.GONE

            rootView.findViewById<View>(R.id.view_6).visibility = View.GONE
            var rltPassword = rootView.findViewById(R.id.rlt_password_parent) as RelativeLayout
            rltPassword.visibility = View.GONE
            rltPassword = rootView.findViewById(R.id.rlt_confirm_password_parent) as RelativeLayout
            rltPassword.visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.rlt_main_member_name).visibility = View.VISIBLE
            rootView.findViewById<RelativeLayout>(R.id.rlt_expiry_date).visibility = View.VISIBLE
            rootView.findViewById<RelativeLayout>(R.id.rlt_membership_type).visibility = View.VISIBLE

            val txtNric = rootView.findViewById(R.id.ed_nric) as EditText
            // The identity fields and the date picker are locked when editing.
            txtNric.isEnabled = false
            val txtFullName = rootView.findViewById(R.id.ed_full_name) as EditText
            txtFullName.isEnabled = false
            val rltDob = rootView.findViewById(R.id.rlt_dob) as RelativeLayout
            rltDob.isEnabled = false
            val txtDob = rootView.findViewById(R.id.ed_dob) as EditText
            txtDob.setTextColor(requireContext().getColor(R.color.colorLightGrey))

        }

        // Mobile number starts valid for children since it is optional
        if (familyType == "CHILD") {
            mobileValid = true
        }

        // For a child this watcher treats an empty field as valid, which matches the flag set just
        // above.
        rootView.findViewById<EditText>(R.id.ed_mobile_no).addTextChangedListener(mobileTextWatcher)

        // Add text watchers for required fields to enable/disable submit button
        rootView.findViewById<EditText>(R.id.ed_postal_code).addTextChangedListener(addressTextWatcher)
        rootView.findViewById<EditText>(R.id.ed_street_name).addTextChangedListener(addressTextWatcher)
        rootView.findViewById<EditText>(R.id.ed_house_no).addTextChangedListener(addressTextWatcher)
        rootView.findViewById<EditText>(R.id.ed_personal_email).filters = arrayOf(BlockCharsInputFilter(" "))
        rootView.findViewById<EditText>(R.id.ed_personal_email).addTextChangedListener(emailTextWatcher)

        // Age-based registration type refresh for children when DOB changes
        if (familyType == "CHILD" && action == "ADD") {
            rootView.findViewById<EditText>(R.id.ed_dob).addTextChangedListener(ageTextWatcher)
        } else if (action == "ADD" && familyType != "CHILD") {
            // Adults only re-check the buttons when the date changes; their registration types are
            // not filtered by age.
            rootView.findViewById<EditText>(R.id.ed_dob).addTextChangedListener(adultDobTextWatcher)
        }

        if (action == "ADD") {
            // Only add mode checks the NRIC as it is typed. The name and password fields just
            // re-evaluate the buttons through the shared address watcher.
            rootView.findViewById<EditText>(R.id.ed_nric).addTextChangedListener(nricTextWatcher)
            rootView.findViewById<EditText>(R.id.ed_full_name).addTextChangedListener(addressTextWatcher)
            rootView.findViewById<EditText>(R.id.ed_password).addTextChangedListener(addressTextWatcher)
            rootView.findViewById<EditText>(R.id.ed_confirm_password).addTextChangedListener(addressTextWatcher)
        }

        return rootView
    }

    /**
     * Posts form_id "profile" and passes a successful response to setRaceOptions. A failed
     * request, an is_success of false or malformed JSON leaves the race spinner without options.
     */
    private fun getFieldOptionsAPI(view: View) {
        ApiClient(activity).post(null, "/common/get_field_options", true, hashMapOf("form_id" to "profile"), false) { result: String, response: String?, _: VolleyError? ->
            if (result == "success" && response != null) {
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.optBoolean("is_success")) {
                        setRaceOptions(jsonObject, view)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun getTypesApi() {
        // Registration types are fetched with PUT and no body, unlike the other lookups here,
        // which POST their parameters.
        ApiClient(activity).put(null, "/registration/get_types", true, null, false, false) { result: String, response: String?, _: VolleyError? ->
            if (result == "success" && response != null) {
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.optBoolean("is_success")) {
                        // A missing data object leaves both arrays null, so only the placeholder
                        // is listed.
                        val data = jsonObject.optJSONObject("data")
                        registrationTypesJson = data?.optJSONArray("family")
                        socialRegistrationTypesJson = data?.optJSONArray("social")
                        updateFormForRegistrationTypeChange(cachedView, false, false)
                    } else {
                        // A failure reported by the server shows its message, while a failed
                        // request shows nothing here.
                        showAlertDialog(activity, "", jsonObject.optString("response_message"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Creates a place for the camera to write to and launches the capture intent with it as
     * EXTRA_OUTPUT. imageFileName is set first because the result callback displays it. On API 29
     * and up the place is a MediaStore row under Pictures/ClubApp/. Older versions use a temp file
     * in the public Pictures folder, shared through the FileProvider authority made of the package
     * name plus ".provider".
     */
    fun takePhoto() {
        try {
            val uri: Uri
            if (Build.VERSION.SDK_INT >= 29) {
                imageFileName = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".jpg"
                val resolver = activity?.contentResolver
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/ClubApp/")
                // A null resolver or insert result makes this cast throw, and the catch turns that
                // into the toast.
                uri = resolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues) as Uri
            } else {
                // This name has no ".jpg". createTempFile adds random digits and the suffix to the
                // real file, so the displayed name differs from it.
                imageFileName = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) as File
                // A failed mkdirs is only logged. createTempFile then throws, and the toast is
                // shown.
                if (!storageDir.exists() && !storageDir.mkdirs()) {
                    Log.d("ClubApp", "failed to create directory")
                }
                val image = File.createTempFile(imageFileName, ".jpg", storageDir)
                uri = FileProvider.getUriForFile(
                    requireContext(),
                    activity?.applicationContext?.packageName + ".provider",
                    image
                )
            }
            imageUri = uri
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            imagePickerLauncher.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            showLongToast(requireContext(), "Cannot Take Photo.")
        }
    }

    /**
     * Logs the screen view and passes the same name to the host activity, so the host must be
     * FamilyMembershipActivity or the cast throws. Edit mode has no SOCIAL name, so it logs an
     * empty string, as does any unknown type.
     */
    override fun onResume() {
        super.onResume()
        val screenName: String = if (action == "ADD") {
            when (familyType) {
                "PARENT" -> "my_account_add_dependent_parent"
                "SOCIAL" -> "my_account_add_dependent_social"
                "SPOUSE" -> "my_account_add_dependent_spouse"
                "CHILD" -> "my_account_add_dependent_child"
                else -> ""
            }
        } else {
            when (familyType) {
                "CHILD" -> "my_account_edit_dependent_child"
                "SPOUSE" -> "my_account_edit_dependent_spouse"
                "PARENT" -> "my_account_edit_dependent_parent"
                else -> ""
            }
        }
        val familyMembershipActivity = activity as FamilyMembershipActivity
        familyMembershipActivity.otpAnalyticsEvent = screenName
        logScreenView(firebaseAnalytics, screenName)
    }

    /**
     * The watchers call this directly on a failed check, so the buttons turn off at once.
     */
    fun disableSubmitButtons() {
        cachedView?.findViewById<MaterialButton>(R.id.btn_add)?.isEnabled = false
        cachedView?.findViewById<MaterialButton>(R.id.btn_edit)?.isEnabled = false
    }

    /**
     * A name containing ".png" selects PNG, which ignores the quality value; any other name gives
     * JPEG at quality 50. NO_WRAP keeps the Base64 text on a single line.
     */
    fun encodeImageToBase64(bitmap: Bitmap, fileName: String): String {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(
            if (fileName.contains(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
            50,
            outputStream
        )
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Looks up a postal code and refills the address. It first clears floorUnits and resets both
     * spinners to placeholders, with a floor listener that rebuilds units from floorUnits, and
     * then posts the code. On success it writes the postal code, block and street. If floors come
     * back it lists them, sets hasFloors and, for type "load", preselects the saved floor and unit
     * from floorUnitNo. When no floors come back, both rows are hidden and hasFloors is cleared.
     */
    fun getAddressApi(view: View, type: String, floorUnitNo: String) {
        floorUnits.clear()
        floorOptions = arrayOf()
        unitOptions = arrayOf()
        floorOptions = appendToArray(floorOptions, getString(R.string.floor_field))
        unitOptions = appendToArray(unitOptions, getString(R.string.unit_field))
        val floorAdapter = object : ArrayAdapter<String>(
            requireContext(),
            R.layout.drop_down_layout,
            R.id.txt_drop_down_item,
            floorOptions
        ) {
            // Same styling as setUnitAdapter: the selected real entry is white on black, the
            // placeholder is grey and other entries use colorSecondary.
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val textView = super.getDropDownView(position, convertView, parent) as TextView
                val spinnerFloor = view.findViewById<Spinner>(R.id.spinner_floor)
                val textColor: Int
                if (position == spinnerFloor.selectedItemPosition && position != 0) {
                    textView.setBackgroundResource(R.color.black)
                    textColor = Color.WHITE
                } else if (position == 0) {
                    textView.setBackgroundResource(0)
                    textColor = Color.rgb(127, 127, 127)
                } else {
                    textColor = requireContext().getColor(R.color.colorSecondary)
                    textView.setBackgroundResource(0)
                }
                textView.setTextColor(textColor)
                return textView
            }

            // getView reuses the drop-down layout and calls updateSubmitButtons, so each redraw of
            // the closed spinner re-evaluates the buttons.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val textView = super.getDropDownView(position, convertView, parent) as TextView
                val textColor = if (position == 0) {
                    Color.rgb(127, 127, 127)
                } else {
                    requireContext().getColor(R.color.colorSecondary)
                }
                textView.setTextColor(textColor)
                updateSubmitButtons()
                return textView
            }
        }
        view.findViewById<Spinner>(R.id.spinner_floor).adapter = floorAdapter
        view.findViewById<Spinner>(R.id.spinner_floor).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // For example, choosing floor "05" lists the placeholder and then the units stored
                // for "05". The placeholder floor matches no entry and leaves only the unit
                // placeholder.
                override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                    // Rebuild units for the selected floor
                    unitOptions = arrayOf()
                    unitOptions = appendToArray(unitOptions, getString(R.string.unit_field))
                    for (i in 0 until floorUnits.size) {
                        if (view.findViewById<Spinner>(R.id.spinner_floor).selectedItem.toString() == floorUnits[i].floorNo) {
                            for (j in 0 until floorUnits[i].unitArray.size) {
                                unitOptions = appendToArray(unitOptions, floorUnits[i].unitArray[j])
                            }
                        }
                    }
                    setUnitAdapter(view)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        setUnitAdapter(view)
        val apiClient = ApiClient(activity)
        val params = HashMap<String, String>()
        // The postal code is read when this runs, so loadFamilyDetail must set the field before
        // calling here.
        params["postal_code"] = view.findViewById<EditText>(R.id.ed_postal_code).text.toString()
        apiClient.post(null, "/common/get_address", true, params, false) { result: String, response: String?, _: VolleyError? ->
            if (result == "success" && response != null) {
                try {
                    val jsonObject = JSONObject(response)
                    val isSuccess = jsonObject.optBoolean("is_success")
                    val responseMessage = jsonObject.optString("response_message")
                    if (isSuccess) {
                        // getJSONObject and getString throw for a missing key, and the catch turns
                        // that into the general error dialog.
                        val data = jsonObject.getJSONObject("data")
                        view.findViewById<EditText>(R.id.ed_postal_code).setText(data.getString("address_postal_code"))
                        view.findViewById<EditText>(R.id.ed_house_no).setText(data.getString("address_block_no"))
                        view.findViewById<EditText>(R.id.ed_street_name).setText(data.getString("address_street_name"))
                        val floors = data.optJSONArray("floors")
                        // The floor handling is skipped once the fragment is no longer added,
                        // because getString and requireContext need it attached.
                        if (isAdded) {
                            if (floors != null && floors.length() > 0) {
                                hasFloors = true
                                view.findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.VISIBLE
                                view.findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.VISIBLE
                                floorOptions = arrayOf()
                                unitOptions = arrayOf()
                                floorOptions = appendToArray(floorOptions, getString(R.string.floor_field))
                                unitOptions = appendToArray(unitOptions, getString(R.string.unit_field))
                                for (i in 0 until floors.length()) {
                                    val floor = floors.optJSONObject(i)
                                    val floorNumber = floor.optString("floor_number")
                                    floorOptions = appendToArray(floorOptions, floorNumber)
                                    val units = floor.optJSONArray("units")
                                    val unitList = ArrayList<String>()
                                    if (units != null) {
                                        for (j in 0 until units.length()) {
                                            val unitNumber = units.optJSONObject(j).optString("unit_number")
                                            unitList.add(unitNumber)
                                        }
                                    }
                                    // Each FloorUnitData pairs a floor number with its unit
                                    // numbers in response order.
                                    floorUnits.add(FloorUnitData(floorNumber, unitList))
                                }
                                val floorAddressAdapter: ArrayAdapter<String> = FloorAddressSpinnerAdapter(
                                    AddressLookupOwner(this, view),
                                    requireContext(),
                                    R.layout.drop_down_layout,
                                    R.id.txt_drop_down_item,
                                    floorOptions
                                )
                                view.findViewById<Spinner>(R.id.spinner_floor).adapter = floorAddressAdapter
                                // Preselect the saved floor when loading an existing address
                                if (type == "load" && floorUnitNo.contains("-")) {
                                    var floorNo = floorUnitNo.split("-")[0]
                                    if (floorAddressAdapter.getPosition(floorNo) != -1) {
                                        view.findViewById<Spinner>(R.id.spinner_floor)
                                            .setSelection(floorAddressAdapter.getPosition(floorNo))
                                    } else {
                                        floorNo = ""
                                    }
                                    if (floorNo != "") {
                                        for (i in 0 until floorUnits.size) {
                                            if (floorNo == floorUnits[i].floorNo) {
                                                for (j in 0 until floorUnits[i].unitArray.size) {
                                                    unitOptions = appendToArray(unitOptions, floorUnits[i].unitArray[j])
                                                }
                                            }
                                        }
                                    }
                                }
                                val unitAdapter: ArrayAdapter<String> = UnitSpinnerAdapter(
                                    AddressLookupOwner(this, view),
                                    requireContext(),
                                    R.layout.drop_down_layout,
                                    R.id.txt_drop_down_item,
                                    unitOptions
                                )
                                view.findViewById<Spinner>(R.id.spinner_unit).adapter = unitAdapter
                                // isUnitSelected, which is passed to UnitSpinnerListener, is true
                                // only when the saved unit was found in the unit adapter above and
                                // selected.
                                var isUnitSelected = false
                                if (type == "load" && floorUnitNo.contains("-")) {
                                    val floorUnitParts = floorUnitNo.split("-")
                                    var floorNo = floorUnitParts[0]
                                    val unitNo = floorUnitParts[1]
                                    unitOptions = arrayOf()
                                    unitOptions = appendToArray(unitOptions, getString(R.string.unit_field))
                                    if (floorAddressAdapter.getPosition(floorNo) != -1) {
                                        view.findViewById<Spinner>(R.id.spinner_floor)
                                            .setSelection(floorAddressAdapter.getPosition(floorNo))
                                    } else {
                                        floorNo = ""
                                    }
                                    if (floorNo != "") {
                                        for (i in 0 until floorUnits.size) {
                                            if (floorNo == floorUnits[i].floorNo) {
                                                for (j in 0 until floorUnits[i].unitArray.size) {
                                                    unitOptions = appendToArray(unitOptions, floorUnits[i].unitArray[j])
                                                }
                                            }
                                        }
                                    }
                                    if (unitAdapter.getPosition(unitNo) != -1) {
                                        view.findViewById<Spinner>(R.id.spinner_unit)
                                            .setSelection(unitAdapter.getPosition(unitNo))
                                        isUnitSelected = true
                                    }
                                }
                                // Replaces the temporary floor listener set at the start of this
                                // method.
                                view.findViewById<Spinner>(R.id.spinner_floor).onItemSelectedListener =
                                    UnitSpinnerListener(AddressLookupOwner(this, view), isUnitSelected)
                            } else {
                                // With no floors, hasFloors is false, so updateSubmitButtons stops
                                // demanding a floor and unit.
                                hasFloors = false
                                view.findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.GONE
                                view.findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.GONE
                            }
                        }
                    } else {
                        // A lookup failure reported by the server shows its message and leaves the
                        // cleared spinners in place.
                        showAlertDialog(activity, "", responseMessage)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    showAlertDialog(activity, "", getString(R.string.general_api_error_message))
                }
            }
        }
    }

    /**
     * Returns the completed years between the date and today. For example, someone whose 14th
     * birthday is tomorrow is 13. An impossible date, such as day 31 of month 2, makes
     * LocalDate.of throw.
     */
    fun getAge(year: Int, month: Int, day: Int): Int {
        val period = Period.between(LocalDate.of(year, month, day), LocalDate.now())
        return period.years
    }

    /**
     * Fills the form from the saved member JSON in familyDetail and sets the validity flags from
     * which values are present. Malformed JSON is only logged, which leaves the form empty. For an
     * address with floors it starts getAddressApi to rebuild the floor and unit choices, and it
     * ends by calling updateSubmitButtons.
     */
    fun loadFamilyDetail(view: View) {
        try {
            val familyMember = JSONObject(familyDetail.toString())
            val nric = familyMember.optString("nric")
            val fullName = familyMember.optString("full_name")
            val gender = familyMember.optString("gender")
            val race = familyMember.optString("race")
            val dateOfBirth = familyMember.optString("date_of_birth")
            val email = familyMember.optString("email")
            val handphone = familyMember.optString("handphone")
            val membershipType = familyMember.optString("membership_type")
            val expiry = familyMember.optString("expiry")
            val block = familyMember.optString("residential_address_block")
            val street = familyMember.optString("residential_address_street")
            val unit = familyMember.optString("residential_address_unit")
            val postalCode = familyMember.optString("residential_address_postal_code")
            val smsPreference = familyMember.optBoolean("communication_preference_handphone")
            val emailPreference = familyMember.optBoolean("communication_preference_email")
            val magazinePreference = familyMember.optBoolean("communication_preference_frontline_magazine")
            val mailPreference = familyMember.optBoolean("communication_preference_postal_mail")
            val carPlate = familyMember.optString("car_plate")
            val carIu = familyMember.optString("car_iu")
            crmMemberId = familyMember.optString("crm_member_id")
            // optString gives the text "null" for a JSON null, so both that text and an empty
            // string count as missing. A present value counts as valid without the watchers'
            // checks.
            if (nric != "" && nric != "null") {
                nricValid = true
            }
            if (email != "" && email != "null") {
                emailValid = true
            }
            if (handphone != "" && handphone != "null") {
                mobileValid = true
            }
            view.findViewById<EditText>(R.id.ed_nric).setText(nric)
            view.findViewById<EditText>(R.id.ed_full_name).setText(fullName)
            // SPOUSE and PARENT show gender as text. onCreateView calls this method only when
            // editing, so for other types it is the else branch below that sets the text.
            when (familyType) {
                "SPOUSE", "PARENT" -> {
                    view.findViewById<TextView>(R.id.txt_gender).text = gender
                }
                else -> {
                    if (action == "ADD") {
                        if (::genderAdapter.isInitialized) {
                            if (gender.toUpperCase(Locale.ENGLISH) == "MALE") {
                                view.findViewById<Spinner>(R.id.spinner_gender)
                                    .setSelection(genderAdapter.getPosition("Male"))
                            } else {
                                view.findViewById<Spinner>(R.id.spinner_gender)
                                    .setSelection(genderAdapter.getPosition("Female"))
                            }
                        }
                    } else {
                        view.findViewById<TextView>(R.id.txt_gender).text = gender
                    }
                }
            }
            // Preselection works only if the race options have already loaded; setRaceOptions
            // repeats it when they arrive.
            if (familyType == "SOCIAL") {
                if (::raceAdapter.isInitialized && raceAdapter.getPosition(race) != -1) {
                    view.findViewById<Spinner>(R.id.spinner_race).setSelection(raceAdapter.getPosition(race))
                }
            }
            view.findViewById<EditText>(R.id.ed_dob).setText(dateOfBirth)
            view.findViewById<EditText>(R.id.ed_personal_email).setText(email)
            view.findViewById<EditText>(R.id.ed_mobile_no).setText(handphone)
            view.findViewById<TextView>(R.id.txt_membership_type).text = membershipType
            view.findViewById<TextView>(R.id.txt_registration_type_edit).text = membershipType
            view.findViewById<TextView>(R.id.txt_expiry_date).text = expiry
            view.findViewById<EditText>(R.id.ed_car_iu).setText(carIu)
            view.findViewById<EditText>(R.id.ed_car_plate).setText(carPlate)
            // The postal code must be set before getAddressApi below, which reads it from the
            // field.
            view.findViewById<EditText>(R.id.ed_postal_code).setText(postalCode)
            view.findViewById<EditText>(R.id.ed_street_name).setText(street)
            view.findViewById<EditText>(R.id.ed_house_no).setText(block)
            // "0-0" means the address has no floor and unit
            if (unit == "0-0") {
                view.findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.GONE
                hasFloors = false
            } else {
                view.findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.VISIBLE
                hasFloors = true
                // The saved unit is passed with "load" so that the lookup can preselect its floor
                // and unit.
                getAddressApi(view, "load", unit)
            }
            view.findViewById<ToggleButton>(R.id.toggle_sms).isChecked = smsPreference
            view.findViewById<ToggleButton>(R.id.toggle_email).isChecked = emailPreference
            view.findViewById<ToggleButton>(R.id.toggle_magazine).isChecked = magazinePreference
            view.findViewById<ToggleButton>(R.id.toggle_mail).isChecked = mailPreference
            updateSubmitButtons()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * validateEmail uses this for every well-formed address outside the early return for the
     * shared under-14 email.
     */
    fun setEmailValid(view: View) {
        view.findViewById<TextView>(R.id.txt_error_email).visibility = View.GONE
        emailValid = true
        updateSubmitButtons()
    }

    @SuppressLint("SetTextI18n")
    fun showAttachedFile(view: View, fileName: String, fileSize: Long) {
        val sizeInKb = fileSize / 1000.0
        // Exactly 1,000,000 bytes reaches this branch and shows "1.00mb".
        if (sizeInKb >= 1000) {
            val sizeInMb = sizeInKb / 1000
            if (sizeInMb > 4) {
                showAlertDialog(activity, "", "The file exceeds the 5 MB attachment limit, please upload a smaller file.")
                return
            }
            val txtFileSize = view.findViewById<TextView>(R.id.txt_emergency_file_size)
            txtFileSize.text = "" + String.format("%.2f", sizeInMb) + "mb"
        } else {
            val txtFileSize = view.findViewById<TextView>(R.id.txt_emergency_file_size)
            txtFileSize.text = "" + String.format("%.2f", sizeInKb) + "kb"
        }
        view.findViewById<TextView>(R.id.txt_emergency_file_name).text = fileName
        view.findViewById<TextView>(R.id.txt_emergency_file_hint).visibility = View.GONE
        view.findViewById<TextView>(R.id.txt_error_emergency_file).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.rlt_emergency_file).visibility = View.VISIBLE
        // attachIfAccepted relies on this line as the only place where acceptance sets the flag to
        // true.
        imageUploaded = true
    }

    /** Shows the file through showAttachedFile: true if it was taken, false if it is over the limit
     *  and the earlier attachment stays. */
    private fun attachIfAccepted(view: View, fileName: String, fileSize: Long): Boolean {
        val wasUploaded = imageUploaded
        // Clearing the flag first lets the call below signal acceptance by setting it again. A
        // rejection restores the earlier value, so a previous attachment still counts for
        // validateForm.
        imageUploaded = false
        showAttachedFile(view, fileName, fileSize)
        if (!imageUploaded) {
            imageUploaded = wasUploaded
            return false
        }
        return true
    }

    /**
     * Installs a plain adapter over the current unitOptions, styled like the floor adapter in
     * getAddressApi. Its getView calls updateSubmitButtons, so a change of unit re-evaluates the
     * buttons.
     */
    fun setUnitAdapter(view: View) {
        val unitAdapter = object : ArrayAdapter<String>(
            requireContext(),
            R.layout.drop_down_layout,
            R.id.txt_drop_down_item,
            unitOptions
        ) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val textView = super.getDropDownView(position, convertView, parent) as TextView
                val spinnerUnit = view.findViewById<Spinner>(R.id.spinner_unit)
                val textColor: Int
                if (position == spinnerUnit.selectedItemPosition && position != 0) {
                    textView.setBackgroundResource(R.color.black)
                    textColor = Color.WHITE
                } else if (position == 0) {
                    textView.setBackgroundResource(0)
                    textColor = Color.rgb(127, 127, 127)
                } else {
                    textColor = requireContext().getColor(R.color.colorSecondary)
                    textView.setBackgroundResource(0)
                }
                textView.setTextColor(textColor)
                return textView
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val textView = super.getDropDownView(position, convertView, parent) as TextView
                val textColor = if (position == 0) {
                    Color.rgb(127, 127, 127)
                } else {
                    requireContext().getColor(R.color.colorSecondary)
                }
                textView.setTextColor(textColor)
                updateSubmitButtons()
                return textView
            }
        }
        view.findViewById<Spinner>(R.id.spinner_unit).adapter = unitAdapter
    }

    // Mobile number must have 8 digits and start with 8 or 9
    private fun checkMobileNo(view: View): Boolean {
        val edMobileNo = view.findViewById<EditText>(R.id.ed_mobile_no)
        val txtErrorMobile = view.findViewById<TextView>(R.id.txt_error_mobile)
        if (edMobileNo.text.length != 8) {
            txtErrorMobile.visibility = View.VISIBLE
            txtErrorMobile.text = getString(R.string.error_message_8_characters)
            return false
        }
        // Counts the failed prefix tests. "81234567" and "91234567" each fail one, while
        // "61234567" fails both and is rejected, so fewer than two means the number starts with 8
        // or 9.
        var mismatches = 0
        if (!edMobileNo.text.toString().startsWith("8")) {
            mismatches++
        }
        if (!edMobileNo.text.toString().startsWith("9")) {
            mismatches++
        }
        return if (mismatches < 2) {
            txtErrorMobile.visibility = View.GONE
            true
        } else {
            txtErrorMobile.visibility = View.VISIBLE
            txtErrorMobile.text = getString(R.string.error_message_invalid_mobile)
            false
        }
    }

    companion object {
        /**
         * Bundles the four values under the keys that onCreate reads back. Pass "ADD" as the
         * action for add mode and anything else for edit mode, and pass the saved member JSON as
         * familyDetail when editing.
         */
        @JvmStatic
        fun newInstance(
            familyType: String,
            action: String,
            familyDetail: String?,
            existingParentGender: String?
        ): AddEditFamilyMemberFragment {
            val fragment = AddEditFamilyMemberFragment()
            val bundle = Bundle()
            bundle.putString("FAMILY_TYPE_PARAM", familyType)
            bundle.putString("ACTION_PARAM", action)
            bundle.putString("FAMILY_DETAIL", familyDetail)
            bundle.putString("EXISTING_PARENT_GENDER", existingParentGender)
            fragment.arguments = bundle
            return fragment
        }
    }
}
