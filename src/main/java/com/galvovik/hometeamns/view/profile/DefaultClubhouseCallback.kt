/*
 * Parses the clubhouse list into DefaultClubhouse models, binds them to a ClubhouseAdapter in the
 * dialog's RecyclerView, and only then shows the dialog. When the transport fails, the callback
 * returns with no message. A reply with is_success false shows its response_message, and malformed
 * JSON shows the general error. The click listener shares the same model list and adapter, so a
 * confirmed save updates the default flags in place and refreshes the rows without fetching the
 * list again.
 */
package com.galvovik.hometeamns.view.profile

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.adapters.ClubhouseAdapter
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.DefaultClubhouse
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles /profile/get_clubhouses for the default-clubhouse picker: lists the clubhouses with the
 * current default marked and shows the dialog; tapping one stores it as the default
 * (/profile/save_other_particulars, field default_clubhouse_id) and marks it.
 */
class DefaultClubhouseCallback(
    private val activity: ProfileActivity,
    private val dialog: AlertDialog,
    private val recyclerView: RecyclerView
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        // Only a "success" result with a body is parsed; any other outcome ends here and this
        // callback shows nothing.
        if (result != "success" || response == null) return
        try {
            val json = JSONObject(response)
            if (!json.optBoolean("is_success")) {
                showDismissableAlert(activity, "", json.optString("response_message"))
                return
            }
            val data = json.getJSONArray("data")
            // An empty data array gives an empty list, and the dialog still opens with no rows.
            val clubhouses = (0 until data.length()).map {
                val item = data.getJSONObject(it)
                DefaultClubhouse(item.optInt("id"), item.optString("name"), item.optString("description"), item.optBoolean("default"))
            }
            val adapter = ClubhouseAdapter(clubhouses, activity)
            adapter.onItemClickListener = { chosen ->
                ApiClient(activity).post(SharedPrefManager.getInstance(activity).accessToken, "/profile/save_other_particulars",
                    true, hashMapOf("default_clubhouse_id" to chosen.id.toString())) { status, _, _ ->
                    if (status == "success") {
                        // The server must report success before anything changes; then each row's
                        // flag becomes whether its id equals the chosen one, so choosing id 7 from
                        // ids 3, 7 and 9 leaves only 7 marked.
                        clubhouses.forEach { it.default = it.id == chosen.id }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter
            // The dialog appears only after its list is bound, and never on a failed or rejected
            // reply.
            dialog.show()
        } catch (e: JSONException) {
            e.printStackTrace()
            showDismissableAlert(activity, "", activity.getString(R.string.general_api_error_message))
        }
    }
}
