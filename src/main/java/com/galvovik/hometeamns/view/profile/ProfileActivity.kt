/*
 * Builds the My account screen. onCreate wires each menu row to a ProfileMenuClickListener. Each
 * onResume logs the screen view and fetches /profile/get again, so the name and memberships
 * refresh whenever a screen opened from here returns. The parsed profile goes into public fields
 * that the menu listeners and dialogs read, and it is also saved through SharedPrefManager.
 * loadFieldOptions builds the rows of the settings and other-particulars dialogs from the server's
 * field definitions.
 */
package com.galvovik.hometeamns.view.profile

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.ui.adapters.DynamicFieldAdapter
import app.util.logScreenView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.DropDownData
import com.galvovik.hometeamns.models.DynamicFieldData
import com.galvovik.hometeamns.models.ItemType
import com.galvovik.hometeamns.utility.buildProfileListJson
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.HomeActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.json.JSONException
import org.json.JSONObject
import unnamed.ProfileMenuClickListener

/**
 * "My account" screen opened from the home drawer and returned to from the family-membership flow.
 * Each row opens one of the account screens or dialogs through ProfileMenuClickListener (its kind
 * picks the action); the member's details come from /profile/get.
 */
class ProfileActivity : MainActivity() {

    /**
     * Assigned in onCreate; since it is lateinit, reading it earlier throws instead of returning
     * null.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Empty until the first successful /profile/get reply; this and the fields below are
     * overwritten on every successful reload and kept on a failed one.
     */
    @JvmField
    var crmMemberId = ""
    @JvmField
    var nric = ""
    @JvmField
    var fullName = ""
    @JvmField
    var dateOfBirth = ""
    @JvmField
    var htdValue = ""
    /**
     * False both before the first reply and when the reply has no can_activate_corporate.
     */
    @JvmField
    var canActivateCorporate = false
    /**
     * Set from data.user_type_desc rather than the profile object; any value other than Tenant in
     * some letter case, a missing one included, gives false.
     */
    @JvmField
    var isTenant = false
    /**
     * The same list instance is kept for the activity's life; loadFieldOptions clears and refills
     * it in place, so anything holding the reference sees the latest rows.
     */
    @JvmField
    val otherParticularsList = ArrayList<DynamicFieldData>()

