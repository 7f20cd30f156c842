/*
 * Fills the address form of the personal info step from a postal-code lookup reply and rebuilds
 * the fragment's floor and unit choices. On success it copies postal code, block number and street
 * name from the data object. A non-empty floors array resets floorList, unitList and
 * floorUnitList, refills them and calls setupFloorSpinner. With no floors, hasFloors is cleared
 * and both rows are hidden. A false is_success shows response_message as an alert, and bad JSON
 * shows the general error. Other result strings, or a null body, leave the screen unchanged.
 */
package com.galvovik.hometeamns.view.registration.fragment

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import app.registration.ui.PersonalInfoFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FloorUnitData
import com.galvovik.hometeamns.utility.appendToArray
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PersonalInfoGetAddressCallback(private val fragmentInstance: PersonalInfoFragment, private val view: View) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, responseText: String?, error: VolleyError?) {
        when (result) {
            "success" -> responseText?.let {
                try {
                    val responseJson = JSONObject(it)

                    val isSuccess = responseJson.optBoolean("is_success")
                    val message = responseJson.optString("response_message")
                    if (isSuccess) {
                        // getJSONObject and getString throw JSONException when data or one of the
                        // three address keys is missing, which sends control to the general error
                        // alert. The address fields are written before the attachment check below.
                        val dataJson = responseJson.getJSONObject("data")
                        view.findViewById<EditText>(R.id.ed_postal_code).setText(dataJson.getString("address_postal_code"))
                        view.findViewById<EditText>(R.id.ed_house_no).setText(dataJson.getString("address_block_no"))
                        view.findViewById<EditText>(R.id.ed_street_name).setText(dataJson.getString("address_street_name"))

                        val floorsJson = dataJson.optJSONArray("floors")

                        // All floor state and the getString calls below are touched only while the
                        // fragment is attached.
                        if (fragmentInstance.isAdded) {
                            if (floorsJson != null && floorsJson.length() > 0) {
                                fragmentInstance.hasFloors = true

                                view.findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.VISIBLE
                                view.findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.VISIBLE

                                // The lists are cleared on every lookup, so a second postal code
                                // does not add to the previous building's floors.
                                fragmentInstance.floorList = emptyArray()
                                fragmentInstance.unitList = emptyArray()
                                fragmentInstance.floorUnitList.clear()
                                // Index 0 of each array is a placeholder label, so floorList is
                                // one longer than floorUnitList. For example, floors "01" and "02"
                                // give floorList = [label, "01", "02"] and two FloorUnitData
                                // entries. unitList holds only its label here.
                                fragmentInstance.floorList = fragmentInstance.floorList.appendToArray(fragmentInstance.getString(R.string.floor_field))
                                fragmentInstance.unitList = fragmentInstance.unitList.appendToArray(fragmentInstance.getString(R.string.unit_field))

                                for (i in 0 until floorsJson.length()) {
                                    val floorObject = floorsJson.optJSONObject(i)
                                    val floorNumber = floorObject.optString("floor_number")

                                    fragmentInstance.floorList = fragmentInstance.floorList.appendToArray(floorNumber)

                                    val unitsJson = floorObject.optJSONArray("units")
                                    // Each floor gets a new list, so no FloorUnitData shares its
                                    // units. A floor with no units array gets an empty list.
                                    val unitNumberList: MutableList<String> = ArrayList()

                                    if (unitsJson != null) {
                                        for (j in 0 until unitsJson.length()) {
                                            val unitsObject = unitsJson.optJSONObject(j)
                                            val unitNumber = unitsObject.optString("unit_number")

                                            unitNumberList.add(unitNumber)
                                        }
                                    }

                                    fragmentInstance.floorUnitList.add(
                                        FloorUnitData(floorNumber, unitNumberList)
                                    )
                                }

                                // This is called only after every floor has been added, so the
                                // spinner sees the complete lists.
                                fragmentInstance.setupFloorSpinner(view)
                            } else {
                                // hasFloors records for the fragment that this address has no
                                // floor or unit to pick.
                                fragmentInstance.hasFloors = false

                                view.findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.GONE
                                view.findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.GONE
                            }
                        }
                    } else {
                        fragmentInstance.activity.showDismissableAlert("", message)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    fragmentInstance.activity.showDismissableAlert("", fragmentInstance.getString(R.string.general_api_error_message))
                }
            }
        }
    }
}
