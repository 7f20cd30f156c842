/*
 * Turns the address lookup reply into form state; only a "success" result with a non-null body is
 * acted on. When is_success is true, the postal code, block and street fields are filled, then the
 * fragment's floor list and per-floor unit data are rebuilt from the floors array. When is_success
 * is false, the server's response_message is shown instead. fragment.setupFloorSpinner runs only
 * after every floor has been appended, so it sees the full lists.
 */
package com.galvovik.hometeamns.view.registration.fragment

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import app.registration.ui.FamilyMemberFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FloorUnitData
import com.galvovik.hometeamns.utility.appendToArray
import com.galvovik.hometeamns.utility.showDismissableAlert
import java.util.ArrayList
import kotlin.jvm.functions.Function3
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the address lookup response of the family member form and fills in the address, floor and unit fields.
 */
class FamilyMemberFragmentGetAddressApi1(private val fragment: FamilyMemberFragment, private val view: View) : Function3<String, String?, VolleyError?, Unit> {

    /**
     * Any result other than "success", such as "error", falls through the when with no effect, so
     * a failed request shows no alert here.
     */
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val responseJson = JSONObject(response)
                        val isSuccess = responseJson.optBoolean("is_success")
                        val responseMessage = responseJson.optString("response_message")
                        if (isSuccess) {
                            // getJSONObject and getString throw JSONException when data or any of
                            // the three address keys is missing, which lands in the catch below
                            // and shows the general error message.
                            val dataJson = responseJson.getJSONObject("data")
                            val postalCode = dataJson.getString("address_postal_code")
                            view.findViewById<EditText>(R.id.ed_postal_code).setText(postalCode)
                            val blockNo = dataJson.getString("address_block_no")
                            // The block number is written into the ed_house_no field.
                            view.findViewById<EditText>(R.id.ed_house_no).setText(blockNo)
                            val streetName = dataJson.getString("address_street_name")
                            view.findViewById<EditText>(R.id.ed_street_name).setText(streetName)

                            val floorsArray = dataJson.optJSONArray("floors")

                            // Floor and unit views are touched only when fragment.isAdded returns
                            // true. The address fields above are filled either way.
                            if (fragment.isAdded) {
                                if (floorsArray != null && floorsArray.length() > 0) {

                                    fragment.hasFloorUnit = true

                                    view.findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.VISIBLE
                                    view.findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.VISIBLE

                                    // Both lists are replaced with fresh arrays so a second lookup
                                    // does not keep floors from an earlier one. Each list then
                                    // starts with its placeholder label at index 0.
                                    fragment.floorList = arrayOf()
                                    fragment.unitList = arrayOf()

                                    fragment.floorList = appendToArray(fragment.floorList, fragment.getString(R.string.floor_field))
                                    fragment.unitList = appendToArray(fragment.unitList, fragment.getString(R.string.unit_field))

                                    // Example: floors [{floor_number "01", units [{unit_number
                                    // "101"}, {unit_number "102"}]}] gives floorList [floor label,
                                    // "01"] and adds FloorUnitData("01", ["101", "102"]); unitList
                                    // keeps only its label here.
                                    for (i in 0 until floorsArray.length()) {
                                        val floorJson = floorsArray.optJSONObject(i)

                                        val floorNos = floorJson.optString("floor_number")
                                        fragment.floorList =
                                            appendToArray(fragment.floorList, floorNos)

                                        val unitJsonArray = floorJson.optJSONArray("units")

                                        // A floor with no units key still gets an entry, with an
                                        // empty unit list.
                                        var unitElements = ArrayList<String>()
                                        if (unitJsonArray != null) {

                                            for (j in 0 until unitJsonArray.length()) {
                                                val unitNos = unitJsonArray.optJSONObject(j).optString("unit_number")
                                                unitElements.add(unitNos)
                                            }
                                        }

                                        fragment.floorUnitList.add(FloorUnitData(floorNos, unitElements))
                                    }
                                    fragment.setupFloorSpinner(view)
                                }
                                else {
                                    fragment.hasFloorUnit = false

                                    // GONE also removes the rows' space from the layout, so an
                                    // address with no floors shows no empty floor or unit rows.
                                    view.findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.GONE
                                    view.findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.GONE
                                }
                            }
                        }
                        else {
                            showDismissableAlert(fragment.activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
                    }
                }
            }

        }
    }
}
