package com.galvovik.hometeamns.view.profile

import android.app.Dialog
import androidx.recyclerview.widget.RecyclerView
import app.util.logScreenView
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the reply of /profile/save_other_particulars: on success the other-particulars dialog
 * closes (its list detached) with a toast, otherwise the server's message shows and the dialog
 * stays open for another try.
 */
class SaveOtherParticularsCallback(
    private val activity: ProfileActivity,
    private val recyclerView: RecyclerView,
    private val dialog: Dialog
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        if (result != "success" || response == null) return
        try {
            val json = JSONObject(response)
            if (json.optBoolean("is_success")) {
                recyclerView.adapter = null
                dialog.dismiss()
                showShortToast(activity, "Saved")
                logScreenView(ProfileActivity.getFirebaseAnalytics(activity), "my_account_homepage")
            } else {
                showDismissableAlert(activity, "", json.optString("response_message"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            showDismissableAlert(activity, "", activity.getString(R.string.general_api_error_message))
        }
    }
}
