package app.villa.access2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.FacilitiesCpAdapter
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import unnamed.VillaAccessClickListener4

/**
 * Check-in step after the booking details: shows the villa being checked into and leads on to the
 * inventory acknowledgement. The values come from VillaBookingDetailsFragment, in this order.
 */
class VillaBookingInformationDetailsFragment(
    var villaCategoryName: String? = null,
    var depositAmount: Double? = null,
    var checkIn: String? = null,
    var checkOut: String? = null,
    var villaBranch: String? = null,
    var villaName: String? = null,
    var inventoryDescription: String? = null,
    var inventoryTnc: String? = null,
    var inventoryPdf: String? = null,
    var depositEnable: Boolean = true,
    var images: String? = null
) : Fragment() {

    val informationItems = ArrayList<FacilitiesCPData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_villa_booking_information_details, container, false)

        // Like the booking details screen, this one hides the activity's toolbar and divider;
        // continuing shows them again for the inventory acknowledgement.
        (activity as VillaAccessActivity).findViewById<RelativeLayout>(R.id.rlt_villa_access_toolbar).visibility = View.GONE
        (activity as VillaAccessActivity).findViewById<View>(R.id.view_villa_access).visibility = View.GONE

        view.findViewById<TextView>(R.id.txt_villa_booking_information_name).text = "$villaCategoryName"

        // Rebuilt on every view creation, so returning to this screen does not repeat rows.
        informationItems.clear()
        informationItems.add(FacilitiesCPData("Villa Branch:", "$villaBranch"))
        informationItems.add(FacilitiesCPData("Villa Name:", "$villaName"))
        informationItems.add(FacilitiesCPData("Check-In:", "$checkIn"))
        informationItems.add(FacilitiesCPData("Check-Out:", "$checkOut"))
        // The deposit row is shown only when a deposit is to be paid.
        if (depositEnable) {
            informationItems.add(FacilitiesCPData("Deposit amount:", "S$" + depositAmount))
        }

        val informationRecyclerView = view.findViewById<RecyclerView>(R.id.recycler_villa_booking_information)
        informationRecyclerView.layoutManager = LinearLayoutManager(informationRecyclerView.context)
        informationRecyclerView.adapter = FacilitiesCpAdapter(informationItems)

        view.findViewById<Button>(R.id.btn_villa_booking_information_back)
            .setOnClickListener(VillaAccessClickListener4(0, this))
        view.findViewById<Button>(R.id.btn_villa_booking_information_continue)
            .setOnClickListener(VillaAccessClickListener4(1, this))

        return view
    }
}
