/*
 * Handles the banner response: on a "success" result whose body parses and whose is_success flag
 * is true, it replaces the banner list stored in SharedPrefManager and passes the same array to
 * the activity for display. A false flag shows the server's response_message in an alert,
 * malformed JSON shows the generic API error text, and any other result value does nothing.
 */
package com.galvovik.hometeamns.view

import app.storage.SharedPrefManager
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class AllBannerCallback(
    private val activity: HomeActivity
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, body: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                body?.let {
                    try {
                        val json = JSONObject(it)
                        val isSuccess = json.optBoolean("is_success")
                        val responseMessage = json.optString("response_message")
                        if (isSuccess) {
                            // A missing data object or banners array leaves the stored list and
                            // the screen unchanged, because return@let exits before the clear.
                            val data = json.optJSONObject("data") ?: return@let
                            val bannerArray = data.optJSONArray("banners") ?: return@let
                            SharedPrefManager.getInstance(activity).clearBanners()
                            SharedPrefManager.getInstance(activity).setBannerList(bannerArray.toString())

                            activity.bindBanners(bannerArray)
                        } else {
                            showDismissableAlert(activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        val errorMessage = activity.getString(R.string.general_api_error_message)
                        showDismissableAlert(activity, "", errorMessage)
                    }
                }
            }
        }
    }
}
