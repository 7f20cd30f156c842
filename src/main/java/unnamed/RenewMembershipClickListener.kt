/*
 * Handles clicks on the membership renewal screen by the action code given at construction.
 * Actions 0 and 2 go back, action 1 hides the reminder card, and action 3 validates the chosen
 * renewals and posts them. For action 3, each row's spinner position picks a renewal option:
 * position 0 means no renewal, and position n means option n-1. The main member's row comes first,
 * then each family row in list order. A new expiry is the current expiry plus the option's years.
 * Items are collected in RenewMembershipActivity.data, then reshaped into the renew_items list
 * that is sent with the stored access token.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Spinner
import androidx.cardview.widget.CardView
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.click.DialogDismissListener
import app.util.formatDateShortYear
import app.util.parseDateDayMonthAbbrev
import app.util.parseDateSlash
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showErrorDialog
import com.galvovik.hometeamns.view.renew.RenewMembershipActivity
import com.galvovik.hometeamns.view.renew.postDoRenewApiCallback
import java.text.ParseException
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Click handler shared by the buttons of [RenewMembershipActivity]; [action] selects which button was clicked.
 */
class RenewMembershipClickListener(
    val action: Int,
    val target: Any
): View.OnClickListener {
    override fun onClick(view: View?) {
        when(action) {
            0 // onBackPressed
                ->(target as RenewMembershipActivity).onBackPressed()

            1
                ->{
                    // findViewById is typed as CardView and then cast to FrameLayout, which
                    // CardView extends, so the cast holds for this view.
                    val layoutReminder = (target as RenewMembershipActivity).findViewById<CardView>(R.id.card_reminder) as FrameLayout

                    layoutReminder.visibility = View.GONE
                }


            2 ->(target as RenewMembershipActivity).onBackPressed()

            3 ->{
                val mainMemberView = (target as RenewMembershipActivity).mainMemberView
                val selectedOption = mainMemberView.findViewById<Spinner>(R.id.spinner_renewal).selectedItemPosition

                // A family member's renewal may not end after the main member's renewal
                var validateExpiry = true
                // The check runs only when the main member picked a renewal. With position 0, no
                // family row is compared.
                if (selectedOption != 0) {
                    for (index in 0 until (target as RenewMembershipActivity).renewalFamilyDataList.size) {
                        val layoutFamily = (target as RenewMembershipActivity).renewalFamilyDataList[index].layout
                        val selectedFamilyOption = layoutFamily.findViewById<Spinner>(R.id.spinner_renewal).selectedItemPosition

                        if (selectedFamilyOption != 0) {
                            try {
                                // Family expiry is parsed from a slash format, while the main
                                // member's uses a day and month-abbreviation format, so each needs
                                // its own parser.
                                val familyExpiryDate = parseDateSlash((target as RenewMembershipActivity).renewalFamilyDataList[index].expiry)
                                // Example: spinner position 2 selects familyRenewalOptionList[1].
                                val yearsFamily = (target as RenewMembershipActivity).renewalFamilyDataList[index].familyRenewalOptionList[(layoutFamily.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].years

                                val expiryDate = parseDateDayMonthAbbrev((target as RenewMembershipActivity).renewalExpiry)
                                val yearsSelected = (target as RenewMembershipActivity).renewalOptions[(mainMemberView.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].years

                                val expiryDatePost = Calendar.getInstance()
                                expiryDatePost.time = expiryDate
                                expiryDatePost.add(Calendar.YEAR, yearsSelected)

                                val expiryDatePostFamily = Calendar.getInstance()
                                expiryDatePostFamily.time = familyExpiryDate
                                expiryDatePostFamily.add(Calendar.YEAR, yearsFamily)

                                // Example: if the main expiry plus 1 year falls before the family
                                // expiry plus 2 years, the millisecond difference is negative and
                                // the family renewal is rejected.
                                if ((expiryDatePost.time.time) - (expiryDatePostFamily.time.time) < 0 ) {
                                    validateExpiry = false
                                    // The dialog keeps only the dismiss button. validateExpiry
                                    // stays false, so nothing is posted on this click.
                                    val errorDialog = showErrorDialog((target as RenewMembershipActivity), (target as RenewMembershipActivity).getString(R.string.renewal_error_title), (target as RenewMembershipActivity).getString(R.string.renewal_error_message1))
                                    errorDialog.findViewById<Button>(R.id.btn_dialog_error_got_it)!!.setOnClickListener(DialogDismissListener(errorDialog))
                                    errorDialog.findViewById<Button>(R.id.btn_dialog_error_cancel)!!.visibility = View.GONE
                                }
                            } catch (selectedException: ParseException) {
                                // An unparseable date only logs here and skips the comparison for
                                // that member. The same date is parsed again while building items,
                                // and failing there stops the click.
                                selectedException.printStackTrace()
                            }
                        }
                    }
                }

                if (validateExpiry == true) {
                    (target as RenewMembershipActivity).data = JSONObject()
                    val params = JSONObject()
                    val arrayData = JSONArray()

                    var childView = (target as RenewMembershipActivity).mainMemberView
                    var spinnerSelectedItem = childView.findViewById<Spinner>(R.id.spinner_renewal).selectedItemPosition

                    // The main member adds an item only when a renewal is selected. Family items
                    // can still be sent without it.
                    if (spinnerSelectedItem != 0) {
                        // A parse failure shows its message in a dialog and returns, so no request
                        // is made.
                        val startExpiryDate = try { parseDateDayMonthAbbrev((target as RenewMembershipActivity).renewalExpiry) } catch (e: ParseException) { showParseError(target as RenewMembershipActivity, e); return }
                        val yearsSelected = (target as RenewMembershipActivity).renewalOptions[(childView.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].years
                        val expiryDatePost = Calendar.getInstance()
                        expiryDatePost.time = startExpiryDate
                        expiryDatePost.add(Calendar.YEAR, yearsSelected)

                        val expiryDate = formatDateShortYear(expiryDatePost.time)

                        // substring(5) drops the first five characters, and five asterisks take
                        // their place. For example, a nine-character value keeps its last four
                        // characters.
                        val partialNric = (target as RenewMembershipActivity).nric.substring(5)
                        params.put("id", (target as RenewMembershipActivity).memberId)
                        params.put("name", (target as RenewMembershipActivity).fullName)
                        params.put("nric", "*****$partialNric")
                        params.put("type", (target as RenewMembershipActivity).renewalOptions[(childView.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].type)
                        params.put("description", (target as RenewMembershipActivity).renewalOptions[(childView.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].description)
                        params.put("expiry", expiryDate)
                        params.put("price", (target as RenewMembershipActivity).renewalOptions[(childView.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].price)
                        params.put("productNumber", (target as RenewMembershipActivity).renewalOptions[(childView.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].productNumber)

                        arrayData.put(params)
                    }

                    // Every family row is visited in list order, whether or not the main member
                    // selected a renewal.
                    for (index in 0 until (target as RenewMembershipActivity).renewalFamilyDataList.size) {

                        childView = (target as RenewMembershipActivity).renewalFamilyDataList[index].layout
                        spinnerSelectedItem = childView.findViewById<Spinner>(R.id.spinner_renewal).selectedItemPosition

                        if (spinnerSelectedItem != 0) {
                            val partialNric = (target as RenewMembershipActivity).renewalFamilyDataList[index].nric.substring(5)
                            // Handled as for the main member: a dialog, then a return that
                            // discards every item built so far.
                            val startExpiryDate = try { parseDateSlash((target as RenewMembershipActivity).renewalFamilyDataList[index].expiry) } catch (e: ParseException) { showParseError(target as RenewMembershipActivity, e); return }
                            val yearsSelected = (target as RenewMembershipActivity).renewalFamilyDataList[index].familyRenewalOptionList[(childView.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].years
                            val expiryDatePost = Calendar.getInstance()
                            expiryDatePost.time = startExpiryDate
                            expiryDatePost.add(Calendar.YEAR, yearsSelected)

                            val expiryDate = formatDateShortYear(expiryDatePost.time)

                            // A fresh object per family member. Reusing the outer params would put
                            // the same object into arrayData more than once.
                            val params = JSONObject()
                            params.put("id", (target as RenewMembershipActivity).renewalFamilyDataList[index].memberID)
                            params.put("name", (target as RenewMembershipActivity).renewalFamilyDataList[index].name)
                            params.put("nric", "*****$partialNric")
                            params.put("type", (target as RenewMembershipActivity).renewalFamilyDataList[index].familyRenewalOptionList[(childView.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].type)
                            params.put("description", (target as RenewMembershipActivity).renewalFamilyDataList[index].familyRenewalOptionList[(childView.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].description)
                            params.put("expiry", expiryDate)
                            params.put("price", (target as RenewMembershipActivity).renewalFamilyDataList[index].familyRenewalOptionList[(childView.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].price)
                            params.put("productNumber", (target as RenewMembershipActivity).renewalFamilyDataList[index].familyRenewalOptionList[(childView.findViewById<Spinner>(R.id.spinner_renewal)).selectedItemPosition -1].productNumber)

                            arrayData.put(params)
                        }
                    }

                    (target as RenewMembershipActivity).data.put("data", arrayData)

                    // API JSON FORMAT
                    val apiClient = ApiClient((target as RenewMembershipActivity))
                    // The stored access token authorises the renewal call below.
                    val token = SharedPrefManager.getInstance(target as RenewMembershipActivity).accessToken
                    val params2 = hashMapOf<String, Any>()

                    try {
                        // data is reparsed from its string form. Each item is reduced to
                        // member_id, product_number and name, so nric, type, description, expiry
                        // and price stay only in data.
                        val jsonObject = JSONObject((target as RenewMembershipActivity).data.toString())
                        val outputArray = JSONArray()
                        val dataArray = jsonObject.optJSONArray("data")

                        if (dataArray != null) {
                            for (i in 0 until dataArray.length()) {
                                val itemObject = dataArray.optJSONObject(i)
                                val name = itemObject.optString("name")
                                val id = itemObject.optString("id")
                                val productNumber = itemObject.optString("productNumber")

                                val newItemObject = JSONObject()
                                newItemObject.put("member_id", id)
                                newItemObject.put("product_number", productNumber)
                                newItemObject.put("name", name)
                                outputArray.put(newItemObject)
                            }
                        }

                        // outputArray keeps the items in the order they were added: main member
                        // first, then family rows.
                        params2["renew_items"] = outputArray
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // postDoRenewApiCallback receives the activity so the reply can be handled on
                    // this screen.
                    apiClient.post(token, "/renewal/do_renew_v2", true,  params2, false, true, postDoRenewApiCallback(target as RenewMembershipActivity))
                }
            }
                    else ->{ throw NullPointerException()}
        }
    }

    /**
     * Used by both date parses in the build step. It logs the exception and shows its message
     * under the renewal error title, with only the dismiss button visible.
     */
    private fun showParseError(activity: RenewMembershipActivity, e: ParseException) {
        e.printStackTrace()
        val errorDialog = showErrorDialog(activity, activity.getString(R.string.renewal_error_title), e.message ?: "")
        errorDialog.findViewById<Button>(R.id.btn_dialog_error_got_it)!!.setOnClickListener(DialogDismissListener(errorDialog))
        errorDialog.findViewById<Button>(R.id.btn_dialog_error_cancel)!!.visibility = View.GONE
    }
}