    companion object {
        @JvmField
        val unusedZero = 0

        // Lets callbacks that hold only the activity reach its analytics instance; it throws if
        // called before onCreate has run.
        @JvmStatic
        fun getFirebaseAnalytics(activity: ProfileActivity): FirebaseAnalytics = activity.firebaseAnalytics

        // Position matters: an id's index is the kind its listener receives, so inserting or
        // reordering ids changes which action a row runs; R.id.txt_profile_edit at index 3 is kind
        // 3.
        private val MENU_ROWS = intArrayOf(
            R.id.txt_profile_change_password, R.id.txt_profile_digital_card, R.id.txt_profile_settings,
            R.id.txt_profile_edit, R.id.rlt_profile_back, R.id.txt_profile_corporate, R.id.img_profile_qr,
            R.id.txt_profile_other_particulars, R.id.txt_profile_default_clubhouse,
            R.id.txt_profile_family_membership, R.id.txt_profile_e_wallet, R.id.txt_profile_transaction_history
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        // Set before the listeners are attached, so no click can reach an uninitialized
        // firebaseAnalytics.
        firebaseAnalytics = Firebase.analytics
        // The row at index k of MENU_ROWS is menu kind k.
        MENU_ROWS.forEachIndexed { kind, id ->
            findViewById<View>(id).setOnClickListener(ProfileMenuClickListener(kind, this))
        }
    }

    override fun onResume() {
        super.onResume()
        logScreenView(firebaseAnalytics, "my_account")
        // Reloading here rather than once in onCreate lets changes made on the account screens
        // show up on return.
        loadProfile()
    }

    private fun loadProfile() {
        // A failed request or empty body leaves the previous field values and texts as they were.
        ApiClient(this).get(SharedPrefManager.getInstance(this).accessToken, "/profile/get", true) { result, response, _ ->
            if (result != "success" || response == null) return@get
            try {
                val json = JSONObject(response)
                if (!json.optBoolean("is_success")) {
                    showDismissableAlert(this, "", json.optString("response_message"))
                    return@get
                }
                val data = json.getJSONObject("data")
                // Stored as the home screen does, so the account screens opened next show it.
                SharedPrefManager.getInstance(this).saveProfileList(buildProfileListJson(data))
                // getJSONObject throws when profile is missing; that lands in the catch with the
                // general error, after the profile list above has already been saved.
                val profile = data.getJSONObject("profile")
                crmMemberId = profile.optString("crm_member_id")
                nric = profile.optString("nric")
                fullName = profile.optString("full_name")
                dateOfBirth = profile.optString("date_of_birth")
                htdValue = profile.optString("htd")
                canActivateCorporate = profile.optBoolean("can_activate_corporate")
                isTenant = data.optString("user_type_desc").equals("Tenant", ignoreCase = true)
                findViewById<TextView>(R.id.txt_profile_name).text = fullName
                val memberships = profile.optJSONArray("membership_info")
                val lines = ArrayList<String>()
                // A missing membership_info counts as zero entries and leaves the text empty; an
                // entry with type Annual gives the line "Annual, expires " followed by its
                // expired_date.
                for (i in 0 until (memberships?.length() ?: 0)) {
                    val m = memberships!!.getJSONObject(i)
                    lines.add(m.optString("type") + ", expires " + m.optString("expired_date"))
                }
                findViewById<TextView>(R.id.txt_profile_membership).text = lines.joinToString("\n")
            } catch (e: JSONException) {
                e.printStackTrace()
                showDismissableAlert(this, "", getString(R.string.general_api_error_message))
            }
        }
    }

    /**
     * Fills a settings ("settings") or other-particulars ("other") dialog with its rows from
     * /common/get_field_options and shows it. Other particulars are kept in otherParticularsList
     * for ProfileSaveClickListener; a switched setting is saved at once.
     */
    fun loadFieldOptions(recyclerView: RecyclerView, dialog: Dialog, formId: String) {
        // Read once, and the settings change handler below reuses the same token.
        val token = SharedPrefManager.getInstance(this).accessToken
        ApiClient(this).post(token, "/common/get_field_options", true, hashMapOf("form_id" to formId)) { result, response, _ ->
            if (result != "success" || response == null) return@post
            try {
                val json = JSONObject(response)
                if (!json.optBoolean("is_success")) {
                    showDismissableAlert(this, "", json.optString("response_message"))
                    return@post
                }
                val rows = json.getJSONArray("data")
                // The other form reuses the activity's list so the later save sees these rows; any
                // other form gets a fresh list. Clearing first keeps a reopened dialog from
                // doubling its rows.
                val fields = if (formId == "other") otherParticularsList else ArrayList()
                fields.clear()
                for (i in 0 until rows.length()) {
                    val row = rows.getJSONObject(i)
                    // An unknown or missing type falls back to a text field, while the raw type
                    // string is still stored on the row.
                    val type = when (row.optString("type")) {
                        "section" -> ItemType.SECTION_HEADER
                        "boolean" -> ItemType.BOOLEAN_TYPE
                        "dropdown" -> ItemType.DROPDOWN_TYPE
                        else -> ItemType.TEXT_TYPE
                    }
                    val options = row.optJSONArray("options")
                    // Each option becomes a DropDownData with the row's field name, the option
                    // text and its index; a row without options gets an empty list.
                    val dropDown = (0 until (options?.length() ?: 0)).map {
                        DropDownData(row.optString("field"), options!!.getString(it), it)
                    }
                    fields.add(DynamicFieldData(row.optString("field"), row.optString("label"),
                        row.optString("hint"), row.optString("type"), row.optString("value"), type, dropDown))
                }
                // The third argument is true only for a tenant's other-particulars form.
                val adapter = DynamicFieldAdapter(fields, this, formId == "other" && isTenant)
                // Only settings are saved per change, one request per field with its reply not
                // handled; other particulars are not saved from here.
                if (formId == "settings") {
                    adapter.fieldChangeListener = { field ->
                        ApiClient(this).post(token, "/profile/save_other_particulars", false,
                            hashMapOf(field.field_name to field.field_value))
                    }
                }
                recyclerView.layoutManager = LinearLayoutManager(this)
                recyclerView.adapter = adapter
                dialog.show()
            } catch (e: JSONException) {
                e.printStackTrace()
                showDismissableAlert(this, "", getString(R.string.general_api_error_message))
            }
        }
    }

    /**
     * The family flow restarts this screen on a cleared task, so back goes to the home screen
     * instead of closing the app.
     */
    override fun onBackPressed() {
        // CLEAR_TOP with NEW_TASK brings up HomeActivity with any screens above an existing
        // instance cleared, and finish removes this screen in either case.
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }
}
