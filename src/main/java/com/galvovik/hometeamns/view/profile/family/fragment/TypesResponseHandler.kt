package com.galvovik.hometeamns.view.profile.family.fragment

import com.android.volley.VolleyError
import com.galvovik.hometeamns.utility.showAlertDialog
import org.json.JSONException
import org.json.JSONObject
import unnamed.FamilyTypeDialogListener

/*
    Handler function for the success and failure responses of the API to fetch the family and social registration types
 */

class TypesResponseHandler(val fragment: AddEditFamilyMemberFragment) : (String, String?, VolleyError?) -> Unit{

    override fun invoke(type: String, response: String?, error: VolleyError?) {
        when (type) {
            "error" -> {
                // An error with a body shows its response_message, with listener kind 1. Without a
                // body the screen is closed.
                if (error?.networkResponse != null) {

                    val data = String(error.networkResponse.data, Charsets.UTF_8)

                    try {

                        val errorJson = JSONObject(data)
                        val errorMessage = errorJson.optString("response_message")

                        val context = fragment.activity
                        showAlertDialog(context, "", errorMessage, FamilyTypeDialogListener(1, this@TypesResponseHandler))

                    } catch (e: JSONException) {
                        // When the error body is not JSON, the failure is logged and the screen
                        // is closed.
                        e.printStackTrace()
                        fragment.goBack()
                    }

                } else {
                    fragment.goBack()
                }

            }
            "success" -> {
                if (response != null) {

                    try {

                        val json = JSONObject(response)

                        val isSuccess = json.optBoolean("is_success")
                        val responseMessage = json.optString("response_message")

                        if (isSuccess) {

                            // A missing "data" throws and ends in the catch, which navigates back.
                            // A missing "family" or "social" array is stored as null.
                            val data = json.getJSONObject("data")

                            fragment.registrationTypesJson = data.optJSONArray("family")

                            fragment.socialRegistrationTypesJson = data.optJSONArray("social")

                            // Both lists are stored even when the fragment is not added, but they are loaded
                            // only while it is added.
                            if (fragment.isAdded) {

                                fragment.updateFormForRegistrationTypeChange(fragment.cachedView, false, false)

                            }
                        } else {

                            val context = fragment.activity
                            // Listener kind 0 marks a refusal reported in a successful response;
                            // kind 1 marks an HTTP error.
                            showAlertDialog(context, "", responseMessage, FamilyTypeDialogListener(0, this@TypesResponseHandler))

                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        fragment.goBack()
                    }
                } else {
                    // A null success body is treated like a failure and closes the screen.
                    fragment.goBack()
                }
            }
        }
    }
}
