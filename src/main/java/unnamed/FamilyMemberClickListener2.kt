/*
 * Handles one click on the add or edit family member form, with the integer mode choosing between
 * two flows that share the same form-reading steps. Mode 0 validates the form, turns any chosen
 * attachment into Base64 in the fragment's tempFileName, builds a member_details JSON from the
 * form views plus a few values copied from the stored familyDetail record, and posts it to
 * /profile/edit_member. While that request runs, a progress dialog is shown and handed to
 * EditMemberResponseHandler. Mode 1 runs the same validation, encoding and JSON building, but
 * instead of sending, it stores the JSON text on FamilyMembershipActivity as pendingAction and
 * pushes a FamilyVerifyOTPFragment carrying a mobile number and member type. Both flows read and
 * write fields on the owning fragment, taking the attachment selection fields as they stand when
 * the click happens.
 */
package unnamed

import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import app.network.ApiClient
import app.storage.SharedPrefManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.MemberProfile
import com.galvovik.hometeamns.utility.createProgressDialog
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment
import com.galvovik.hometeamns.view.profile.family.fragment.EditMemberResponseHandler
import com.galvovik.hometeamns.view.profile.family.fragment.FamilyVerifyOTPFragment
import org.json.JSONException
import org.json.JSONObject

/**
 * Behaviour is fixed at construction: mode picks the flow, and on each click owner is cast to
 * AddEditFamilyMemberFragment and view to the form's root View, so passing any other types makes
 * those casts throw ClassCastException.
 */
