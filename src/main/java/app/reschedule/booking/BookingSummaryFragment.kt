/*
 * Shows the payment summary for a rescheduled booking before the user moves on to pay.
 * onCreateView switches the activity header to the confirm-payment state and requests checkout
 * data for the booking id taken from the fragment arguments. The response goes to
 * CheckoutRescheduleBookingCallback together with this fragment and its view. bindSummary fills
 * the original and new date ranges, the facilities list and the total, and stores
 * transactionReference. CheckoutClickListener later reads that field when the pay button is
 * tapped.
 */
package app.reschedule.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.FacilitiesAdapter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.formatDayMonth
import app.util.parseDateSlash
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity
import com.galvovik.hometeamns.view.reschedule.fragment.CheckoutRescheduleBookingCallback
import java.text.ParseException
import org.json.JSONObject

@Suppress("DEPRECATION")
private const val ARG_PARAM_BOOKING_ID = "BOOKING_ID_PARAM"

class BookingSummaryFragment : Fragment() {

    /**
     * Filled only from the arguments in onCreate and appended as-is to the checkout request path.
     */
    private var bookingId: Int? = null
    private var details = mutableListOf<FacilitiesCPData>()
    /**
     * Stays empty until bindSummary runs, so a tap on pay before the response passes an empty
     * reference on.
     */
    var transactionReference = ""




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bookingId = it.getInt(ARG_PARAM_BOOKING_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_booking_sum_payment, container, false)
        (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).visibility =
            View.VISIBLE
        (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_space).visibility =
            View.GONE
        (activity as RescheduleActivity).findViewById<TextView>(R.id.tv_bookings_detail_title).text =
            requireActivity().getString(R.string.confirm_payment)
        // The pay button listener is set right after the request, so it can fire before
        // bindSummary has stored the reference.
        val apiClient = ApiClient(activity)
        apiClient.get(
            SharedPrefManager.getInstance(requireContext()).getAccessToken(),
            StringBuilder("/villa/checkout_reschedule_villa_booking/")
                .append(bookingId).toString(),
            true,
            false,
            true,
            CheckoutRescheduleBookingCallback(this, view)
        )

        view.findViewById<TextView>(R.id.btn_reschedule_make_payment).setOnClickListener(CheckoutClickListener(this))
        return view
    }

    /**
     * Clearing the adapter releases the details list and the activity held by FacilitiesAdapter
     * together with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Detach the list adapter together with the view
        view?.findViewById<RecyclerView>(R.id.recycler_summary_booking_details)?.adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun bindSummary(fragment: BookingSummaryFragment, view: View, json: JSONObject) {
            fragment.details.clear()
            json.optJSONObject("data")?.let { data ->
                val originalBooking = data.optJSONObject("old_booking_date")
                val rescheduleBooking = data.optJSONObject("new_booking_date")
                val jsonDetails = data.optJSONArray("details")
                val totalPayment = data.optDouble("total_amount")
                val referenceNumber = data.optString("transaction_reference")
                fragment.transactionReference = referenceNumber
                // Dates arrive in the slash format and are shown as day and month, for example
                // "Original: <in> - <out>". A parse failure only skips that one line, and the text
                // already there is kept.
                originalBooking?.let {
                    val checkInDate = it.optString("check_in")
                    val checkOutDate = it.optString("check_out")
                    try {
                        view.findViewById<TextView>(R.id.txt_original_booking_date).text =
                            StringBuilder().append("Original").append(": ")
                                .append(formatDayMonth(parseDateSlash(checkInDate)))
                                .append(" - ")
                                .append(formatDayMonth(parseDateSlash(checkOutDate))).toString()
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
                // Same handling for the new dates, under the "Reschedule" label.
                rescheduleBooking?.let {
                    val checkInDate = it.optString("check_in")
                    val checkOutDate = it.optString("check_out")
                    try {
                        view.findViewById<TextView>(R.id.txt_reschedule_booking_date).text = StringBuilder().append("Reschedule").append(": ")
                            .append(formatDayMonth(parseDateSlash(checkInDate)))
                            .append(" - ")
                            .append(formatDayMonth(parseDateSlash(checkOutDate))).toString()
                    } catch (e: ParseException){
                        e.printStackTrace()
                    }
                }

                // The recycler is set up only when a "details" array is present, while the total
                // below is always written.
                if (jsonDetails != null) {
                    for (i in 0 until jsonDetails.length()) {
                        val facilities = jsonDetails.optJSONObject(i)
                        val title = facilities.optString("title")
                        val content = facilities.optString( "content")
                        fragment.details.add(FacilitiesCPData(
                            title = title,
                            desc = content
                        ))
                    }
                    val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_summary_booking_details)
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                    // The adapter shares fragment.details, which is why that list is cleared
                    // rather than replaced.
                    recyclerView.adapter = FacilitiesAdapter(fragment.details,fragment.requireActivity())
                }
                view.findViewById<TextView>(R.id.txt_total_payment).text =
                    "$".plus(String.format("%.2f", totalPayment))
            }
        }
    }
}
