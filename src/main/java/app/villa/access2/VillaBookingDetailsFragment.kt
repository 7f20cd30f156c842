/*
 * Shows the booking details step. Booking values arrive as fragment arguments and are turned into
 * two label/value lists, each shown in its own recycler view. The pay button carries the values on
 * to VillaBookingInformationDetailsFragment, and the cancel button goes back through the
 * activity's back dispatcher. While this screen is shown, the activity's toolbar and divider view
 * are hidden.
 */
package app.villa.access2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.FacilitiesCpAdapter
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity

private val ARG_BOOKING_ID = "BOOKING_ID_PARAM"

class VillaBookingDetailsFragment : Fragment() {

    /**
     * Filled from the arguments in onCreate, then read both for display and to build the next
     * fragment.
     */
    var depositAmount: Double? = null
    var checkIn: String? = null
    var checkOut: String? = null
    var villaBranch: String? = null
    var villaName: String? = null
    var villaCategoryName: String? = null
    var memberName: String? = null
    var memberContact: String? = null
    var memberEmail: String? = null
    var inventoryTnc: String? = null
    var inventoryDescription: String? = null
    var inventoryPdf: String? = null
    var depositEnabled = true
    var images: String? = null

    /**
     * Rows for the two recycler views, each list handed directly to its FacilitiesCpAdapter.
     */
    val summaryItems = ArrayList<FacilitiesCPData>()
    val bookingInfoItems = ArrayList<FacilitiesCPData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, every field keeps its default: null strings, a null deposit and
        // depositEnabled true.
        arguments?.let {
            val bookingId = it.getInt(ARG_BOOKING_ID)
            villaCategoryName = it.getString("VILLA_CATEGORY_NAME_PARAM")
            // Bundle.getDouble gives 0.0 when the key is missing, so a Bundle that lacks the
            // deposit key shows S$0.0.
            depositAmount = it.getDouble("DEPOSIT_PARAM")
            checkIn = it.getString("CHECK_IN_PARAM")
            checkOut = it.getString("CHECK_OUT_PARAM")
            villaBranch = it.getString("VILLA_BRANCH_PARAM")
            villaName = it.getString("VILLA_NAME_PARAM")
            memberName = it.getString("MEMBER_NAME_PARAM")
            memberContact = it.getString("MEMBER_CONTACT_PARAM")
            memberEmail = it.getString("MEMBER_EMAIL_PARAM")
            inventoryTnc = it.getString("INVENTORY_TNC_PARAM")
            inventoryDescription = it.getString("INVENTORY_DESCRIPTION_PARAM")
            inventoryPdf = it.getString("INVENTORY_PDF_PARAM")
            depositEnabled = it.getBoolean("DEPOSIT_ENABLE_PARAM", true)
            images = it.getString("IMAGES_PARAM")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_villa_booking_details, container, false)

        // The activity must be a VillaAccessActivity. The toolbar and divider are hidden here, and
        // the payment method screen shows the toolbar again.
        val rlt: RelativeLayout = (activity as VillaAccessActivity).findViewById(R.id.rlt_villa_access_toolbar)
        rlt.visibility = View.GONE

        val view1: View = (activity as VillaAccessActivity).findViewById(R.id.view_villa_access)
        view1.visibility = View.GONE


        // Summary items
        summaryItems.clear()
        // Both lists must be cleared because onCreateView runs again when the user returns from
        // the back stack, and the rows would otherwise be added twice.
        bookingInfoItems.clear()
        // This concatenates a Double into the text, so a deposit of 150.0 displays as S$150.0.
        summaryItems.add(FacilitiesCPData("Deposit amount:", "S$" + depositAmount))
        // The template renders a missing string argument as the text null.
        summaryItems.add(FacilitiesCPData("Check-In:", "$checkIn"))
        summaryItems.add(FacilitiesCPData("Check-Out:", "$checkOut"))
        summaryItems.add(FacilitiesCPData("Villa Branch:", "$villaBranch"))
        summaryItems.add(FacilitiesCPData("Villa Name:", "$villaName"))

        // Booking info items
        bookingInfoItems.add(FacilitiesCPData("Name:", "$memberName"))
        bookingInfoItems.add(FacilitiesCPData("Contact Number:", "$memberContact"))
        bookingInfoItems.add(FacilitiesCPData("Email Address:", "$memberEmail"))


        // Routing through the back dispatcher gives registered back callbacks the first chance to
        // handle the tap, just as with the system back key.
        view.findViewById<Button>(R.id.btn_villa_booking_details_cancel)
            .setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }

        view.findViewById<Button>(R.id.btn_villa_booking_details_pay).setOnClickListener {
            val fm: FragmentManager = requireActivity().supportFragmentManager
            val transaction = fm.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            // The arguments are positional and must follow that constructor's order; the member
            // name, contact and email are not passed on.
            transaction.replace(
                R.id.fl_villa_access,
                VillaBookingInformationDetailsFragment(
                    villaCategoryName, depositAmount,
                    checkIn, checkOut, villaBranch, villaName, inventoryDescription,
                    inventoryTnc, inventoryPdf, depositEnabled, images
                )
            )
            // Adding to the back stack lets back return to this screen, which reruns onCreateView.
            transaction.addToBackStack(null)
            transaction.commit()
        }

        val titleTextView = view.findViewById<TextView>(R.id.txt_villa_booking_details_name)
        titleTextView.text = "$villaCategoryName"

        // --- Init RecyclerView ---
        val summaryRecyclerView = view.findViewById<RecyclerView>(R.id.recycler_villa_booking_details)
        summaryRecyclerView.layoutManager = LinearLayoutManager(summaryRecyclerView.context)
        summaryRecyclerView.adapter = FacilitiesCpAdapter(summaryItems)

        // --- Init RecyclerView ---
        val bookingInfoDetailsRecyclerView = view.findViewById<RecyclerView>(R.id.recycler_villa_booking_information_details)
        bookingInfoDetailsRecyclerView.layoutManager = LinearLayoutManager(bookingInfoDetailsRecyclerView.context)
        bookingInfoDetailsRecyclerView.adapter = FacilitiesCpAdapter(bookingInfoItems)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
