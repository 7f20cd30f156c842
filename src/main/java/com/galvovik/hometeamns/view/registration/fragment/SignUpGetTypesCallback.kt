/*
 * Loads the lists of sign-up types into SignUpTypeFragment from a lookup reply. The ordinary,
 * associate, corporate and affiliate arrays are stored from the data object, or a false is_success
 * shows response_message. After either case, applySavedParams runs while the fragment is attached,
 * so saved choices are restored against whatever lists are present.
 */
package com.galvovik.hometeamns.view.registration.fragment

import android.view.View
import app.registration.ui.SignUpTypeFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class SignUpGetTypesCallback(private val fragmentInstance: SignUpTypeFragment, private val view: View) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, responseText: String?, error: VolleyError?) {
        when (result) {
            "success" -> responseText?.let {
                try {
                    val responseJson = JSONObject(it)

                    val isSuccess = responseJson.optBoolean("is_success")
                    val message = responseJson.optString("response_message")
                    if (isSuccess) {
                        // getJSONObject throws when data is missing, which ends in the general
                        // error alert. optJSONArray leaves a field null when its key is absent.
                        val dataJson = responseJson.getJSONObject("data")
                        fragmentInstance.ordinaryTypes = dataJson.optJSONArray("ordinary")
                        fragmentInstance.associateTypes = dataJson.optJSONArray("associate")
                        fragmentInstance.corporateTypes = dataJson.optJSONArray("corporate")
                        fragmentInstance.affiliateTypes = dataJson.optJSONArray("affiliate")
                    } else {
                        fragmentInstance.activity.showDismissableAlert("", message)
                    }

                    // This runs after the failure branch too, so it must cope with type lists that
                    // are null or still hold earlier values.
                    if (fragmentInstance.isAdded) {
                        SignUpTypeFragment.applySavedParams(fragmentInstance, view)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    fragmentInstance.activity.showDismissableAlert("", fragmentInstance.getString(R.string.general_api_error_message))
                }
            }
        }
    }
}
