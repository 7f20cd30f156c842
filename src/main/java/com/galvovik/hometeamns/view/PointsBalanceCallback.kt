/*
 * Fills the home screen's points display from a points-balance response. On a "success" result
 * with is_success true, it joins the landing_available count and the trimmed landing_text into one
 * string and styles it through changeFontAndColor with the two Helvetica faces. It then sets the
 * description line by whether the count is positive. A false flag shows response_message in an
 * alert, malformed JSON shows the generic API error text, and other result values are ignored.
 */
package com.galvovik.hometeamns.view

import android.graphics.Typeface
import android.widget.TextView
import app.util.changeFontAndColor
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PointsBalanceCallback(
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
                            val data = json.optJSONObject("data") ?: return@let
                            // optInt yields 0 when the key is missing or not numeric, which later
                            // selects the "Learn more" text.
                            val landingAvail = data.optInt("landing_available")
                            val landingText = data.optString("landing_text").trim()
                            // For example, 120 and " points " give "120 points"; landingText is
                            // also passed on its own so that part can be styled apart from the
                            // number.
                            val mainText = "$landingAvail $landingText"
                            val helveticaNeueBold: Typeface = activity.resources.getFont(R.font.helvetica_neue_bold)
                            val helveticaNeueMedium: Typeface = activity.resources.getFont(R.font.helvetica_neue_medium)
                            val txtPoints = activity.findViewById<TextView>(R.id.txt_points)
                            txtPoints.changeFontAndColor(
                                mainText,
                                landingText,
                                helveticaNeueBold,
                                helveticaNeueMedium,
                                "#275799"
                            )
                            // Only a strictly positive count shows "Check validity"; 0 or a
                            // negative value shows "Learn more".
                            if (landingAvail > 0) {
                                val txtPointsDesc = activity.findViewById<TextView>(R.id.txt_points_desc)
                                txtPointsDesc.text = "Check validity"
                            } else {
                                val txtPointsDesc = activity.findViewById<TextView>(R.id.txt_points_desc)
                                txtPointsDesc.text = "Learn more"
                            }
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
