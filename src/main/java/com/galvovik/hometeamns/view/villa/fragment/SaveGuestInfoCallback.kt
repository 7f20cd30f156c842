/*
 * Handles the network result of saving the guest's details on the fill-information form. It acts
 * only on a "success" result with a non-null body and ignores other results and the error
 * argument. When is_success is true, it stores the returned appUserID and the three text fields on
 * the host VillaActivity. It then adds a VillaTACFragment built from the form fragment's villa,
 * date and guest-count values. When is_success is false, response_message is shown in an alert.
 * When parsing fails, the general API error message is shown while the fragment is added.
 */
package com.galvovik.hometeamns.view.villa.fragment

import android.view.View
import app.ui.villa.VillaFillInformationFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.CustomTextField
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.villa.VillaActivity
import org.json.JSONException
import org.json.JSONObject

class SaveGuestInfoCallback(
    private val fragment: VillaFillInformationFragment,
    private val view: View
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, data: String?, error: VolleyError?) {

        when (result) {
            "success" -> {
                if (data != null) {
                    try {
                        val dataObject = JSONObject(data)
                        val message = dataObject.optString("response_message")
                        // A missing or non-boolean is_success reads as false, so the body then
                        // takes the alert branch with response_message, which is empty if absent.
                        val isSuccess = dataObject.optBoolean("is_success")

                        if (isSuccess) {
                            // Unlike the opt calls above, getJSONObject and getInt throw a
                            // JSONException when data, appUser or appUserID is missing or has the
                            // wrong type. In that case nothing is stored on the activity, and the
                            // catch shows the general error instead.
                            var jsonObjectData = dataObject.getJSONObject("data")

                            // The lines after this cast the host activity to VillaActivity. A null
                            // or different activity makes that cast throw, and the JSONException
                            // handler below does not catch that exception.
                            jsonObjectData = jsonObjectData.getJSONObject("appUser")

                            (fragment.activity as VillaActivity).requestCode = jsonObjectData.getInt("appUserID")

                            // Keep the entered guest details on the activity for the following screens
                            (fragment.activity as VillaActivity).selectedDate = view.findViewById<CustomTextField>(R.id.ed_fill_information_full_name).edText?.text.toString()
                            (fragment.activity as VillaActivity).checkOutDate = view.findViewById<CustomTextField>(R.id.ed_fill_information_email).edText?.text.toString()
                            (fragment.activity as VillaActivity).checkInDate = view.findViewById<CustomTextField>(R.id.ed_fill_information_mobile_no).edText?.text.toString()

                            // The values are read from the form fragment when the save succeeds,
                            // not when the request was sent.
                            val fragmentNew = VillaTACFragment.newInstance(
                                fragment.villaId.toString(),
                                fragment.startDate.toString(),
                                fragment.endDate.toString(),
                                fragment.adultNo,
                                fragment.childNo
                            )

                            val fragmentManager = fragment.requireActivity().supportFragmentManager

                            val transaction = fragmentManager.beginTransaction()

                            transaction.setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right)

                            // add keeps the form fragment in fl_villa under the new screen, and
                            // the back stack entry lets back return to it.
                            transaction.add(R.id.fl_villa, fragmentNew)

                            transaction.addToBackStack(null)

                            transaction.commit()
                        } else {

                            showDismissableAlert(
                                fragment.activity,
                                "",
                                message)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()

                        // getString needs the fragment to be attached, so the general error alert
                        // is shown only while isAdded is true.
                        if (fragment.isAdded) {
                            showDismissableAlert(
                                fragment.activity,
                                "",
                                fragment.getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }
    }
}
