package app.family.member

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.appendToArray

/**
 * Rebuilds the unit options whenever another floor is chosen. With skipNext the floor selected
 * when the listener is set (a saved floor whose unit is preselected) counts as listed already. The
 * spinner may announce one floor more than once; its units and the picked unit then stay.
 */
class UnitSpinnerListener(private val ownerRef: AddressLookupOwner, skipNext: Boolean) :
    AdapterView.OnItemSelectedListener {
    private var listedFloor: String? =
        if (skipNext) ownerRef.view.findViewById<Spinner>(R.id.spinner_floor).selectedItem?.toString() else null

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        val floor = ownerRef.view.findViewById<Spinner>(R.id.spinner_floor).selectedItem.toString()
        if (floor != listedFloor) {
            listedFloor = floor
            // Starts from an empty array with the placeholder as the first entry.
            ownerRef.fragment.unitOptions = emptyArray()
            ownerRef.fragment.unitOptions = appendToArray(ownerRef.fragment.unitOptions, ownerRef.fragment.getString(R.string.unit_field))
            // Adds units from every floorUnits entry whose floorNo matches the selected floor. If
            // nothing matches, only the placeholder remains.
            for (i in ownerRef.fragment.floorUnits.indices) {
                if (
                    ownerRef.view.findViewById<Spinner>(R.id.spinner_floor).selectedItem.toString() ==
                            ownerRef.fragment.floorUnits[i].floorNo
                ) {
                    for (j in ownerRef.fragment.floorUnits[i].unitArray.indices) {
                        ownerRef.fragment.unitOptions = appendToArray(
                            ownerRef.fragment.unitOptions,
                            ownerRef.fragment.floorUnits[i].unitArray[j]
                        )
                    }
                }
            }
            ownerRef.fragment.setUnitAdapter(ownerRef.view)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
