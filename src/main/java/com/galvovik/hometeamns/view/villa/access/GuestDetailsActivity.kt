/*
 * Lets a user add or edit one guest's name, e-mail with confirmation, mobile number and date of
 * birth in CustomTextField inputs. onCreate reads the action, booking id, guest access token,
 * module, guest list (as a JSON string) and list index from the launching intent. In edit mode it
 * pre-fills the fields from the guest at that index. Every field change calls
 * updateSaveButtonState, which enables Save only when all five fields are valid.
 * SaveShareAccessList1 handles the save reply: it leaves the screen on success, shows an alert on
 * a failure message or bad JSON, and sends an expired guest session back to the guest home screen.
 */
package com.galvovik.hometeamns.view.villa.access

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.MainActivity
import com.android.volley.AuthFailureError
import com.android.volley.VolleyError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.CustomTextField
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.GuestHomeActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.GuestDetailsClickListener

class GuestDetailsActivity : MainActivity() {

    /**
     * Only "edit" switches the title and turns on pre-filling, so any other value, including a
     * missing extra, means adding.
     */
    @JvmField
    var action = "add"

    @JvmField
    var guestArray = JSONArray()
    /**
     * Position in guestArray of the guest being edited; -1 means none was passed.
     */
    @JvmField
    var index = -1
    @JvmField
    var bookingId = ""
    @JvmField
    var guestAccessToken = ""
    /**
     * Compared with "guest" in SaveShareAccessList1 to decide how an auth failure is handled.
     */
    @JvmField
    var module = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_details)
        // Casting to String? and then calling toString() turns a missing extra into the text
        // "null", not null, so these fields are never null; a missing action reads "null" and the
        // screen acts as add.
        action = (intent.getStringExtra("action") as String?).toString()
        bookingId = (intent.getStringExtra("booking_id") as String?).toString()
        guestAccessToken = (intent.getStringExtra("guest_access_token") as String?).toString()
        module = (intent.getStringExtra("module") as String?).toString()
        val rlt_back_parent = findViewById<RelativeLayout>(R.id.rlt_back_parent)
        // The back area, Save and Cancel each get a GuestDetailsClickListener built with a
        // different number and this activity; what each control does lives in that listener.
        rlt_back_parent.setOnClickListener(GuestDetailsClickListener(0, this))

        val btn_guest_details_save = findViewById<Button>(R.id.btn_guest_details_save)
        btn_guest_details_save.setOnClickListener(GuestDetailsClickListener(1, this))

        val btn_guest_details_cancel = findViewById<Button>(R.id.btn_guest_details_cancel)
        btn_guest_details_cancel.setOnClickListener(GuestDetailsClickListener(2, this))

        val edFullName = findViewById<CustomTextField>(R.id.ed_guest_details_full_name)
        val edEmail = findViewById<CustomTextField>(R.id.ed_guest_details_email)
        val edMobile = findViewById<CustomTextField>(R.id.ed_guest_details_mobile_no)
        val edDob = findViewById<CustomTextField>(R.id.ed_guest_details_dob)
        edFullName.setListener {
            updateSaveButtonState(this@GuestDetailsActivity)
        }
        edEmail.setListener {
            updateSaveButtonState(this@GuestDetailsActivity)

        }
        edMobile.setListener {
            updateSaveButtonState(this@GuestDetailsActivity)

        }
        val edConfirmEmail = findViewById<CustomTextField>(R.id.ed_guest_details_confirm_email)
        edConfirmEmail.setListener {

            // The confirmation must match the e-mail field once something is typed
            if ((findViewById<CustomTextField>(R.id.ed_guest_details_confirm_email).edText?.text.toString().length ?: 0) > 0) {
                if (findViewById<CustomTextField>(R.id.ed_guest_details_email).edText?.text.toString() != findViewById<CustomTextField>(R.id.ed_guest_details_confirm_email).edText?.text.toString()
                ) {
                    findViewById<CustomTextField>(R.id.ed_guest_details_confirm_email).showError(
                        getString(R.string.error_message_missMatch_email)
                    )
                } else {
                    findViewById<CustomTextField>(R.id.ed_guest_details_confirm_email).showValid()
                }
            } else {
                findViewById<CustomTextField>(R.id.ed_guest_details_confirm_email).hideSecondaryError()
            }
            updateSaveButtonState(this@GuestDetailsActivity)
        }
        edDob.setListener {
            updateSaveButtonState(this@GuestDetailsActivity)

        }

        try {
            // A missing extra becomes the text "null", which is not a JSON array, so the
            // JSONException is caught and guestArray keeps its empty default; in edit mode the
            // fields then stay blank.
            guestArray = JSONArray((intent.getStringExtra("guest_array") as String?).toString())
        } catch (t: JSONException) {
            t.printStackTrace()
        }
        index = intent.getIntExtra("index", -1)

        // Walks the whole list but fills the fields only from the entry at index. For example,
        // index 1 in a three-guest list fills from the second guest, and an index past the end
        // fills nothing. The confirm field gets the same e-mail, so both e-mail fields start
        // equal.
        if (action == "edit" && index != -1) {
            for (i in 0 until guestArray.length()) {
                val guestJSONObject = guestArray.optJSONObject(i)
                val inputFullName = guestJSONObject.optString("name")
                val inputEmail = guestJSONObject.optString("email")
                val inputMobile = guestJSONObject.optString("mobile")
                // The date-of-birth key is read as "Dob" with a capital D, unlike the other keys.
                val inputDOB = guestJSONObject.optString("Dob")
                if (i == index) {
                    findViewById<CustomTextField>(R.id.ed_guest_details_full_name).edText?.setText(
                        inputFullName
                    )
                    findViewById<CustomTextField>(R.id.ed_guest_details_email).edText?.setText(
                        inputEmail
                    )
                    findViewById<CustomTextField>(R.id.ed_guest_details_confirm_email).edText?.setText(
                        inputEmail
                    )
                    findViewById<CustomTextField>(R.id.ed_guest_details_mobile_no).edText?.setText(
                        inputMobile
                    )
                    findViewById<CustomTextField>(R.id.ed_guest_details_dob).edText?.setText(inputDOB)
                }
            }

        }
        if (action == "edit") {
            findViewById<TextView>(R.id.txt_guest_detail_content).setText(getString(R.string.edit_guest_detail))
        } else {
            findViewById<TextView>(R.id.txt_guest_detail_content).setText(getString(R.string.add_guest_detail))
        }

    }

    companion object {
        const val INITIAL_INDEX=0

        /**
         * Takes the activity as a parameter because it lives in the companion object. It enables
         * Save only when full name, e-mail, confirm e-mail, mobile and date of birth all report
         * valid, and disables it otherwise.
         */
        fun updateSaveButtonState(activity: GuestDetailsActivity) {
            if (activity.findViewById<CustomTextField>(R.id.ed_guest_details_full_name).valid && activity.findViewById<CustomTextField>(
                    R.id.ed_guest_details_email
                ).valid
                && activity.findViewById<CustomTextField>(R.id.ed_guest_details_confirm_email).valid && activity.findViewById<CustomTextField>(
                    R.id.ed_guest_details_mobile_no
                ).valid
                && activity.findViewById<CustomTextField>(R.id.ed_guest_details_dob).valid
            ) {
                activity.findViewById<Button>(R.id.btn_guest_details_save)?.isEnabled = true
            } else {
                activity.findViewById<Button>(R.id.btn_guest_details_save)?.isEnabled = false
            }
        }
    }


    class SaveShareAccessList1(private val activity: GuestDetailsActivity) :
        Function3<String, String?, VolleyError?, Unit> {
        override fun invoke(result: String, response: String?, error: VolleyError?) {
            when (result) {
                "success" -> {
                    // A null body on success does nothing. In the JSON, is_success true leaves the
                    // screen through the back dispatcher, false shows response_message in an alert
                    // and keeps the form open, and unparseable JSON shows the general API error
                    // alert.
                    if (response != null) {
                        try {
                            val jsonobject = JSONObject(response)
                            val isSuccess = jsonobject.optBoolean("is_success")
                            val responseMessage = jsonobject.optString("response_message")
                            if (isSuccess) {
                                activity.onBackPressedDispatcher.onBackPressed()
                            } else {
                                showDismissableAlert(activity, "",responseMessage)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            val message = activity.getString(R.string.general_api_error_message)
                            showDismissableAlert(activity,"", message)
                        }
                    }
                }
                "error" -> {

                    // An expired guest session sends the user back to the guest home screen
                    if(activity.module=="guest" && error is AuthFailureError) {
                        GlobalApp.saveLoginState("", "", "")
                        GlobalApp.requestInProgress = false
                        val iHome = Intent(activity, GuestHomeActivity::class.java)
                        iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                or Intent.FLAG_ACTIVITY_NEW_TASK
                                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        activity.startActivity(iHome)
                    }

                }
            }



        }
    }
}
