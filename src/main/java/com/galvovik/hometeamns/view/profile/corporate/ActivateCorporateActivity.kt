/*
 * Displays the four values passed in the starting intent and gives ActivateCorporateClickListener
 * the confirm button as kind 0 and the back bar as kind 1. ActivateCorporateCallback reads the
 * activation reply. Unparsable JSON shows the general error. is_success true starts
 * UpgradeCorporateSuccessActivity on a cleared task. Any other reply shows the server's message
 * and leaves this screen open for another try.
 */
package com.galvovik.hometeamns.view.profile.corporate

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.MainActivity
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject
import unnamed.ActivateCorporateClickListener

/**
 * Activation of the corporate membership that the member's organisation (htd) holds, from My
 * account for a member who can activate. Shows the extras nric, full_name, birth_year and htd;
 * Activate posts /profile/activate_corporate_member.
 */
class ActivateCorporateActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate_corporate)

        // A missing extra gives null, which leaves the TextView blank rather than failing.
        findViewById<TextView>(R.id.txt_activate_corporate_name).text = intent.getStringExtra("full_name")
        findViewById<TextView>(R.id.txt_activate_corporate_nric).text = intent.getStringExtra("nric")
        findViewById<TextView>(R.id.txt_activate_corporate_birth_year).text = intent.getStringExtra("birth_year")
        findViewById<TextView>(R.id.txt_activate_corporate_htd).text = intent.getStringExtra("htd")
        // The listener picks its action by the integer, so the two buttons share one listener
        // class.
        findViewById<Button>(R.id.btn_activate_corporate_confirm).setOnClickListener(ActivateCorporateClickListener(0, this))
        findViewById<RelativeLayout>(R.id.rlt_activate_corporate_back).setOnClickListener(ActivateCorporateClickListener(1, this))
    }

    companion object {
        const val DEFAULT_ZERO = 0
    }
}

/** The activation's answer: the success page, which leads home, or the server's message. */
class ActivateCorporateCallback(private val activity: ActivateCorporateActivity) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        // A failed request or empty body ends here without any message from this callback.
        if (result != "success" || response == null) return
        val json = try {
            JSONObject(response)
        } catch (e: JSONException) {
            showDismissableAlert(activity, "", activity.getString(R.string.general_api_error_message))
            return
        }
        if (json.optBoolean("is_success")) {
            val intent = Intent(activity, UpgradeCorporateSuccessActivity::class.java)
            // CLEAR_TASK with NEW_TASK removes this form and everything under it, so Back cannot
            // return to an activation already done.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
        } else {
            showDismissableAlert(activity, "", json.optString("response_message"))
        }
    }
}
