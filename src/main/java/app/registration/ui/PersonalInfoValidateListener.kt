/*
 * Validates the personal-info registration form on click and, only if every check passes, packages
 * its values and sends them for server validation. Each check shows or hides its own error label.
 * The shared isValid flag both records the outcome and makes sure only the first failing field
 * requests focus. On success the listener writes fragment.pendingJson and builds a request body
 * with page 2. When fragment.page1Params is present, that body also gets a data object merging the
 * page-one choices with the form fields. The body is posted to /registration/validate_member, and
 * PersonalInfoValidateMemberCallback handles the reply.
 */
package app.registration.ui

import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.network.ApiClient
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.PasswordStrength
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.registration.fragment.PersonalInfoValidateMemberCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads view state from rootView and settings (edit flags, floor and unit lists, membership type,
 * page1Params) from fragment, and writes its result back into fragment.pendingJson.
 */
class PersonalInfoValidateListener(
    private val fragment: PersonalInfoFragment,
    private val rootView: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Starts true and is set false by each failing check. While it is still true, a failure
        // also moves focus, so focus lands on the topmost failing field in check order.
        var isValid = true

        // Fields are made focusable in touch mode because requestFocus does nothing in touch mode
        // for a view that is not focusable in touch mode.
        rootView.findViewById<EditText>(R.id.ed_nric).isFocusableInTouchMode = true
        rootView.findViewById<EditText>(R.id.ed_full_name).isFocusableInTouchMode = true
        rootView.findViewById<EditText>(R.id.ed_dob).isFocusableInTouchMode = true
        rootView.findViewById<EditText>(R.id.ed_mobile_no).isFocusableInTouchMode = true
        rootView.findViewById<EditText>(R.id.ed_postal_code).isFocusableInTouchMode = true
        rootView.findViewById<EditText>(R.id.ed_street_name).isFocusableInTouchMode = true
        rootView.findViewById<EditText>(R.id.ed_house_no).isFocusableInTouchMode = true
        rootView.findViewById<EditText>(R.id.ed_personal_email).isFocusableInTouchMode = true
        rootView.findViewById<EditText>(R.id.ed_password).isFocusableInTouchMode = true
        rootView.findViewById<EditText>(R.id.ed_confirm_password).isFocusableInTouchMode = true

        // Drops any focus the user left on a field, so that focus after validation follows the
        // checks below.
        rootView.findViewById<EditText>(R.id.ed_nric).clearFocus()
        rootView.findViewById<EditText>(R.id.ed_full_name).clearFocus()
        rootView.findViewById<EditText>(R.id.ed_dob).clearFocus()
        rootView.findViewById<EditText>(R.id.ed_mobile_no).clearFocus()
        rootView.findViewById<EditText>(R.id.ed_postal_code).clearFocus()
        rootView.findViewById<EditText>(R.id.ed_street_name).clearFocus()
        rootView.findViewById<EditText>(R.id.ed_house_no).clearFocus()
        rootView.findViewById<EditText>(R.id.ed_personal_email).clearFocus()
        rootView.findViewById<EditText>(R.id.ed_password).clearFocus()
        rootView.findViewById<EditText>(R.id.ed_confirm_password).clearFocus()

        // NRIC must be exactly 9 characters. A wrong length shows the 9-character message and
        // takes focus without the isValid guard, because no earlier check exists.
        if (rootView.findViewById<EditText>(R.id.ed_nric).text.length != 9) {
            rootView.findViewById<TextView>(R.id.txt_error_nric).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.txt_error_nric).text = fragment.getString(
                R.string.error_message_9_characters)
            rootView.findViewById<EditText>(R.id.ed_nric).requestFocus()
            isValid = false
        } else {
            // At the right length, the value must be one letter, seven digits and one letter in
            // either case. For example, A1234567b passes, while A123456BC fails with the
            // invalid-NRIC message.
            val regex = Regex("^[a-zA-Z]\\d{7}[a-zA-Z]$")
            if (regex.matches(rootView.findViewById<EditText>(R.id.ed_nric).text.toString())) {
                // Input matches the pattern
                rootView.findViewById<TextView>(R.id.txt_error_nric).visibility = View.GONE
            } else {
                rootView.findViewById<TextView>(R.id.txt_error_nric).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.txt_error_nric).text = fragment.getString(
                    R.string.error_message_invalid_nric)
                rootView.findViewById<EditText>(R.id.ed_nric).requestFocus()
                isValid = false
            }
        }

        // Full name may contain only letters, whitespace and the punctuation . / ` ' @ , - _ ( ).
        // Digits or other symbols fail, and because of the * an empty name passes this check.
        val regex = Regex("^[\\.a-zA-Z\\/`'\\@\\,\\-\\_\\(\\)\\s ]*$")
        val nameValid = regex.matches(rootView.findViewById<EditText>(R.id.ed_full_name).text.toString())
        if (!nameValid) {
            rootView.findViewById<TextView>(R.id.txt_error_user_name).text =
                fragment.getString(R.string.label_invalid_full_name)
            rootView.findViewById<TextView>(R.id.txt_error_user_name).visibility = View.VISIBLE
            // A name failure sets its label text before showing it, and takes focus only if the
            // NRIC checks passed.
            if (isValid) rootView.findViewById<EditText>(R.id.ed_full_name).requestFocus()
            isValid = false
        } else {
            rootView.findViewById<TextView>(R.id.txt_error_user_name).visibility = View.GONE
        }

        // The NRIC pattern is tested again here over the whole value, so a wrong-length NRIC also
        // fails this block. In that case the label keeps the 9-character message set above, since
        // its text is replaced only when the length is 9. A matching NRIC hides the label again.
        val nricRegex = Regex("^[a-zA-Z]\\d{7}[a-zA-Z]$")
        if (!nricRegex.matches(rootView.findViewById<EditText>(R.id.ed_nric).text.toString())) {
            rootView.findViewById<TextView>(R.id.txt_error_nric).visibility = View.VISIBLE
            if (rootView.findViewById<EditText>(R.id.ed_nric).text.length == 9) {
                rootView.findViewById<TextView>(R.id.txt_error_nric).text = fragment.getString(
                    R.string.error_message_invalid_nric)
            }
            if (isValid) rootView.findViewById<EditText>(R.id.ed_nric).requestFocus()
            isValid = false
        } else {
            rootView.findViewById<TextView>(R.id.txt_error_nric).visibility = View.GONE
        }

        // Mobile number is checked by length only: exactly 8 characters, so 7 or 9 characters show
        // txt_error_mobile. This label's text is not set here.
        if (rootView.findViewById<EditText>(R.id.ed_mobile_no).text.length != 8) {
            rootView.findViewById<TextView>(R.id.txt_error_mobile).visibility = View.VISIBLE
            if (isValid) rootView.findViewById<EditText>(R.id.ed_mobile_no).requestFocus()
            isValid = false
        } else {
            rootView.findViewById<TextView>(R.id.txt_error_mobile).visibility = View.GONE
        }

        // Postal code likewise must be exactly 6 characters, with no check on what those
        // characters are.
        if (rootView.findViewById<EditText>(R.id.ed_postal_code).text.length != 6) {
            rootView.findViewById<TextView>(R.id.txt_error_postal_code).visibility = View.VISIBLE
            if (isValid) rootView.findViewById<EditText>(R.id.ed_postal_code).requestFocus()
            isValid = false
        } else {
            rootView.findViewById<TextView>(R.id.txt_error_postal_code).visibility = View.GONE
        }

        // Email must match Patterns.EMAIL_ADDRESS as a whole, so an empty field fails.
        if (!Patterns.EMAIL_ADDRESS.matcher(rootView.findViewById<EditText>(R.id.ed_personal_email).text).matches()) {
            rootView.findViewById<TextView>(R.id.txt_error_email).visibility = View.VISIBLE
            if (isValid) rootView.findViewById<EditText>(R.id.ed_personal_email).requestFocus()
            isValid = false
        } else {
            rootView.findViewById<TextView>(R.id.txt_error_email).visibility = View.GONE
        }

        val password = rootView.findViewById<EditText>(R.id.ed_password).text.toString()
        // Strength is evaluated on every click, even for a short password, but the when below only
        // consults it once the length is at least 8.
        val strength = PasswordStrength.companion.evaluate(password)

        // Branch order matters. A length under 8 is caught first, so a 7-character password shows
        // the 8-character message whatever its strength. A password of 8 or more characters passes
        // only when evaluate reports exactly "very_strong", and any other strength label shows the
        // invalid-password message.
        when {
            rootView.findViewById<EditText>(R.id.ed_password).length() < 8 -> {
                rootView.findViewById<TextView>(R.id.txt_error_password).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.txt_error_password).text =
                    fragment.getString(R.string.error_message_8_characters)
                if (isValid) rootView.findViewById<EditText>(R.id.ed_password).requestFocus()
                isValid = false
            }
            strength.strength == "very_strong" -> {
                rootView.findViewById<TextView>(R.id.txt_error_password).visibility = View.GONE
            }
            else -> {
                rootView.findViewById<TextView>(R.id.txt_error_password).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.txt_error_password).text =
                    fragment.getString(R.string.error_message_invalid_password)
                if (isValid) rootView.findViewById<EditText>(R.id.ed_password).requestFocus()
                isValid = false
            }
        }

        // Confirmation is compared as exact strings and runs regardless of the password result. A
        // weak but matching password shows only the password error, while a mismatch adds the
        // confirm error too.
        if (rootView.findViewById<EditText>(R.id.ed_password).text.toString()
                != rootView.findViewById<EditText>(R.id.ed_confirm_password).text.toString()) {
            rootView.findViewById<TextView>(R.id.txt_error_confirm_password).visibility = View.VISIBLE
            if (isValid) rootView.findViewById<EditText>(R.id.ed_confirm_password).requestFocus()
            isValid = false
        } else {
            rootView.findViewById<TextView>(R.id.txt_error_confirm_password).visibility = View.GONE
        }

        // Nothing is built or sent unless every check above passed, so a failed click leaves
        // fragment.pendingJson untouched.
        if (isValid) {
            // pendingJson is replaced on each successful click, so data from an earlier submission
            // does not carry over.
            fragment.pendingJson = JSONObject()
            // personalInfoViewData holds the screen's state: literal-keyed flags plus field values
            // keyed by string resources, so those keys follow the resource values.
            val singpassInfo = JSONObject()
            singpassInfo.put("fromSingpass", fragment.fromSingpass)
            singpassInfo.put("canEditNRIC", fragment.canEditNric)
            singpassInfo.put("canEditName", fragment.canEditName)
            singpassInfo.put("canEditBirthDate", fragment.canEditBirthDate)
            singpassInfo.put("canEditMobile", fragment.canEditMobile)
            singpassInfo.put("canEditPostal", fragment.canEditPostal)
            singpassInfo.put("canEditStreet", fragment.canEditStreet)
            singpassInfo.put("canEditHouse", fragment.canEditHouse)
            singpassInfo.put("canEditFloor", fragment.canEditFloor)
            singpassInfo.put("canEditUnit", fragment.canEditUnit)
            singpassInfo.put("canEditEmail", fragment.canEditEmail)

            singpassInfo.put(
                fragment.getString(R.string.nric_field),
                rootView.findViewById<EditText>(R.id.ed_nric).text.toString())

            singpassInfo.put(
                fragment.getString(R.string.full_name_suggest_field),
                rootView.findViewById<EditText>(R.id.ed_full_name).text.toString())

            // Gender comes from txt_gender for ordinary membership or when fromSingpass is set,
            // and from the spinner otherwise. The same rule is repeated for the request body
            // below.
            if (fragment.memberType == fragment.getString(R.string.ordinary_membership) ||
                fragment.fromSingpass) {
                singpassInfo.put(
                    fragment.getString(R.string.gender_field),
                    rootView.findViewById<TextView>(R.id.txt_gender).text.toString())
            } else {
                singpassInfo.put(
                    fragment.getString(R.string.gender_field),
                    rootView.findViewById<Spinner>(R.id.spinner_gender).selectedItem.toString())
            }

            singpassInfo.put(
                fragment.getString(R.string.dob_suggest_field),
                rootView.findViewById<EditText>(R.id.ed_dob).text.toString())

            singpassInfo.put(
                fragment.getString(R.string.mobile_num_field),
                rootView.findViewById<EditText>(R.id.ed_mobile_no).text.toString())

            singpassInfo.put(
                fragment.getString(R.string.postal_field),
                rootView.findViewById<EditText>(R.id.ed_postal_code).text.toString())

            singpassInfo.put(
                fragment.getString(R.string.street_field),
                rootView.findViewById<EditText>(R.id.ed_street_name).text.toString())

            singpassInfo.put(
                fragment.getString(R.string.house_block_field),
                rootView.findViewById<EditText>(R.id.ed_house_no).text.toString())

            singpassInfo.put(
                fragment.getString(R.string.email_field),
                rootView.findViewById<EditText>(R.id.ed_personal_email).text.toString())

            singpassInfo.put(
                fragment.getString(R.string.password_field),
                rootView.findViewById<EditText>(R.id.ed_password).text.toString())

            singpassInfo.put(
                fragment.getString(R.string.confirm_password_field),
                rootView.findViewById<EditText>(R.id.ed_confirm_password).text.toString())


            // These validity flags are taken from the fragment as they stand, not from the checks
            // just run.
            singpassInfo.put("isValidNRIC", fragment.isNricValid)
            singpassInfo.put("isValidEmail", fragment.isEmailValid)
            singpassInfo.put("isValidMobile", fragment.isMobileValid)

            // htd is included only when RegistrationActivity is locked; otherwise the key is
            // absent.
            if ((fragment.activity as RegistrationActivity).isLocked) {
                singpassInfo.put(
                    "htd",
                    rootView.findViewById<TextView>(R.id.txt_htd).text.toString())
            }

            // Floor and unit lists are copied element by element into JSONArrays so they can be
            // stored inside personalInfoViewData.
            val flooLis = JSONArray()
            for (index in 0 until fragment.floorList.size) {
                flooLis.put(fragment.floorList[index])
            }
            singpassInfo.put(fragment.getString(R.string.floor_list), flooLis)

            val unitList = JSONArray()
            for (index in 0 until fragment.unitList.size) {
                unitList.put(fragment.unitList[index])
            }
            singpassInfo.put(fragment.getString(R.string.unit_list), unitList)

            // Each floorUnitList entry becomes an object pairing floorNo with its units. For
            // example, floorNo "03" with unitArray ["01","02"] gives
            // {"floor":"03","unit":["01","02"]}.
            val floorUnitList = JSONArray()
            for (index in 0 until fragment.floorUnitList.size) {
                val floorUnitObject = JSONObject()
                val units = JSONArray()
                floorUnitObject.put("floor", fragment.floorUnitList[index].floorNo)
                for (unitIndex in 0 until fragment.floorUnitList[index].unitArray.size) {
                    units.put(fragment.floorUnitList[index].unitArray[unitIndex])
                }
                floorUnitObject.put("unit", units)
                floorUnitList.put(floorUnitObject)
            }
            singpassInfo.put(fragment.getString(R.string.floor_unit_list), floorUnitList)

            // With floors, the floor and unit spinner selections are joined by a hyphen, so 05 and
            // 12 give "05-12". Without floors, the fixed "0-0" is stored.
            if (fragment.hasFloors) {
                singpassInfo.put(
                    fragment.getString(R.string.floor_field),
                    rootView.findViewById<Spinner>(R.id.spinner_floor).selectedItem.toString() +
                            "-" +
                            rootView.findViewById<Spinner>(R.id.spinner_unit).selectedItem
                )
            } else {
                singpassInfo.put(fragment.getString(R.string.floor_field), "0-0")
            }

            fragment.pendingJson.put("personalInfoViewData", singpassInfo)

            // The request body always carries page 2, and the data object is added only when
            // page1Params exists. A null page1Params sends just the page number.
            val apiClient = ApiClient(fragment.activity)
            val jsonObject = HashMap<String, Any?>()
            jsonObject["page"] = 2
            if (fragment.page1Params != null) {
                // page1Params is reparsed from its string form. getInt and getString throw
                // JSONException if registrationId is missing or not an int, or memberType is
                // missing, which ends the click before any request.
                val jsonMiscObject = JSONObject(fragment.page1Params.toString())
                val registrationType = jsonMiscObject.getInt("registrationId")
                val membershipTypeSelected = jsonMiscObject.getString("memberType")
                var membershipType = ""

                // The selected membership label is mapped to Ordinary, Associate or Corporate by
                // comparing it against string resources. A label matching none of them leaves
                // membership_type as an empty string.
                when (membershipTypeSelected) {
                    fragment.getString(R.string.ordinary_membership) -> {
                        membershipType = "Ordinary"
                    }
                    fragment.getString(R.string.associate_membership) -> {
                        membershipType = "Associate"
                    }
                    fragment.getString(R.string.corporate_membership) -> {
                        membershipType = "Corporate"
                    }
                }
                // data mirrors the validated form under snake_case keys. membership_type is taken
                // from page1Params, while the gender rule below uses fragment.memberType.
                val jsonObjectPage0 = JSONObject()
                jsonObjectPage0.put("registration_type_id", registrationType)
                jsonObjectPage0.put("membership_type", membershipType)
                jsonObjectPage0.put(
                    "full_name",
                    rootView.findViewById<EditText>(R.id.ed_full_name).text.toString())

                if (fragment.memberType == fragment.getString(R.string.ordinary_membership) ||
                    fragment.fromSingpass) {
                    jsonObjectPage0.put(
                        "gender",
                        rootView.findViewById<TextView>(R.id.txt_gender).text.toString())
                } else {
                    jsonObjectPage0.put("gender",
                        rootView.findViewById<Spinner>(R.id.spinner_gender).selectedItem.toString())
                }

                jsonObjectPage0.put("password",
                    rootView.findViewById<EditText>(R.id.ed_password).text.toString())
                jsonObjectPage0.put("email",
                    rootView.findViewById<EditText>(R.id.ed_personal_email).text.toString())
                jsonObjectPage0.put("date_of_birth",
                    rootView.findViewById<EditText>(R.id.ed_dob).text.toString())
                jsonObjectPage0.put("nric",
                    rootView.findViewById<EditText>(R.id.ed_nric).text.toString())
                jsonObjectPage0.put("handphone",
                    rootView.findViewById<EditText>(R.id.ed_mobile_no).text.toString())

                // address_unit_no follows the same floor-unit format and "0-0" fallback as the
                // floor field above.
                if (fragment.hasFloors) {
                    jsonObjectPage0.put(
                        "address_unit_no",
                        rootView.findViewById<Spinner>(R.id.spinner_floor).selectedItem.toString()
                                + "-" +
                                rootView.findViewById<Spinner>(R.id.spinner_unit).selectedItem
                    )
                } else {
                    jsonObjectPage0.put("address_unit_no", "0-0")
                }
                jsonObjectPage0.put(
                    "address_block_no",
                    rootView.findViewById<EditText>(R.id.ed_house_no).text.toString())
                jsonObjectPage0.put(
                    "address_postal_code",
                    rootView.findViewById<EditText>(R.id.ed_postal_code).text.toString())
                jsonObjectPage0.put(
                    "address_street_name",
                    rootView.findViewById<EditText>(R.id.ed_street_name).text.toString())

                // As in personalInfoViewData, htd is sent only while the activity is locked.
                if ((fragment.activity as RegistrationActivity).isLocked) {
                    jsonObjectPage0.put(
                        "htd",
                        rootView.findViewById<TextView>(R.id.txt_htd).text.toString())
                }

                jsonObject["data"] = jsonObjectPage0
            }

            // Posted with a null first argument; the response is handled by
            // PersonalInfoValidateMemberCallback, which is given the fragment.
            apiClient.post(
                null,
                "/registration/validate_member",
                true,
                jsonObject,
                false,
                false,
                PersonalInfoValidateMemberCallback(
                    fragment
                ),
            )
        }
    }
}
