/*
 * Handles the reply to a registration request for ConfirmPaymentFragment. On success it stores the
 * returned transaction reference in the fragment and the activity, then picks the next step by
 * price. A missing price (-1.0) or a positive one replaces the registration container with
 * PaymentFragment, passing the four page strings and the reference; any other price goes straight
 * to ConfirmPaymentFragment.postMakePayment. Failures show the server message, malformed JSON
 * shows the generic error, and results other than "success" are ignored.
 */
package com.galvovik.hometeamns.view.registration.fragment

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import org.json.JSONException
import org.json.JSONObject

class PostRegistrationHomeTeamCallback(private val fragment: ConfirmPaymentFragment) :
    (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                try {
                    response?.let {
                        val responseObject = JSONObject(response)
                        val isSuccess = responseObject.optBoolean("is_success")
                        val responseMessage = responseObject.optString("response_message")

                        if (isSuccess) {
                            // Skips everything once the fragment is detached, so neither the
                            // reference nor the screen is updated.
                            if (fragment.isAdded) {
                                val dataObject = responseObject.optJSONObject("data")

                                dataObject?.let {
                                    // A missing transaction_reference stores "", which the later
                                    // payment requests then send.
                                    fragment.referenceCode =
                                        dataObject.optString("transaction_reference")
                                    (fragment.activity as RegistrationActivity).updateTransactionRefNo(
                                        fragment.referenceCode
                                    )
                                    val price = dataObject.optDouble("price", -1.0)
                                    // Example: 25.0 or a missing price opens PaymentFragment; 0.0,
                                    // or any negative value other than -1.0, calls
                                    // postMakePayment.
                                    if (price == -1.0 || price > 0) {
                                        // replace without addToBackStack removes this fragment and
                                        // adds no back-stack entry for the swap.
                                        fragment.requireActivity().supportFragmentManager.beginTransaction().apply {
                                            replace(
                                                R.id.fl_registration,
                                                PaymentFragment.newInstance(
                                                    fragment.pageOneParams,
                                                    fragment.pageTwoParams,
                                                    fragment.pageThreeParams,
                                                    fragment.pageFourParams,
                                                    fragment.referenceCode,
                                                    false
                                                )
                                            )
                                        }.commit()
                                    } else {
                                        ConfirmPaymentFragment.postMakePayment(fragment)
                                    }
                                }
                            }
                        } else {
                            // A failed registration shows the server's response_message and stays
                            // on this screen.
                            fragment.activity.showDismissableAlert(
                                "",
                                responseMessage
                            )
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()

                    fragment.activity.showDismissableAlert(
                        "",
                        fragment.getString(R.string.general_api_error_message)
                    )
                }
            }
        }
    }
}