class FamilyMemberClickListener2(
    val mode: Int,
    val owner: Any,
    val view: Any
) : View.OnClickListener {

    /**
     * The clicked view v is never read; every field lookup goes through the view given to the
     * constructor.
     */
    override fun onClick(v: View) {

        // Only modes 0 and 1 do any work; every other value reaches the else branch and throws
        // NullPointerException.
        when (mode) {
            0 -> {
                val mView = view as View
                val self = owner as AddEditFamilyMemberFragment

                // When validateForm returns false the click does nothing at all, not even showing
                // the dialog.
                if (self.validateForm(mView)) {
                    // The dialog is null when the fragment has no activity, and every later show
                    // and dismiss uses a safe call, so the flow goes on without a dialog in that
                    // case.
                    val socialDialog = self.activity?.let { createProgressDialog(it) }
                    socialDialog?.show()

                    // A new ApiClient is built for each click from the fragment's current
                    // activity.
                    val mApiClient = ApiClient(self.activity)
                    val body: MutableMap<String, Any?> = HashMap()
                    val accessToken =
                        SharedPrefManager.getInstance(self.requireContext()).getAccessToken()

                    // Encode the selected attachment as Base64
                    when (self.selectedSpinnerIndex) {
                        // Source 1 encodes the bitmap under imageFileName and source 2 under
                        // previousFileName, the picked image's name. Any other source value leaves
                        // tempFileName and previousFileName as they were.
                        1 -> self.selectedBitmap?.let { bitmap ->
                            self.tempFileName =
                                self.encodeImageToBase64(bitmap, self.imageFileName)
                        }

                        2 -> self.selectedBitmap?.let { bitmap ->
                            self.tempFileName =
                                self.encodeImageToBase64(bitmap, self.previousFileName)
                        }

                        // Source 3 reads the raw bytes of the picked content URI rather than a
                        // bitmap; when cachedImageUri is null nothing is encoded and tempFileName
                        // keeps its earlier value.
                        3 -> self.cachedImageUri?.let { uri ->
                            try {
                                // This chain yields null when the activity is gone or the resolver
                                // returns no stream; the !! below then throws
                                // NullPointerException, which the catch treats like any other read
                                // failure.
                                val inputStream = self.activity?.contentResolver?.openInputStream(uri)
                                // use closes the stream once reading ends, even when readBytes
                                // throws.
                                val bytes = inputStream.use { it!!.readBytes() }

                                // Base64.DEFAULT wraps its output with line breaks every 76
                                // characters, so the attachment text carries newlines.
                                val base64File = Base64.encodeToString(bytes, Base64.DEFAULT)
                                self.tempFileName = base64File
                                // previousFileName already holds the document's name, set when
                                // the file was picked.
                            } catch (e: Exception) {
                                // On any read failure the attachment area is reset: size and name
                                // go blank, the hint shows again and the file row is hidden.
                                e.printStackTrace()
                                self.requireContext().showShortToast("Failed to upload file.")
                                mView.findViewById<TextView>(R.id.txt_emergency_file_size).text =
                                    ""
                                mView.findViewById<TextView>(R.id.txt_emergency_file_name).text =
                                    ""
                                mView.findViewById<TextView>(R.id.txt_emergency_file_hint).visibility =
                                    View.VISIBLE
                                mView.findViewById<RelativeLayout>(R.id.rlt_emergency_file).visibility =
                                    View.GONE

                                self.imageUploaded = false
                                // The dialog must be dismissed here because the return below
                                // leaves onClick before the request, and nothing else would close
                                // it.
                                socialDialog?.dismiss()
                                // Returning leaves onClick entirely, so no request is sent after a
                                // failed read.
                                return
                            }
                        }
                    }

                    // Each put with a key already present replaces the earlier value, so for any
                    // key only the last put counts.
                    val memberDetails = JSONObject()

                    memberDetails.put(
                        "expiry",
                        mView.findViewById<TextView>(R.id.txt_expiry_date).text.toString()
                    )
                    // crmMemberId comes from the fragment, not from a view, so it is sent as the
                    // fragment holds it.
                    memberDetails.put("crm_member_id", self.crmMemberId)
                    memberDetails.put(
                        "nric",
                        mView.findViewById<EditText>(R.id.ed_nric).text.toString()
                    )
                    memberDetails.put(
                        "email",
                        mView.findViewById<EditText>(R.id.ed_personal_email).text.toString()
                    )
                    memberDetails.put(
                        "full_name",
                        mView.findViewById<EditText>(R.id.ed_full_name).text.toString()
                    )
                    memberDetails.put(
                        "handphone",
                        mView.findViewById<EditText>(R.id.ed_mobile_no).text.toString()
                    )
                    memberDetails.put(
                        "date_of_birth",
                        mView.findViewById<EditText>(R.id.ed_dob).text.toString()
                    )

                    // familyType picks the relationship and where gender comes from: PARENT and
                    // SPOUSE read the txt_gender label, CHILD reads the spinner when adding and
                    // the label otherwise, SOCIAL always reads the spinner. Any other familyType
                    // puts neither key.
                    if (self.familyType == "PARENT") {
                        // getString resolves the resource for the current locale, so the
                        // relationship text sent follows the app's string resources.
                        memberDetails.put("relationship", self.getString(R.string.parent))
                        memberDetails.put(
                            "gender",
                            mView.findViewById<TextView>(R.id.txt_gender).text.toString()
                        )
                    } else if (self.familyType == "SPOUSE") {
                        memberDetails.put("relationship", self.getString(R.string.spouse))
                        memberDetails.put(
                            "gender",
                            mView.findViewById<TextView>(R.id.txt_gender).text.toString()
                        )
                    } else if (self.familyType == "CHILD") {
                        memberDetails.put("relationship", self.getString(R.string.child))
                        if (self.action == "ADD") {
                            memberDetails.put(
                                "gender",
                                mView.findViewById<Spinner>(R.id.spinner_gender).selectedItem.toString()
                            )
                        } else {
                            memberDetails.put(
                                "gender",
                                mView.findViewById<TextView>(R.id.txt_gender).text.toString()
                            )
                        }
                    } else if (self.familyType == "SOCIAL") {
                        memberDetails.put(
                            "gender",
                            mView.findViewById<Spinner>(R.id.spinner_gender).selectedItem.toString()
                        )
                        // Social members are sent an empty relationship together with type social.
                        memberDetails.put("relationship", "")
                        memberDetails.put("type", "social")
                    }

                    // A password is only sent when adding, and never for SOCIAL members.
                    if (self.action == "ADD" && self.familyType != "SOCIAL") {
                        memberDetails.put(
                            "password",
                            mView.findViewById<EditText>(R.id.ed_password).text.toString()
                        )
                    }

                    // Race is only read for SOCIAL members; for other types the race spinner is
                    // not touched.
                    if (self.familyType == "SOCIAL") {
                        memberDetails.put(
                            "race",
                            mView.findViewById<Spinner>(R.id.spinner_race).selectedItem.toString()
                        )
                    }
                    memberDetails.put(
                        "membership_type",
                        mView.findViewById<TextView>(R.id.txt_membership_type).text.toString()
                    )
                    memberDetails.put(
                        "residential_address_block",
                        mView.findViewById<EditText>(R.id.ed_house_no).text.toString()
                    )
                    memberDetails.put(
                        "residential_address_street",
                        mView.findViewById<EditText>(R.id.ed_street_name).text.toString()
                    )
                    // With floors, the floor and unit spinner items are joined by a hyphen, so
                    // floor 05 and unit 123 give 05-123; a spinner with no selection contributes
                    // the text null. Without floors the fixed value 0-0 is sent.
                    memberDetails.put(
                        "residential_address_unit",
                        if (self.hasFloors) {
                            "${mView.findViewById<Spinner>(R.id.spinner_floor).selectedItem}-${mView.findViewById<Spinner>(R.id.spinner_unit).selectedItem}"
                        } else {
                            "0-0"
                        }
                    )
                    memberDetails.put(
                        "residential_address_postal_code",
                        mView.findViewById<EditText>(R.id.ed_postal_code).text.toString()
                    )
                    // Toggle states go in as JSON booleans, not as text.
                    memberDetails.put(
                        "communication_preference_handphone",
                        mView.findViewById<ToggleButton>(R.id.toggle_sms).isChecked
                    )
                    memberDetails.put(
                        "communication_preference_postal_mail",
                        mView.findViewById<ToggleButton>(R.id.toggle_mail).isChecked
                    )
                    memberDetails.put(
                        "communication_preference_email",
                        mView.findViewById<ToggleButton>(R.id.toggle_email).isChecked
                    )
                    memberDetails.put(
                        "communication_preference_frontline_magazine",
                        mView.findViewById<ToggleButton>(R.id.toggle_magazine).isChecked
                    )

                    // Carry over values from the stored member record
                    try {
                        // familyDetail is turned into text and parsed again. If that text is not
                        // valid JSON, the catch below skips every key in this block, including
                        // car_plate and car_iu from the form, and the request is still sent.
                        val memberJson = JSONObject(self.familyDetail.toString())
                        // opt returns null for a missing key, and org.json's put with a null value
                        // removes the key, so missing stored values are left out of the request
                        // rather than sent as null.
                        val nationality = memberJson.opt("nationality")
                        val voiceCall = memberJson.opt("communication_preference_voice_call")
                        val digitalMagazine =
                            memberJson.opt("communication_preference_frontline_magazine_digital")
                        // optString returns an empty string for a missing key, so pa_can_number is
                        // always present as text.
                        memberDetails.put("pa_can_number", memberJson.optString("pa_can_number"))
                        memberDetails.put("nationality", nationality)
                        memberDetails.put(
                            "car_plate",
                            mView.findViewById<EditText>(R.id.ed_car_plate).text.toString()
                        )
                        memberDetails.put(
                            "car_iu",
                            mView.findViewById<EditText>(R.id.ed_car_iu).text.toString()
                        )
                        memberDetails.put("communication_preference_voice_call", voiceCall)
                        memberDetails.put(
                            "communication_preference_frontline_magazine_digital",
                            digitalMagazine
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // The JSONObject is placed as a value in the request map, next to the file
                    // keys added below.
                    body["member_details"] = memberDetails

                    // SOCIAL members send no file keys; all other types send previousFileName and
                    // tempFileName as they stand, whether or not this click encoded anything.
                    if (self.familyType != "SOCIAL") {
                        body["file_name"] = self.previousFileName
                        body["file_attachment"] = self.tempFileName
                    }

                    // The request uses the token that was read before the details were built.
                    // EditMemberResponseHandler receives the fragment and the progress dialog.
                    mApiClient.post(
                        accessToken,
                        "/profile/edit_member",
                        false, body, false,
                        completionHandler = EditMemberResponseHandler(self, socialDialog)
                    )
                }
            }
            // Mode 1 prepares the same details for a new registration but defers sending. It shows
            // no progress dialog and makes no network call; the details wait on the activity while
            // the OTP screen is shown.
            1 -> {
                val mView = view as View
                val self = owner as AddEditFamilyMemberFragment

                // memberName receives the email text and memberId the familyType text; both casts
                // fail if the host is not a FamilyMembershipActivity.
                if (self.validateForm(mView)) {
                    (self.activity as FamilyMembershipActivity).memberName =
                        mView.findViewById<EditText>(R.id.ed_personal_email).text.toString()
                    (self.activity as FamilyMembershipActivity).memberId =
                        self.familyType.toString()

                    // Encode the selected attachment as Base64
                    when (self.selectedSpinnerIndex) {
                        1 -> self.selectedBitmap?.let { bitmap ->
                            self.tempFileName =
                                self.encodeImageToBase64(bitmap, self.imageFileName)
                        }

                        2 -> self.selectedBitmap?.let { bitmap ->
                            self.tempFileName =
                                self.encodeImageToBase64(bitmap, self.previousFileName)
                        }

                        3 -> self.cachedImageUri?.let { uri ->
                            try {
                                val inputStream = self.activity?.contentResolver?.openInputStream(uri)
                                val bytes = inputStream.use { it!!.readBytes() }

                                val base64File = Base64.encodeToString(bytes, Base64.DEFAULT)
                                self.tempFileName = base64File
                            } catch (e: Exception) {
                                e.printStackTrace()
                                self.requireContext().showShortToast("Failed to upload file.")
                                mView.findViewById<TextView>(R.id.txt_emergency_file_size).text =
                                    ""
                                mView.findViewById<TextView>(R.id.txt_emergency_file_name).text =
                                    ""
                                mView.findViewById<TextView>(R.id.txt_emergency_file_hint).visibility =
                                    View.VISIBLE
                                mView.findViewById<RelativeLayout>(R.id.rlt_emergency_file).visibility =
                                    View.GONE

                                self.imageUploaded = false
                                // As in mode 0, a failed read stops the click before any details
                                // are built or any navigation happens; there is no dialog to close
                                // here.
                                return
                            }
                        }
                    }

                    val memberDetails = JSONObject()

                    // Every entry whose title equals the spinner's selected item overwrites
                    // registration_type_id and selectedValue, so the last match wins. For titles
                    // A, B with B selected, index 1's id and memberType are used. With no match,
                    // neither key is set and selectedValue keeps its earlier value.
                    for (i in 0 until self.registrationTypes.size) {
                        if (mView.findViewById<Spinner>(R.id.spinner_registration_type_drop_down).selectedItem == self.registrationTypes[i].title) {
                            memberDetails.put("registration_type_id", self.registrationTypes[i].id)
                            self.selectedValue = self.registrationTypes[i].memberType
                        }
                    }

                    memberDetails.put(
                        "nric",
                        mView.findViewById<EditText>(R.id.ed_nric).text.toString()
                    )
                    memberDetails.put(
                        "full_name",
                        mView.findViewById<EditText>(R.id.ed_full_name).text.toString()
                    )

                    if (self.familyType == "PARENT") {
                        memberDetails.put(
                            "gender",
                            mView.findViewById<TextView>(R.id.txt_gender).text.toString()
                        )
                        memberDetails.put("relationship", self.getString(R.string.parent))
                    } else if (self.familyType == "SPOUSE") {
                        memberDetails.put(
                            "gender",
                            mView.findViewById<TextView>(R.id.txt_gender).text.toString()
                        )
                        memberDetails.put("relationship", self.getString(R.string.spouse))
                    } else if (self.familyType == "CHILD") {
                        // The if yields either a String or the label's CharSequence, so toString
                        // is applied to whichever comes out.
                        memberDetails.put(
                            "gender",
                            (if (self.action == "ADD") mView.findViewById<Spinner>(R.id.spinner_gender).selectedItem.toString()
                            else mView.findViewById<TextView>(R.id.txt_gender).text).toString()
                        )
                        memberDetails.put("relationship", self.getString(R.string.child))
                    } else if (self.familyType == "SOCIAL") {
                        memberDetails.put(
                            "gender",
                            mView.findViewById<Spinner>(R.id.spinner_gender).selectedItem.toString()
                        )
                        memberDetails.put("relationship", "")
                        memberDetails.put("type", "social")
                    }

                    memberDetails.put(
                        "date_of_birth",
                        mView.findViewById<EditText>(R.id.ed_dob).text.toString()
                    )
                    memberDetails.put(
                        "email",
                        mView.findViewById<EditText>(R.id.ed_personal_email).text.toString()
                    )
                    memberDetails.put(
                        "handphone",
                        mView.findViewById<EditText>(R.id.ed_mobile_no).text.toString()
                    )
                    memberDetails.put(
                        "residential_address_block",
                        mView.findViewById<EditText>(R.id.ed_house_no).text.toString()
                    )
                    memberDetails.put(
                        "residential_address_street",
                        mView.findViewById<EditText>(R.id.ed_street_name).text.toString()
                    )
                    memberDetails.put(
                        "residential_address_unit",
                        if (self.hasFloors) {
                            "${mView.findViewById<Spinner>(R.id.spinner_floor).selectedItem}-${mView.findViewById<Spinner>(R.id.spinner_unit).selectedItem}"
                        } else {
                            "0-0"
                        }
                    )

                    if (self.action == "ADD" && self.familyType != "SOCIAL") {
                        memberDetails.put(
                            "password",
                            mView.findViewById<EditText>(R.id.ed_password).text.toString()
                        )
                    }

                    if (self.familyType == "SOCIAL") {
                        memberDetails.put(
                            "race",
                            mView.findViewById<Spinner>(R.id.spinner_race).selectedItem.toString()
                        )
                    }
                    memberDetails.put(
                        "residential_address_postal_code",
                        mView.findViewById<EditText>(R.id.ed_postal_code).text.toString()
                    )
                    memberDetails.put(
                        "communication_preference_handphone",
                        mView.findViewById<ToggleButton>(R.id.toggle_sms).isChecked
                    )
                    memberDetails.put(
                        "communication_preference_postal_mail",
                        mView.findViewById<ToggleButton>(R.id.toggle_mail).isChecked
                    )
                    memberDetails.put(
                        "communication_preference_email",
                        mView.findViewById<ToggleButton>(R.id.toggle_email).isChecked
                    )
                    memberDetails.put(
                        "communication_preference_frontline_magazine",
                        mView.findViewById<ToggleButton>(R.id.toggle_magazine).isChecked
                    )
                    memberDetails.put(
                        "car_plate",
                        mView.findViewById<EditText>(R.id.ed_car_plate).text.toString()
                    )
                    memberDetails.put(
                        "car_iu",
                        mView.findViewById<EditText>(R.id.ed_car_iu).text.toString()
                    )

                    // Unlike mode 0, the file name and Base64 attachment go inside member_details
                    // rather than beside it.
                    if (self.familyType != "SOCIAL") {
                        memberDetails.put("file_name", self.previousFileName)
                        memberDetails.put("file_attachment", self.tempFileName)
                    }

                    // A child without a mobile number falls back to the primary member's handphone
                    val memberHandphone =
                        if (self.familyType == "CHILD") {
                            if (mView.findViewById<EditText>(R.id.ed_mobile_no).text.toString()
                                    .isEmpty()
                            ) {
                                // The stored profile list is parsed with Gson into MemberProfile
                                // entries, and the handphone of the first entry is used; an empty
                                // stored list would make index 0 throw IndexOutOfBoundsException.
                                val json = SharedPrefManager.getInstance(self.requireContext())
                                    .getProfileList()
                                if (json != null) {
                                    val type =
                                        object : TypeToken<List<MemberProfile?>?>() {}.type
                                    val memberProfileList: List<MemberProfile> =
                                        Gson().fromJson<List<MemberProfile>>(json, type)
                                    memberProfileList[0].handphone
                                } else {
                                    ""
                                }
                            } else {
                                // A child with a typed number uses it as entered, the same as
                                // every non-child type.
                                mView.findViewById<EditText>(R.id.ed_mobile_no).text.toString()
                            }
                        } else {
                            mView.findViewById<EditText>(R.id.ed_mobile_no).text.toString()
                        }

                    (self.activity as FamilyMembershipActivity).pendingAction =
                        memberDetails.toString()
                    // selectedValue holds the memberType set by the registration loop above and
                    // travels to the OTP screen as MEMBER_TYPE_PARAM.
                    val countryCode = self.selectedValue

                    val verifyOTPFragment = FamilyVerifyOTPFragment()
                    // The OTP fragment gets its inputs only through these two argument keys.
                    val args = Bundle()
                    args.putString("MOBILE_NUM_PARAM", memberHandphone)
                    args.putString("MEMBER_TYPE_PARAM", countryCode)
                    verifyOTPFragment.arguments = args

                    // With no activity, no OTP screen is shown, although pendingAction has already
                    // been stored.
                    self.activity?.let { activity ->
                        val manager = activity.supportFragmentManager
                        // add keeps the form underneath rather than replacing it, and
                        // addToBackStack lets back remove the OTP screen and return to the form.
                        // The four animations are enter, exit, pop enter and pop exit, in that
                        // order.
                        val ft = manager.beginTransaction()
                            .setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right
                            )
                            .add(R.id.fl_family_membership, verifyOTPFragment)
                            .addToBackStack(null)

                        // commit schedules the transaction rather than running it at once, and it
                        // throws IllegalStateException if called after the activity has saved its
                        // state.
                        ft.commit()
                    }
                }
            }
            else -> throw NullPointerException()
        }

    }
}
