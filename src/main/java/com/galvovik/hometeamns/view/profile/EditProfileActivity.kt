/*
 * Shows and edits the signed-in member's profile: onCreate reads the cached profile list from
 * SharedPrefManager, uses the first entry to pick one of three layouts (affiliate, tenant, or
 * other member), and fills the fields. It then fetches the nationality, race and marital-status
 * options, and runs an address lookup keyed by postal code that supplies the floor and unit
 * choices. onResume fetches the profile again, and onProfileLoaded redraws the mobile and email
 * verification badges and writes the result back to preferences. While email stays unverified with
 * the detail fields hidden, each check schedules another one 10 seconds later.
 * updateSaveButtonState is called from text watchers and from spinner rendering, and it reads the
 * shared fields hasFloors, floorOptions and unitOptions that the address code keeps rewriting.
 */
package com.galvovik.hometeamns.view.profile

import app.util.logScreenView
import app.biometric.BlockCharsInputFilter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.profile.EditProfileDialogClickListener
import app.profile.EmailValidationWatcher
import app.profile.EmailVerifyClickListener
import app.profile.FloorSelectedListener
import app.profile.FloorSpinnerAdapter
import app.profile.MaritalStatusSpinnerAdapter
import app.profile.NationalitySpinnerAdapter
import app.profile.RaceSpinnerAdapter
import app.profile.UnitListAdapter
import app.profile.UnitSpinnerAdapter
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import com.galvovik.hometeamns.utility.appendToArray
import com.galvovik.hometeamns.utility.buildProfileListJson
import com.galvovik.hometeamns.utility.showDismissableAlert
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject
import unnamed.DropDownSequenceComparator
import unnamed.EditProfileClickListener
import unnamed.EditProfileClickListener2

/**
 * Helper classes receive the activity itself and read or write its public fields and companion
 * functions. For that reason the state below is kept on the activity and is not held as local
 * variables.
 */
class EditProfileActivity : MainActivity() {
    /**
     * Assigned in onCreate. onResume and showEmailDialog both pass it to logScreenView, so they
     * rely on onCreate having run first.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Both fields stay null until startRefreshTimer runs. stopRefreshTimer checks them for null,
     * so it can be called before any timer was started.
     */
    private var refreshHandler: Handler? = null
    private var refreshRunnable: Runnable? = null
    /**
     * Assigned only by showEmailDialog, and each call replaces the previous dialog. Code that may
     * run earlier checks isInitialized or uses emailDialog, which returns null until the dialog
     * exists.
     */
    lateinit var emailDialogView: Dialog
    val emailDialog: Dialog? get() = if (this::emailDialogView.isInitialized) emailDialogView else null
    /**
     * Set to false when the stored unit is "0-0" or when the address lookup returns no floors.
     * When it is false, updateSaveButtonState stops requiring a floor and a unit.
     */
    var hasFloors = true
    /**
     * onCreate makes this false for affiliates and for tenants, and onProfileLoaded recomputes it
     * from affiliate status alone. It decides whether the option lists are fetched and which
     * verification layout appears.
     */
    var showDetailsFields = true
    /**
     * Index 0 always holds the hint string and the real values follow it. Each rebuild assigns a
     * new array instead of changing the old one, so an adapter built earlier keeps showing the
     * array it was given.
     */
    private var floorOptions = arrayOf<String>()
    var unitOptions = arrayOf<String>()
    /**
     * Maps each floor number to its unit numbers. getAddressApi clears it before every request and
     * GetAddressCallback fills it; the floor selection listener reads it to build the unit list
     * for the chosen floor.
     */
    val floorUnits = mutableListOf<FloorUnitData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        firebaseAnalytics = Firebase.analytics

        // Add text listeners for save button enablement
        findViewById<EditText>(R.id.ed_postal_code).addTextChangedListener(addressWatcher)
        // All three address fields share one watcher, so any edit to them re-evaluates the save
        // button.
        findViewById<EditText>(R.id.ed_house_no).addTextChangedListener(addressWatcher)
        findViewById<EditText>(R.id.ed_street_name).addTextChangedListener(addressWatcher)

