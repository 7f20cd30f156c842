package com.galvovik.hometeamns.view.registration.fragment

import android.view.View
import app.registration.ui.FamilyMemberFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.utility.showAlertDialog
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the registration types response of the family member form.
 */
class FamilyMemberFragmentGetTypesApi1(val fragment: FamilyMemberFragment, private val view: View) : Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val responseJson = JSONObject(response)
                        val isSuccess = responseJson.optBoolean("is_success")
                        val responseMessage = responseJson.optString("response_message")
                        if (isSuccess) {
                            val dataJson = responseJson.getJSONObject("data")
                            // optJSONArray leaves registrationTypesJson null when data has no
                            // "family" array. A missing "data" object throws instead.
                            fragment.registrationTypesJson = dataJson.optJSONArray("family")
                            // The types are stored whatever fragment.isAdded returns, but views are
                            // set up only when it is true.
                            if (fragment.isAdded) {
                                fragment.setupViews(view)
                            }
                        }
                        else {
                            // The list page opens from the alert's callback, not right away.
                            showAlertDialog(fragment.activity, "", responseMessage) { _, _ -> fragment.showListPage() }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        fragment.showListPage()
                    }
                }
                else {
                    fragment.showListPage()
                }
            }
            "error" -> {
                // Without a network response there is no body to read, so the list page is shown
                // straight away.
                if (error?.networkResponse != null) {
                    try {
                        // The error body is decoded as UTF-8 JSON. If it is not JSON, the
                        // exception is logged and the list page is shown.
                        val responseMessage = JSONObject(error.networkResponse.data.toString(Charsets.UTF_8)).optString("response_message")
                        showAlertDialog(fragment.activity, "", responseMessage) { _, _ -> fragment.showListPage() }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        fragment.showListPage()
                    }
                }
                else {
                    fragment.showListPage()
                }
            }
        }
    }
}
