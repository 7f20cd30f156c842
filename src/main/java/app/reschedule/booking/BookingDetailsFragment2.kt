/*
 * Shows the outcome of rescheduling a villa booking. newInstance packs the booking id, dates and a
 * change flag into arguments, and onCreate unpacks them under the same keys. onCreateView restarts
 * the host's countdown, wires three buttons to RescheduleClickListener, and posts the new dates to
 * the reschedule endpoint. The callback receives this fragment and the inflated view, and
 * showUpdatedBooking renders a response into that view. The host must be RescheduleActivity,
 * because onCreateView casts to it without a check.
 */
package app.reschedule.booking

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.reschedule.RescheduleCountdownTicker
import app.storage.SharedPrefManager
import app.ui.adapters.FacilitiesAdapter
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity
import com.galvovik.hometeamns.view.reschedule.fragment.PostRescheduleVillaBookingCallback
import org.json.JSONArray
import org.json.JSONObject
import unnamed.RescheduleClickListener

class BookingDetailsFragment2 : Fragment() {
    /**
     * Null until onCreate reads the arguments, and then its toString gives "null" in the request
     * body.
     */
    var bookingIdArg: Int? = null
    var checkInDate: String? = null
    var checkOutDate: String? = null
    var ableChangeDate: Boolean = false
    /**
     * Stays -1 until showUpdatedBooking reads booking_id, which optInt turns into 0 when the key
     * is absent.
     */
    var bookingId: Int = -1
    /**
     * Backing list for the details adapter, rebuilt on each showUpdatedBooking call.
     */
    val facilities = mutableListOf<FacilitiesCPData>()

    /**
     * True while this screen is still attached to the reschedule activity, so its dates can still
     * be changed from it.
     */
    fun isDateChangeAllowed(): Boolean = isAdded && activity is RescheduleActivity

    companion object {
        /**
         * Argument keys here must match the ones onCreate reads, or the values come back as
         * defaults.
         */
        fun newInstance(
            bookingId: Int,
            checkIn: String,
            checkOut: String,
            ableChangeDate: Boolean
        ) =
            BookingDetailsFragment2().apply {
                arguments = Bundle().apply {
                    putInt("BOOKING_ID_PARAM", bookingId)
                    putString("CHECK_IN_DATE_PARAM", checkIn)
                    putString("CHECK_OUT_DATE_PARAM", checkOut)
                    putBoolean("ABLE_CHANGE_DATE_PARAM", ableChangeDate)

                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt gives 0 for an absent key, so once arguments exist bookingIdArg is never
            // null.
            bookingIdArg = it.getInt("BOOKING_ID_PARAM")
            checkInDate = it.getString("CHECK_IN_DATE_PARAM")
            checkOutDate = it.getString("CHECK_OUT_DATE_PARAM")
            ableChangeDate = it.getBoolean("ABLE_CHANGE_DATE_PARAM")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(
            R.layout.fragment_booking_updated_details,
            container, false
        )

        (activity as RescheduleActivity).apply {
            // Stop the countdown an earlier view of this screen posted, so only one runs
            removeRunnable()
            // Start the countdown shown on the host activity
            handler = Handler(Looper.getMainLooper())
            runnable = RescheduleCountdownTicker(this)
            // The first tick runs 1000 ms after the view is created, on the main thread.
            handler!!.postDelayed(runnable!!, 1000)

            (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).visibility = View.VISIBLE
            (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_space).visibility = View.VISIBLE
            (activity as RescheduleActivity).findViewById<TextView>(R.id.tv_bookings_detail_title).text = requireActivity().getString(
                R.string.bookings_detail)
            shouldParseDates = true

        }

        // Codes 0, 1 and 2 let the shared listener tell apart the cancel, edit and checkout
        // controls.
        view.findViewById<TextView>(R.id.btn_cancel_booking).setOnClickListener(
            RescheduleClickListener(0, this)
        )
        view.findViewById<RelativeLayout>(R.id.rlt_edit_booking).setOnClickListener(
            RescheduleClickListener(
                1, this
            )
        )
        view.findViewById<TextView>(R.id.btn_proceed_checkout).setOnClickListener(
            RescheduleClickListener(2, this)
        )

        val apiClient = ApiClient(activity)
        val authorization =  SharedPrefManager.getInstance(requireContext()).getAccessToken()
        val requestBody: HashMap<String, String?> = HashMap()
        // A null date becomes the text "null" here, not an omitted field.
        requestBody["start_date"] = this.checkInDate.toString()
        requestBody["end_date"] = this.checkOutDate.toString()
        requestBody["old_villa_booking_id"] = this.bookingIdArg.toString()
        // The inflated view goes to the callback with this fragment, so the response can be drawn
        // into a view that is not yet returned.
        apiClient.post(
            authorization,
            "/villas/reschedule_villa_booking",
            true,
            requestBody,
            false,
            false,
            PostRescheduleVillaBookingCallback(this, view)
        )

        return view
    }

    // Fills the view with the rescheduled booking returned by the server
    fun showUpdatedBooking(view: View, response: JSONObject) {
        // Clearing first keeps a repeated response from adding duplicate rows.
        facilities.clear()
        val data = response.optJSONObject("data")
        if (data != null) {
            val transactionReference = data.optString("transaction_reference")
            bookingId = data.optInt("booking_id")
            val name = data.optString("name")
            // optDouble gives NaN when total_payment is absent, so the label then shows "$NaN".
            val totalPayment = data.optDouble("total_payment")
            val details: JSONArray? = data.optJSONArray("details")
            view.findViewById<TextView>(R.id.txt_villa_title).text = name
            // Two decimals in the default locale; e.g. 1234.5 shows as "$1234.50".
            view.findViewById<TextView>(R.id.txt_total_payment).text =
                "\$" + String.format("%.2f", totalPayment)
            // The list is set up only when details exists, so a response without it leaves the
            // list empty.
            if (details != null) {
                for (i in 0 until details.length()) {
                    val detail = details.optJSONObject(i)
                    val title = detail.optString("title")
                    val content = detail.optString("content")
                    facilities.add(FacilitiesCPData(title, content))
                }
                val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_updated_booking_details)
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                recyclerView.adapter = FacilitiesAdapter(facilities, requireActivity())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        val view = view
        if (view != null) {
            val recyclerView: RecyclerView? = view.findViewById(R.id.recycler_updated_booking_details)
            // Dropping the adapter frees it, its rows and the activity it was given once the view
            // is gone.
            recyclerView?.adapter = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }
}