        showDetailsFields = true
        // Get user profile list
        val prefsManager = SharedPrefManager.getInstance(this)
        // The stored value is a JSON string, or null if nothing has been saved yet; in that case
        // the list stays null and none of the profile layout below is applied.
        val json = prefsManager.getProfileList()
        var memberProfileList: List<MemberProfile>? = null
        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // MemberProfile objects instead of plain maps.
            val type = object : TypeToken<List<MemberProfile>>() {}.type
            val gson = Gson()
            memberProfileList = gson.fromJson(json, type)
        }
        // These stay empty unless the non-tenant member branch fills them. An empty value makes
        // setFieldOptions leave that spinner on its hint row.
        var marital_status = ""
        var race = ""
        var nationality = ""

        // Only the first profile in the list is used. With a null or empty list this whole block
        // is skipped, but showDetailsFields is still true, so the option lists are fetched anyway.
        if (memberProfileList != null && memberProfileList.isNotEmpty()) {
            val membershipType = memberProfileList[0].membership_type
            val userTypeDesc = memberProfileList[0].userTypeDesc
            val full_name = memberProfileList[0].full_name
            val dob = memberProfileList[0].date_of_birth
            val username = memberProfileList[0].username
            val membershipNumber = memberProfileList[0].membership_number

            // True if any membership entry has the exact, case-sensitive type "Tenant Membership",
            // wherever it sits in the list.
            var tenantOrMember = false
            val listInfo = memberProfileList[0].membershipInfoList
            for (i in listInfo.indices) {
                if (listInfo[i].type == "Tenant Membership") tenantOrMember = true
            }

            // The affiliate check ignores case and is made before the tenant check, so an
            // affiliate who also holds a tenant membership still gets the affiliate layout. That
            // layout makes mobile and address editable, shows membership id, date of birth and
            // username, and hides the personal detail spinners.
            if (userTypeDesc.equals("Affiliate", ignoreCase = true)) {
                showDetailsFields = false
                findViewById<RelativeLayout>(R.id.rlt_membership_id_parent).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlt_dob).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlt_username).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_mobile_no).visibility = View.GONE
                findViewById<EditText>(R.id.ed_mobile_no).visibility = View.VISIBLE
                findViewById<View>(R.id.view_mobile).visibility = View.GONE
                findViewById<View>(R.id.view_email).visibility = View.GONE
                findViewById<TextView>(R.id.txt_email).setTextColor(Color.parseColor("#4A4B4D"))
                findViewById<Button>(R.id.btn_edit_profile_save).visibility = View.VISIBLE

                findViewById<MaterialButton>(R.id.btn_get_address).visibility = View.VISIBLE
                findViewById<View>(R.id.view_get_address).visibility = View.GONE
                findViewById<TextView>(R.id.txt_postal_code).visibility = View.GONE
                findViewById<EditText>(R.id.ed_postal_code).visibility = View.VISIBLE
                findViewById<Spinner>(R.id.spinner_floor).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_floor).visibility = View.GONE
                findViewById<ImageView>(R.id.img_floor_down).visibility = View.VISIBLE
                findViewById<View>(R.id.view_floor).visibility = View.GONE
                findViewById<Spinner>(R.id.spinner_unit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_unit).visibility = View.GONE
                findViewById<ImageView>(R.id.img_unit_down).visibility = View.VISIBLE
                findViewById<View>(R.id.view_unit).visibility = View.GONE

                // The literal text "null" is handled like an empty value, so the layout's default
                // username text stays in place.
                if (username != "null" && username.isNotEmpty()) {
                    findViewById<TextView>(R.id.txt_username).text = username
                }
                // The affiliate branch never calls getAddressApi or fills the postal code, so the
                // floor and unit spinners stay empty until the get-address button is used.
                findViewById<EditText>(R.id.ed_membership_id).setText(membershipNumber)
                findViewById<TextView>(R.id.txt_dob).text = dob
            } else {
                // This is a non-tenant member. Personal details, address and mobile are editable,
                // and the stored nationality, race and marital status are kept so they can be
                // preselected once the options arrive.
                if (tenantOrMember == false) {
                    showDetailsFields = true
                    findViewById<RelativeLayout>(R.id.rlt_nationality).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlt_race).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlt_marital_status).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txt_mobile_no).visibility = View.GONE
                    findViewById<EditText>(R.id.ed_mobile_no).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_mobile).visibility = View.GONE
                    findViewById<View>(R.id.view_email).visibility = View.GONE
                    findViewById<TextView>(R.id.txt_email).setTextColor(Color.parseColor("#4A4B4D"))
                    findViewById<MaterialButton>(R.id.btn_get_address).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_get_address).visibility = View.GONE
                    findViewById<TextView>(R.id.txt_postal_code).visibility = View.GONE
                    findViewById<EditText>(R.id.ed_postal_code).visibility = View.VISIBLE
                    findViewById<Spinner>(R.id.spinner_floor).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txt_floor).visibility = View.GONE
                    findViewById<ImageView>(R.id.img_floor_down).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_floor).visibility = View.GONE
                    findViewById<Spinner>(R.id.spinner_unit).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txt_unit).visibility = View.GONE
                    findViewById<ImageView>(R.id.img_unit_down).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_unit).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rlt_membership_type).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_edit_profile_save).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlt_dob).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlt_personal_gender).visibility = View.VISIBLE

                    marital_status = memberProfileList[0].marital_status
                    val gender = memberProfileList[0].gender
                    nationality = memberProfileList[0].nationality
                    race = memberProfileList[0].race
                    findViewById<TextView>(R.id.txt_dob).text = dob
                    // A blank gender or the text "null" shows the word "Gender" in place of a
                    // value.
                    findViewById<TextView>(R.id.txt_gender).text =
                        if (gender == "null" || gender == "") "Gender" else gender
                } else {
                    // Tenants see read-only TextViews in place of the inputs, the save and
                    // get-address buttons are hidden, and the option lists are not fetched.
                    showDetailsFields = false
                    findViewById<TextView>(R.id.txt_mobile_no).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.ed_mobile_no).visibility = View.GONE
                    findViewById<TextView>(R.id.txt_email).setTextColor(Color.parseColor("#B6B7B7"))
                    findViewById<View>(R.id.view_mobile).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_email).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_edit_profile_save).visibility = View.GONE
                    findViewById<MaterialButton>(R.id.btn_get_address).visibility = View.GONE
                    findViewById<View>(R.id.view_get_address).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txt_postal_code).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.ed_postal_code).visibility = View.GONE
                    findViewById<Spinner>(R.id.spinner_floor).visibility = View.GONE
                    findViewById<TextView>(R.id.txt_floor).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.img_floor_down).visibility = View.GONE
                    findViewById<View>(R.id.view_floor).visibility = View.VISIBLE
                    findViewById<Spinner>(R.id.spinner_unit).visibility = View.GONE
                    findViewById<TextView>(R.id.txt_unit).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.img_unit_down).visibility = View.GONE
                    findViewById<View>(R.id.view_unit).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlt_membership_type).visibility = View.VISIBLE
                }
                // Both non-affiliate branches run this section, so the NRIC, registration, expiry
                // and address rows appear for tenants as well as for other members.
                findViewById<RelativeLayout>(R.id.rlt_nric_parent).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlt_registration_type).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlt_expiry_date).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_personal_details_address).visibility = View.VISIBLE
                findViewById<View>(R.id.view_address).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlt_postal_code).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlt_street_name).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlt_house_no).visibility = View.VISIBLE

                val nric = memberProfileList[0].nric
                val registrationType = memberProfileList[0].membership_registration_type
                val postalCode = memberProfileList[0].residential_address_postal_code
                val house = memberProfileList[0].residential_address_block
                val street = memberProfileList[0].residential_address_street
                val unit = memberProfileList[0].residential_address_unit
                val expiryDate = memberProfileList[0].membership_expiry_date
                val sourceGroup = memberProfileList[0].membership_source_group
                val panCanNumber = memberProfileList[0].pa_can_number
                findViewById<EditText>(R.id.ed_nric).setText(nric)
                findViewById<TextView>(R.id.txt_registration_type).text = registrationType
                // Each of these three fields is written only when it holds a real value, so blanks
                // and the text "null" leave the layout default showing.
                if (expiryDate != "" && expiryDate != "null") findViewById<TextView>(R.id.txt_expiry_date).text = expiryDate
                if (sourceGroup != "" && sourceGroup != "null") findViewById<TextView>(R.id.txt_source_group).text = sourceGroup
                if (panCanNumber != "" && panCanNumber != "null") findViewById<TextView>(R.id.txt_pan_can_number).text = panCanNumber
                // The postal code goes into both the EditText and the TextView because the branch
                // above has made only one of them visible. getAddressApi also reads the EditText,
                // so this line must run before the lookup below.
                findViewById<EditText>(R.id.ed_postal_code).setText(postalCode)
                findViewById<TextView>(R.id.txt_postal_code).text = postalCode
                findViewById<EditText>(R.id.ed_street_name).setText(street)
                findViewById<EditText>(R.id.ed_house_no).setText(house)
                // "0-0" is the stored value for an address without floor or unit, so those rows
                // are hidden and no address lookup runs.
                if (unit == "0-0") {
                    findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.GONE
                    hasFloors = false
                } else {
                    findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.VISIBLE
                    hasFloors = true
                    // For example "05-12" puts "05" in the floor text and "12" in the unit text. A
                    // value with no hyphen skips these lines, but the lookup below still runs.
                    if (unit.contains("-")) {
                        val addr = unit.split("-")
                        findViewById<TextView>(R.id.txt_floor).text = addr[0]
                        findViewById<TextView>(R.id.txt_unit).text = addr[1]
                    }
                    // The "load" mode makes GetAddressCallback preselect the stored floor and unit
                    // once the floors arrive.
                    getAddressApi("load", unit)
                }
            }
            // The profile_name and profile_member_type resources are format patterns that take the
            // name and the membership type.
            findViewById<TextView>(R.id.txt_edProfile_user_name).text = String.format(getString(R.string.profile_name), full_name)
            findViewById<TextView>(R.id.txt_edProfile_member_type).text = String.format(getString(R.string.profile_member_type), membershipType)
            findViewById<TextView>(R.id.txt_full_name).setText(full_name)
            findViewById<TextView>(R.id.txt_membership_type).setText(membershipType)
        }
        // Affiliates and tenants skip this request. A spinner that has no adapter returns a null
        // selected item, and null never equals a hint string in updateSaveButtonState.
        if (showDetailsFields == true) {
            getFieldOptionsAPI(nationality, marital_status, race)
        }

        // Tag 1 means the field starts masked. togglePasswordVisibility reads this tag and flips
        // it on every tap.
        findViewById<RelativeLayout>(R.id.rlt_membership_id_eye).tag = 1
        findViewById<RelativeLayout>(R.id.rlt_membership_id_eye).setOnClickListener(EditProfileClickListener2(0, this))

        findViewById<RelativeLayout>(R.id.rlt_show_hide_eye).tag = 1
        findViewById<RelativeLayout>(R.id.rlt_show_hide_eye).setOnClickListener(EditProfileClickListener2(1, this))

        findViewById<MaterialButton>(R.id.btn_get_address).setOnClickListener(EditProfileClickListener2(2, this))

        // Every required-field asterisk is shown, whichever layout was chosen above.
        findViewById<TextView>(R.id.txt_membership_id_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_nric_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_full_name_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_gender_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_nationality_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_race_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_marital_status_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_dob_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_mobile_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_email_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_username_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_membership_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_registration_type_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_expiry_date_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_postal_code_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_street_name_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_house_no_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_floor_asterisk).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_unit_asterisk).visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.rlt_edit_profile_back).setOnClickListener(EditProfileClickListener(0, this))
        findViewById<Button>(R.id.btn_edit_profile_save).setOnClickListener(EditProfileClickListener(1, this))

        findViewById<MaterialButton>(R.id.btn_email_verify).setOnClickListener(EditProfileClickListener(2, this))
        findViewById<MaterialButton>(R.id.btn_mobile_verify).setOnClickListener(EditProfileClickListener(3, this))

        findViewById<TextView>(R.id.txt_update_your_account).setOnClickListener(EditProfileClickListener(4, this))
        findViewById<RelativeLayout>(R.id.rlt_email_edit).setOnClickListener(EditProfileClickListener(5, this))
        findViewById<RelativeLayout>(R.id.rlt_mobile_edit).setOnClickListener(EditProfileClickListener(6, this))
    }

    /**
     * Sends a POST with form_id "profile" and a null token. Only a "success" result that has a
     * body reaches setFieldOptions, together with the values to preselect. Any other result leaves
     * the spinners as they were and shows nothing to the user.
     */
    private fun getFieldOptionsAPI(nationality: String, maritalStatus: String, race: String) {
        ApiClient(this@EditProfileActivity).post(
            null, "/common/get_field_options",
            true, hashMapOf("form_id" to "profile"),
            false
        ) { result, response, _ ->
            if (result == "success" && response != null) {
                try {
                    // JSONObject throws JSONException when the body is not a JSON object; that
                    // exception is only printed.
                    setFieldOptions(this@EditProfileActivity, JSONObject(response), nationality, maritalStatus, race)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the verification badges are refreshed each
        // time and not only on first launch.
        logScreenView(firebaseAnalytics, "my_account_edit_profile")
        val api = ApiClient(this@EditProfileActivity)
        api.get(
            SharedPrefManager.getInstance(this@EditProfileActivity).accessToken,
            "/profile/get", true,
            false
        ) { result, response, _ ->
            if (result == "success" && response != null) {
                try {
                    val json = JSONObject(response)
                    // onProfileLoaded runs only when "is_success" is true. A missing "data" object
                    // throws JSONException, which is caught and printed.
                    if (json.optBoolean("is_success")) onProfileLoaded(this@EditProfileActivity, json.getJSONObject("data"))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // This check runs at once and does not wait for the request above. When the "isShow"
        // preference is false or missing, any open email dialog is closed.
        if (!SharedPrefManager.getInstance(this@EditProfileActivity).profilePrefs.getBoolean("isShow", false)) {
            if (this::emailDialogView.isInitialized) {
                if (emailDialogView.isShowing) emailDialogView.dismiss()
            }
        }
    }

    /**
     * Clears any pending check and then schedules one profile check 10 seconds later on the main
     * thread. It does not repeat by itself: the next check is scheduled only if onProfileLoaded
     * calls this again.
     */
    fun startRefreshTimer() {
        stopRefreshTimer()
        refreshHandler = Handler(Looper.getMainLooper())
        refreshRunnable = object : Runnable {
            override fun run() {
                checkVerifiedStatus(this@EditProfileActivity)
            }
        }
        // 10000 ms is 10 seconds. Posting to the main looper lets checkVerifiedStatus and its
        // callback touch views directly.
        refreshHandler!!.postDelayed(refreshRunnable!!, 10000L)
    }

    /**
     * Removes only the pending callback. The handler and runnable stay assigned, so a later
     * startRefreshTimer clears them again before posting.
     */
    fun stopRefreshTimer() {
        if (refreshHandler != null && refreshRunnable != null) {
            refreshHandler!!.removeCallbacks(refreshRunnable!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending check so none fires after the activity is gone. onProfileLoaded also
        // checks isDestroyed before it schedules another.
        stopRefreshTimer()
    }

    /**
     * Resets the floor and unit data and installs placeholder adapters that hold only the hint
     * rows. It then posts the postal code currently in the EditText to the address endpoint. Pass
     * "load" with a stored value such as "05-12" to have the callback preselect it; any other type
     * leaves both spinners on their hints.
     */
    fun getAddressApi(type: String, floorUnitNo: String) {
        floorUnits.clear()

        floorOptions = arrayOf()
        unitOptions = arrayOf()
        // appendToArray's result is assigned back, so after these two lines floorOptions is [floor
        // hint] and unitOptions is [unit hint].
        floorOptions = appendToArray(floorOptions, getString(R.string.floor_field))
        unitOptions = appendToArray(unitOptions, getString(R.string.unit_field))

        // Floor Spinner
        val floorAdapter: ArrayAdapter<String> = object : ArrayAdapter<String>(this@EditProfileActivity, R.layout.drop_down_layout, R.id.txt_drop_down_item, floorOptions) {
            // The closed spinner is drawn with the drop-down row layout as well. Each redraw
            // recomputes the save button, so choosing a floor or unit updates it without a
            // separate listener.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getDropDownView(position, convertView, parent) as TextView
                // Row 0 is the hint and is drawn grey; real values use colorSecondary.
                if (position == 0) {
                    v.setTextColor(Color.rgb(127, 127, 127))
                } else {
                    v.setTextColor(ContextCompat.getColor(this@EditProfileActivity, R.color.colorSecondary))
                }
                updateSaveButtonState(this@EditProfileActivity)
                return v
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getDropDownView(position, convertView, parent) as TextView
                // The open list marks the current selection with a black background and white
                // text, except when the selection is the hint row.
                if (position == findViewById<Spinner>(R.id.spinner_floor).selectedItemPosition && position != 0) {
                    v.setBackgroundResource(R.color.black)
                    v.setTextColor(Color.WHITE)
                } else {
                    if (position == 0) {
                        // Clearing the background is needed because a recycled convertView may
                        // still carry the black selected background from an earlier row.
                        v.setBackgroundResource(0)
                        v.setTextColor(Color.rgb(127, 127, 127))
                    } else {
                        v.setBackgroundResource(0)
                        v.setTextColor(ContextCompat.getColor(this@EditProfileActivity, R.color.colorSecondary))
                    }
                }
                return v
            }
        }
        findViewById<Spinner>(R.id.spinner_floor).adapter = floorAdapter
        // This is a temporary listener. When a floor is picked, it rebuilds unitOptions as the
        // hint plus that floor's units from floorUnits and installs a fresh unit adapter.
        // GetAddressCallback replaces it once floors load.
        findViewById<Spinner>(R.id.spinner_floor).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                unitOptions = arrayOf()
                unitOptions = appendToArray(unitOptions, getString(R.string.unit_field))
                for (index in floorUnits.indices) {
                    // The match compares the floor's display text with floorNo, so floor numbers
                    // must be unique for each floor to get only its own units.
                    if (findViewById<Spinner>(R.id.spinner_floor).selectedItem.toString() == floorUnits[index].floorNo) {
                        for (j in floorUnits[index].unitArray.indices) {
                            unitOptions = appendToArray(unitOptions, floorUnits[index].unitArray[j])
                        }
                    }
                }
                refreshUnitSpinner(this@EditProfileActivity)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // Unit Spinner
        val unitAdapter: ArrayAdapter<String> = object : ArrayAdapter<String>(this@EditProfileActivity, R.layout.drop_down_layout, R.id.txt_drop_down_item, unitOptions) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    v.setTextColor(Color.rgb(127, 127, 127))
                } else {
                    v.setTextColor(ContextCompat.getColor(this@EditProfileActivity, R.color.colorSecondary))
                }
                updateSaveButtonState(this@EditProfileActivity)
                return v
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getDropDownView(position, convertView, parent) as TextView
                if (position == findViewById<Spinner>(R.id.spinner_unit).selectedItemPosition && position != 0) {
                    v.setBackgroundResource(R.color.black)
                    v.setTextColor(Color.WHITE)
                } else {
                    if (position == 0) {
                        v.setBackgroundResource(0)
                        v.setTextColor(Color.rgb(127, 127, 127))
                    } else {
                        v.setBackgroundResource(0)
                        v.setTextColor(ContextCompat.getColor(this@EditProfileActivity, R.color.colorSecondary))
                    }
                }
                return v
            }
        }
        findViewById<Spinner>(R.id.spinner_unit).adapter = unitAdapter

        val api = ApiClient(this@EditProfileActivity)
        val params = HashMap<String, String>()
        // The postal code is read when this runs, so callers must set the EditText first, as
        // onCreate does before it calls this function.
        params["postal_code"] = findViewById<EditText>(R.id.ed_postal_code).text.toString()
        api.post(
            null, "/common/get_address", true,
            params, false,
            completionHandler = GetAddressCallback(type, floorUnitNo)
        )
    }

    /**
     * Handles the address response. On success it overwrites the postal code, block and street
     * with the server's values and rebuilds the floor and unit spinners. Results other than
     * "success", or a null body, are dropped without any message.
     */
    inner class GetAddressCallback(private val type: String, private val floorUnitNo: String) : (String, String?, VolleyError?) -> Unit {
        override fun invoke(result: String, response: String?, error: VolleyError?) {
            if (result == "success" && response != null) {
                try {
                    val json = JSONObject(response)
                    val isSuccess = json.optBoolean("is_success")
                    // optString gives an empty string when the key is missing, so the alert below
                    // may have no text.
                    val errorMessage = json.optString("response_message")

                    if (isSuccess) {
                        // getJSONObject and getString throw when a key is missing, which leads to
                        // the generic error alert in the catch below.
                        val data = json.getJSONObject("data")

                        findViewById<EditText>(R.id.ed_postal_code).setText(data.getString("address_postal_code"))
                        findViewById<TextView>(R.id.txt_postal_code).text = data.getString("address_postal_code")
                        findViewById<EditText>(R.id.ed_house_no).setText(data.getString("address_block_no"))
                        findViewById<EditText>(R.id.ed_street_name).setText(data.getString("address_street_name"))

                        val floorArray = data.optJSONArray("floors")
                        // A missing or empty "floors" array hides the floor and unit rows and sets
                        // hasFloors to false, so the save button no longer waits on them.
                        if (floorArray != null && floorArray.length() > 0) {
                            hasFloors = true
                            findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.VISIBLE

                            // floorUnits is not cleared here. It depends on getAddressApi having
                            // cleared it just before the request went out.
                            floorOptions = arrayOf()
                            unitOptions = arrayOf()
                            floorOptions = appendToArray(floorOptions, getString(R.string.floor_field))
                            unitOptions = appendToArray(unitOptions, getString(R.string.unit_field))

                            // Populate floor and unit arrays
                            for (i in 0 until floorArray.length()) {
                                val floor = floorArray.optJSONObject(i)
                                // optString gives an empty string for a missing key. For
                                // {"floor_number":"05","units":[{"unit_number":"12"}]},
                                // floorOptions becomes [hint,"05"] and floorUnits gets
                                // ("05",["12"]).
                                val floorNo = floor.optString("floor_number")
                                floorOptions = appendToArray(floorOptions, floorNo)

                                val unitArray = floor.optJSONArray("units")
                                val unitNos = ArrayList<String>()
                                if (unitArray != null) {
                                    for (j in 0 until unitArray.length()) {
                                        val unitNo = unitArray.optJSONObject(j).optString("unit_number")
                                        unitNos.add(unitNo)
                                    }
                                }
                                floorUnits.add(FloorUnitData(floorNo, unitNos))
                            }

                            val savedFloorAdapter: ArrayAdapter<String> = FloorSpinnerAdapter(this, this@EditProfileActivity, R.layout.drop_down_layout, R.id.txt_drop_down_item, floorOptions)
                            findViewById<Spinner>(R.id.spinner_floor).adapter = savedFloorAdapter
                            // First "load" pass. The stored floor is selected if it appears in the
                            // list, and its units are appended to unitOptions, which then feeds
                            // the unit adapter below. A floor that is not listed gives getPosition
                            // -1 and adds no units.
                            if (type == "load" && floorUnitNo.contains("-")) {
                                var floor = floorUnitNo.split("-")[0]
                                if (savedFloorAdapter.getPosition(floor) != -1) {
                                    findViewById<Spinner>(R.id.spinner_floor).setSelection(savedFloorAdapter.getPosition(floor))
                                } else {
                                    floor = ""
                                }
                                if (floor != "") {
                                    for (index in floorUnits.indices) {
                                        if (floor == floorUnits[index].floorNo) {
                                            for (j in floorUnits[index].unitArray.indices) {
                                                unitOptions = appendToArray(unitOptions, floorUnits[index].unitArray[j])
                                            }
                                        }
                                    }
                                }
                            }

                            // The adapter is built from the unitOptions array as it stands now.
                            // For "05-12" that is [hint,"12"]; otherwise it is just [hint].
                            val savedUnitAdapter: ArrayAdapter<String> = UnitSpinnerAdapter(this, this@EditProfileActivity, R.layout.drop_down_layout, R.id.txt_drop_down_item, unitOptions)
                            findViewById<Spinner>(R.id.spinner_unit).adapter = savedUnitAdapter
                            // A mutable box that is handed to FloorSelectedListener, so the
                            // listener can see whether the stored unit was selected here.
                            val unitSelected = Ref.BooleanRef()
                            unitSelected.element = false
                            if (type == "load" && floorUnitNo.contains("-")) {
                                // A value like "05-12" splits into floor "05" and unit "12". Only
                                // the first two parts are used.
                                val addr = floorUnitNo.split("-")
                                var floor = addr[0]
                                val unit = addr[1]
                                // unitOptions is rebuilt from scratch with the same units as the
                                // first pass. The adapter above keeps its own array, so this only
                                // refreshes the field that later rebuilds use.
                                unitOptions = arrayOf()
                                unitOptions = appendToArray(unitOptions, getString(R.string.unit_field))
                                if (savedFloorAdapter.getPosition(floor) != -1) {
                                    findViewById<Spinner>(R.id.spinner_floor).setSelection(savedFloorAdapter.getPosition(floor))
                                } else {
                                    floor = ""
                                }
                                if (floor != "") {
                                    for (index in floorUnits.indices) {
                                        if (floor == floorUnits[index].floorNo) {
                                            for (j in floorUnits[index].unitArray.indices) {
                                                unitOptions = appendToArray(unitOptions, floorUnits[index].unitArray[j])
                                            }
                                        }
                                    }
                                }
                                // For "05-12" the unit "12" sits at position 1 after the hint, so
                                // it is selected and unitSelected becomes true. An unknown unit
                                // leaves the hint selected and unitSelected false.
                                if (savedUnitAdapter.getPosition(unit) != -1) {
                                    findViewById<Spinner>(R.id.spinner_unit).setSelection(savedUnitAdapter.getPosition(unit))
                                    unitSelected.element = true
                                }
                            }

                            // Replaces the temporary floor listener set in getAddressApi. It is
                            // installed after the stored floor and unit have been selected.
                            findViewById<Spinner>(R.id.spinner_floor).onItemSelectedListener = FloorSelectedListener(this@EditProfileActivity, unitSelected)
                        } else {
                            hasFloors = false
                            findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.GONE
                        }

                    } else {
                        // The server's response_message is shown with an empty title.
                        showDismissableAlert(this@EditProfileActivity, "", errorMessage)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Malformed JSON or a missing required key leads here, and the generic API
                    // error string is shown.
                    showDismissableAlert(this@EditProfileActivity, "", getString(R.string.general_api_error_message))
                }
            }
        }
    }

    /**
     * Property initializers run when the activity is constructed, before onCreate, so this watcher
     * already exists when onCreate registers it.
     */
    private val addressWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            updateSaveButtonState(this@EditProfileActivity)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0

        // Enables the save button only when all required fields are filled
        @JvmStatic
        fun updateSaveButtonState(activity: EditProfileActivity) {
            var enableSave = true

            // The comparison uses equals, so a null selection (a spinner without an adapter) does
            // not match and does not block saving.
            if (activity.findViewById<Spinner>(R.id.spinner_nationality).selectedItem == "Nationality") {
                enableSave = false
            }

            if (activity.findViewById<Spinner>(R.id.spinner_marital_status).selectedItem == "Marital Status") {
                enableSave = false
            }

            if (activity.findViewById<Spinner>(R.id.spinner_race).selectedItem == "Race") {
                enableSave = false
            }

            if (activity.hasFloors && activity.findViewById<Spinner>(R.id.spinner_floor).selectedItem == activity.getString(R.string.floor_field)) {
                enableSave = false
            }

            if (activity.hasFloors && activity.findViewById<Spinner>(R.id.spinner_unit).selectedItem == activity.getString(R.string.unit_field)) {
                enableSave = false
            }

            // Only an empty field counts as missing; text made of spaces counts as filled.
            if (activity.findViewById<EditText>(R.id.ed_postal_code).text.length == 0 || activity.findViewById<EditText>(R.id.ed_house_no).text.length == 0 || activity.findViewById<EditText>(R.id.ed_street_name).text.length == 0) {
                enableSave = false
            }

            // Enable/disable button
            activity.findViewById<Button>(R.id.btn_edit_profile_save).isEnabled = enableSave
        }

        @JvmStatic
        fun checkVerifiedStatus(activity: EditProfileActivity) {
            ApiClient(activity).get(
                SharedPrefManager.getInstance(activity).accessToken,
                "/profile/get", false,
                false
            ) { result, response, _ ->
                if (result == "success" && response != null) {
                    try {
                        val json = JSONObject(response)
                        if (json.optBoolean("is_success")) {
                            onProfileLoaded(activity, json.getJSONObject("data"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        @JvmStatic
        fun showEmailDialog(activity: EditProfileActivity) {
            // Create custom dialog object
            activity.emailDialogView = Dialog(activity)

            activity.emailDialogView.apply {
                // The window may be null, so the safe calls skip styling instead of throwing.
                window?.attributes?.windowAnimations = R.style.DialogAnimation

                // Remove default white background
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                setCancelable(true)

                setContentView(R.layout.dialog_email_phone_verification)
                // With a 1080 x 2400 px display the dialog is 1026 px wide (1080 x 0.95) and 2160
                // px tall (2400 x 0.90). The layout is set after setContentView.
                val width = (activity.resources.displayMetrics.widthPixels * 0.95).toInt()
                val height = (activity.resources.displayMetrics.heightPixels * 0.90).toInt()
                window?.setLayout(width, height)
                val textFieldValue = findViewById<EditText>(R.id.ed_field)
                val textError = findViewById<TextView>(R.id.txt_error_field)
                val imgStatus = findViewById<ImageView>(R.id.img_field_status)
                val btnSubmit = findViewById<Button>(R.id.btn_dialog_verification_submit)
                val btnCancel = findViewById<Button>(R.id.btn_dialog_verification_cancel)

                textFieldValue.filters = arrayOf(BlockCharsInputFilter(" "))
                textFieldValue.addTextChangedListener(
                    EmailValidationWatcher(
                        activity,
                        textFieldValue,
                        textError,
                        imgStatus,
                        btnSubmit
                    )
                )

                btnSubmit.setOnClickListener(EmailVerifyClickListener(activity, textFieldValue))

                btnCancel.setOnClickListener(EditProfileDialogClickListener(activity))
                show()

                // The screen view is logged only after show(), so it is recorded only when the
                // dialog actually appears.
                logScreenView(activity.firebaseAnalytics, "my_account_change_email_address")
            }
        }

        @JvmStatic
        fun getEmailDialogView(activity: EditProfileActivity): Dialog {
            return activity.emailDialogView
        }

        @JvmStatic
        fun setFieldOptions(activity: EditProfileActivity, json: JSONObject, nationality: String, marital_status: String, race: String) {
            val data = json.optJSONArray("data")

            val nationalityList = ArrayList<DropDownData>()
            val maritalStatusList = ArrayList<DropDownData>()
            val raceList = ArrayList<DropDownData>()
            if (data != null) {
                for (i in 0 until data.length()) {
                    val item = data.optJSONObject(i)
                    val field = item.optString("field")
                    val value = item.optString("value")
                    // optInt gives 0 when "sequence" is missing, and that 0 then takes part in
                    // sorting.
                    val sequence = item.optInt("sequence")
                    field?.let {
                        when (it) {
                            "nationality" -> nationalityList.add(DropDownData(field, value, sequence))
                            "marital_status" -> maritalStatusList.add(DropDownData(field, value, sequence))
                            "race" -> raceList.add(DropDownData(field, value, sequence))
                            else -> false
                        }
                    }
                }
            }
            // Start each list with its hint, then add the sorted values
            val sortedNationalityList = nationalityList.sortedWith(DropDownSequenceComparator(0))
            val sortedMaritalStatusList = maritalStatusList.sortedWith(DropDownSequenceComparator(1))
            val sortedRaceList = raceList.sortedWith(DropDownSequenceComparator(2))

            // Each value array is held in a Ref box. The spinner adapters receive both the box and
            // its current array.
            val nationalityValues = Ref.ObjectRef<Array<String>>()
            nationalityValues.element = emptyArray()
            // These hint strings must match the literals that updateSaveButtonState compares
            // against. For example, one race item "X" gives ["Race","X"].
            nationalityValues.element = appendToArray(nationalityValues.element, "Nationality")

            val maritalStatusValues = Ref.ObjectRef<Array<String>>()
            maritalStatusValues.element = emptyArray()
            maritalStatusValues.element = appendToArray(maritalStatusValues.element, "Marital Status")

            val raceValues = Ref.ObjectRef<Array<String>>()
            raceValues.element = emptyArray()
            raceValues.element = appendToArray(raceValues.element, "Race")

            for (i in 0 until sortedNationalityList.size) {
                nationalityValues.element = appendToArray(nationalityValues.element, sortedNationalityList[i].value)
            }

            for (i in 0 until sortedMaritalStatusList.size) {
                maritalStatusValues.element = appendToArray(maritalStatusValues.element, sortedMaritalStatusList[i].value)
            }

            for (i in 0 until sortedRaceList.size) {
                raceValues.element = appendToArray(raceValues.element, sortedRaceList[i].value)
            }

            val nationalityAdapter: ArrayAdapter<String> = NationalitySpinnerAdapter(activity, nationalityValues, activity, R.layout.drop_down_layout, R.id.txt_drop_down_item, nationalityValues.element)
            activity.findViewById<Spinner>(R.id.spinner_nationality).adapter = nationalityAdapter

            val maritalStatusAdapter: ArrayAdapter<String> = MaritalStatusSpinnerAdapter(activity, maritalStatusValues, activity, R.layout.drop_down_layout, R.id.txt_drop_down_item, maritalStatusValues.element)
            activity.findViewById<Spinner>(R.id.spinner_marital_status).adapter = maritalStatusAdapter

            val raceAdapter: ArrayAdapter<String> = RaceSpinnerAdapter(activity, raceValues, activity, R.layout.drop_down_layout, R.id.txt_drop_down_item, raceValues.element)
            activity.findViewById<Spinner>(R.id.spinner_race).adapter = raceAdapter

            // A value is preselected only if it is non-empty, not the text "null", and found with
            // an exact, case-sensitive match. Otherwise the hint stays selected and the save
            // button stays disabled.
            if (nationality != "" && nationality != "null" && nationalityAdapter.getPosition(nationality) != -1) {
                activity.findViewById<Spinner>(R.id.spinner_nationality).setSelection(nationalityAdapter.getPosition(nationality))
            }
            if (marital_status != "" && marital_status != "null" && maritalStatusAdapter.getPosition(marital_status) != -1) {
                activity.findViewById<Spinner>(R.id.spinner_marital_status).setSelection(maritalStatusAdapter.getPosition(marital_status))
            }
            if (race != "" && race != "null" && raceAdapter.getPosition(race) != -1) {
                activity.findViewById<Spinner>(R.id.spinner_race).setSelection(raceAdapter.getPosition(race))
            }
        }

        @JvmStatic
        fun onProfileLoaded(activity: EditProfileActivity, json: JSONObject) {
            SharedPrefManager.getInstance(activity).clearProfile()

            // getJSONObject throws when "profile" is missing; both callers catch the JSONException
            // and print it.
            val profile = json.getJSONObject("profile")
            val userTypeDesc = json.optString("user_type_desc")

            //Get User Details
            val userEmail = profile.optString("email")
            val userHandphone = profile.optString("handphone")
            val userEmailVerified = profile.optBoolean("email_verified")
            val userMobileVerified = profile.optBoolean("mobile_verified")

            //Display mobile and email for verification
            activity.findViewById<EditText>(R.id.ed_mobile_no).setText(userHandphone)
            // The handphone goes into both the EditText and the TextView, because the layout
            // chosen in onCreate shows only one of them.
            activity.findViewById<TextView>(R.id.txt_mobile_no).text = userHandphone
            activity.findViewById<TextView>(R.id.txt_email).text = userEmail

            // Only affiliate status is used here, so a non-affiliate tenant gets true. Tenants are
            // handled by their own branch below.
            activity.showDetailsFields = !userTypeDesc.equals("Affiliate", ignoreCase = true)

            var tenantOrMember = false
            val memberInfo = profile.optJSONArray("membership_info")
            if (memberInfo != null) {
                for (i in 0 until memberInfo.length()) {
                    val memberItem = memberInfo.optJSONObject(i)
                    val type = memberItem.optString("type", "")

                    if (type == "Tenant Membership") tenantOrMember = true
                }
            }

            // Non-tenants get one of three mobile states. Verified shows the status row in green.
            // Unverified with details hidden shows the row in grey and no button. Unverified with
            // details shown shows the verify button instead of the row.
            if (tenantOrMember == false) {
                // Check Mobile verification
                val mobileStatusColor: Int
                if (userMobileVerified) {
                    activity.findViewById<LinearLayout>(R.id.rlt_mobile_verify_parent).visibility = View.VISIBLE
                    activity.findViewById<MaterialButton>(R.id.btn_mobile_verify).visibility = View.GONE
                    mobileStatusColor = ContextCompat.getColor(activity, R.color.colorGreen)
                } else if (!activity.showDetailsFields) {
                    activity.findViewById<LinearLayout>(R.id.rlt_mobile_verify_parent).visibility = View.VISIBLE
                    activity.findViewById<MaterialButton>(R.id.btn_mobile_verify).visibility = View.GONE
                    mobileStatusColor = ContextCompat.getColor(activity, R.color.colorLightGrey)
                } else {
                    activity.findViewById<LinearLayout>(R.id.rlt_mobile_verify_parent).visibility = View.GONE
                    activity.findViewById<MaterialButton>(R.id.btn_mobile_verify).visibility = View.VISIBLE
                    mobileStatusColor = ContextCompat.getColor(activity, R.color.colorGreen)
                }
                // SRC_IN tints the icon with the chosen colour and keeps the icon's shape.
                activity.findViewById<ImageView>(R.id.img_mobile_verify).setColorFilter(mobileStatusColor, PorterDuff.Mode.SRC_IN)

                // Check Email verification
                if (userEmailVerified) {
                    activity.findViewById<LinearLayout>(R.id.rlt_email_verify_parent).visibility = View.VISIBLE
                    activity.findViewById<MaterialButton>(R.id.btn_email_verify).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.ln_email).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.img_email_verify).setColorFilter(activity.getColor(R.color.colorGreen), PorterDuff.Mode.SRC_IN)
                    if (activity::emailDialogView.isInitialized && activity.emailDialogView.isShowing) {
                        activity.emailDialogView.dismiss()
                    }
                    activity.stopRefreshTimer()
                } else if (activity.showDetailsFields) {
                    activity.findViewById<LinearLayout>(R.id.rlt_email_verify_parent).visibility = View.GONE
                    activity.findViewById<MaterialButton>(R.id.btn_email_verify).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.ln_email).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.img_email_verify).setColorFilter(activity.getColor(R.color.colorGreen), PorterDuff.Mode.SRC_IN)
                } else {
                    activity.findViewById<LinearLayout>(R.id.rlt_email_verify_parent).visibility = View.VISIBLE
                    activity.findViewById<MaterialButton>(R.id.btn_email_verify).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.ln_email).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.img_email_verify).setColorFilter(activity.getColor(R.color.colorLightGrey), PorterDuff.Mode.SRC_IN)
                    // The isDestroyed check stops a late network response from starting a timer on
                    // an activity that has already been destroyed.
                    if (!activity.isDestroyed) activity.startRefreshTimer()
                }
            } else {
                // Hide verification fields for tenant
                activity.findViewById<LinearLayout>(R.id.rlt_mobile_verify_parent).visibility = View.GONE
                activity.findViewById<MaterialButton>(R.id.btn_mobile_verify).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.rlt_email_verify_parent).visibility = View.GONE
                activity.findViewById<MaterialButton>(R.id.btn_email_verify).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ln_email).visibility = View.GONE
            }
            SharedPrefManager.getInstance(activity).saveProfileList(buildProfileListJson(json))
        }

        @JvmStatic
        fun postRequestEmailOTP(activity: EditProfileActivity, email: String) {
            val api = ApiClient(activity)
            val token = SharedPrefManager.getInstance(activity).accessToken
            val params = HashMap<String, String>()
            params["email"] = email
            params["request_type_id"] = "14"
            api.post(
                token,
                "/otp/request_email", true,
                params, false
            ) { result, response, _ ->
                if (result == "success" && response != null) {
                    try {
                        val json = JSONObject(response)
                        if (!json.optBoolean("is_success")) {
                            showDismissableAlert(activity, "", json.optString("response_message"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        @JvmStatic
        fun refreshUnitSpinner(activity: EditProfileActivity) {
            val unitAdapter: ArrayAdapter<String> = UnitListAdapter(activity, activity, R.layout.drop_down_layout, R.id.txt_drop_down_item, activity.unitOptions)
            activity.findViewById<Spinner>(R.id.spinner_unit).adapter = unitAdapter
        }

        @JvmStatic
        fun togglePasswordVisibility(activity: EditProfileActivity, imgView: View, edText: EditText, imgIndicator: ImageView) {
            var state = imgView.tag
            if (state == 1) {
                state = 0

                imgIndicator.setImageResource(R.drawable.ic_eye_visible)
                edText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                state = 1

                imgIndicator.setImageResource(R.drawable.ic_eye_hidden)
                edText.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            imgView.tag = state
        }
    }

}
