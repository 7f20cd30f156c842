/*
 * Shows one villa booking inside RescheduleActivity and decides whether it can still be moved to
 * new dates. onCreateView changes the host activity's header, wires three controls to open
 * SelectRescheduleDateFragment, and requests the booking named by the activity's "bookingID"
 * intent extra, passing this fragment and its view to GetBookingDetailCallback. bindBookingDetails
 * fills the screen from the response's "data" object, stores the fee and limit days on the
 * fragment, and sets canReschedule. It also hands the villa id and stay dates to the activity and
 * then requests the villa calendar. canReschedule is the shared gate: it stays false until
 * bindBookingDetails sets it, so taps before the response do nothing.
 */
package app.reschedule.booking

import android.annotation.SuppressLint
import android.graphics.Color
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.FacilitiesAdapter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.formatDateSlash
import app.util.formatDateShortYear
import app.util.makeTextLinks
import app.util.parseDateDayMonthAbbrev
import app.util.parseDateSlash
import app.util.setHtmlText
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.view.reschedule.GetCalendarCallback
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity
import com.galvovik.hometeamns.view.reschedule.fragment.GetBookingDetailCallback
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import kotlin.Triple
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

@Suppress("DEPRECATION")
class BookingDetailsFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Both start at zero, so the notice text shows 0 days and $0.00 until bindBookingDetails
     * stores the values from the response and redraws it.
     */
    private var rescheduleLimitDays = 0
    private var additionalFee: Double = 0.0
    /**
     * Read by every navigation handler in onCreateView and written only by bindBookingDetails,
     * which also uses it to pick the card colour.
     */
    var canReschedule = false
    /**
     * The same list object is handed to FacilitiesAdapter, so bindBookingDetails clears and
     * refills it instead of replacing it.
     */
    private var details = mutableListOf<FacilitiesCPData>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every activity cast below needs the host to be RescheduleActivity, otherwise it throws
        // ClassCastException.
        val view = inflater.inflate(R.layout.fragment_booking_details, container, false)
        (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).visibility =
            View.GONE
        (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_space).visibility =
            View.VISIBLE
        (activity as RescheduleActivity).findViewById<TextView>(R.id.tv_bookings_detail_title).text =
            requireActivity().getString(R.string.bookings_detail)

        (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_updated_booking_back)
            .setOnClickListener {
                // Back in the header closes the whole activity rather than popping this fragment.
                requireActivity().finish()
            }
        // This handler, the calendar-cancel handler and the update button handler are identical:
        // when canReschedule is true they post a replace to SelectRescheduleDateFragment 100 ms
        // later on the main thread.
        view.findViewById<CardView>(R.id.card_change_date).setOnClickListener {
            if (canReschedule) {
                Handler(Looper.getMainLooper()).postDelayed({

                    val fragment = SelectRescheduleDateFragment()
                    // Navigate to next fragment
                    val transaction =
                        requireActivity().supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    // The fragment fills the shared fl_reschedule container, and the back stack
                    // entry lets Back return to these details.
                    transaction.replace(R.id.fl_reschedule, fragment)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }, 100)
            }
        }
        // This view belongs to the activity, so its listener is set again each time a view is
        // created and points at the newest fragment instance.
        requireActivity().findViewById<RelativeLayout>(R.id.rlt_calendar_cancel).setOnClickListener {
            if (canReschedule) {
                Handler(Looper.getMainLooper()).postDelayed({

                    val fragment = SelectRescheduleDateFragment()
                    // Navigate to next fragment
                    val transaction =
                        requireActivity().supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    transaction.replace(R.id.fl_reschedule, fragment)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }, 100)
            }
        }
        val btnUpdate = requireActivity().findViewById<Button>(R.id.btn_update_schedule)
        btnUpdate.setOnClickListener {
            if (canReschedule) {
                Handler(Looper.getMainLooper()).postDelayed({

                    val fragment = SelectRescheduleDateFragment()
                    // Navigate to next fragment
                    val transaction =
                        requireActivity().supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    transaction.replace(R.id.fl_reschedule, fragment)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }, 100)
            }
        }
        // This first pass uses the zero defaults. bindBookingDetails redraws the notice once real
        // values arrive.
        bindNotices(view)

        val apiClient = ApiClient(activity)

        // A missing extra gives -1, so no request is sent and canReschedule stays false.
        val bookingId = requireActivity().intent.getIntExtra(
            "bookingID",
            -1
        )

        if (bookingId != -1) {
            apiClient.get(
                SharedPrefManager.getInstance(requireContext()).getAccessToken(),
                "/villa/get_villa_booking_details_by_booking_id/" + bookingId,
                true,
                false,
                true,
                GetBookingDetailCallback(this, view)
            )
        }

        return view
    }

    /**
     * Dropping the adapter releases the details list and the activity that the adapter holds once
     * the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Detach the list adapter together with the view
        view?.findViewById<RecyclerView>(R.id.recycler_booking_details)?.adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The notice text is built from three string resources around the limit and the fee. For
     * example, 3 days and a fee of 25 give "... 3 ... $25.00 ...", and then the phone and email
     * texts inside it become clickable.
     */
    @SuppressLint("SetTextI18n")
    private fun bindNotices(view: View) {
        view.findViewById<TextView>(R.id.tv_booking_notices).text =
            StringBuilder().append(requireActivity().getString(R.string.bookings_notices))
                .append(" ")
                .append(rescheduleLimitDays).append(" ")
                .append(requireActivity().getString(R.string.bookings_notices2))
                .append(" $").append(String.format("%.2f", additionalFee)).append(" ")
                .append(requireActivity().getString(R.string.bookings_notices3)).toString()
        // The phone text is linked to action 0 of ContactClickListener.
        view.findViewById<TextView>(R.id.tv_booking_notices).makeTextLinks(
            requireContext(),
            Triple(false, Triple("5550 0100", null, null), ContactClickListener(0, this))
        )

        // The email text is linked to action 1 of ContactClickListener.
        view.findViewById<TextView>(R.id.tv_booking_notices).makeTextLinks(
            requireContext(),
            Triple(false, Triple("enquiries@mail.example", null, null), ContactClickListener(1, this))
        )
    }

    /**
     * Handles taps on the notice links. The action code picks what to open, and the owning
     * fragment starts the activity.
     */
    class ContactClickListener(private val action: Int, private val owner: BookingDetailsFragment) :View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> {
                    val intent = Intent(Intent.ACTION_DIAL)
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // has to place the call.
                    intent.data = Uri.parse("tel:55500100")
                    owner.startActivity(intent)
                }
                1 -> {
                    // A mailto SENDTO intent is limited to email apps, and the chooser lets the
                    // user pick one.
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "enquiries@mail.example", null))
                    owner.startActivity(Intent.createChooser(intent, "Choose an Email client :"))
                }
                else -> throw NullPointerException()
            }
        }

    }

    companion object {
        /**
         * Called with the booking-details response. The early reset means a response without
         * "data" leaves the list empty and rescheduling off.
         */
        @JvmStatic
        fun bindBookingDetails(owner: BookingDetailsFragment, view: View, json: JSONObject) {
            owner.details.clear()
            owner.canReschedule = false
            json.optJSONObject("data")?.let { data ->
                val referenceNumber = data.optString("transaction_reference")
                val name = data.optString("name")
                val jsonDetails = data.optJSONArray("details")
                // A missing fee falls back to -0.0. Because Double comparison treats -0.0 and 0.0
                // as equal, the check below also skips a fee of exactly zero and leaves the fee
                // text untouched.
                val additionalFee = data.optDouble("additional_fee", -0.0)
                val rescheduleLimitDays = data.optInt("reschedule_booking_date")
                // The villa id goes to the activity next, and the calendar request at the end
                // reads it back from there, so it must be set first.
                val totalPayment = data.optDouble("total_payment")
                (owner.activity as RescheduleActivity).villaId = data.optString("villa_id")
                view.findViewById<TextView>(R.id.txt_reschedule_villa_title).text = name
                if (jsonDetails != null) {
                    // Each title/content pair becomes one FacilitiesCPData row, in array order.
                    for (i in 0 until jsonDetails.length()) {
                        val facilities = jsonDetails.optJSONObject(i)
                        val title = facilities.optString("title")
                        val content = facilities.optString( "content")
                        owner.details.add(
                            FacilitiesCPData(
                                title = title,
                                desc = content
                            )
                        )
                    }
                }
                if (additionalFee != -0.0) {
                    owner.requireActivity().findViewById<TextView>(R.id.txt_booking_fee).setHtmlText(
                        StringBuilder().append(owner.requireActivity().getString(R.string.calendar_additional_fee))
                            .append(" <b>$").append(String.format("%.2f", additionalFee))
                            .append("</b> ")
                            .append(owner.requireActivity()
                                .getString(R.string.calendar_additional_fee2)).toString()
                    )
                }
                // Both values are stored before the notices are redrawn and before the date check,
                // which reads owner.rescheduleLimitDays.
                owner.additionalFee = additionalFee
                owner.rescheduleLimitDays = rescheduleLimitDays
                view.findViewById<TextView>(R.id.txt_total_payment).text =
                    "$".plus(String.format("%.2f", totalPayment))
                val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_booking_details)
                // Apply layout manager
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                // Building a new adapter over the refilled list shows the rows without a separate
                // notify call.
                recyclerView.adapter = FacilitiesAdapter(
                    owner.details,
                    owner.requireActivity()
                )

                owner.bindNotices(view)

                // The stay dates come from the activity's intent extras, not from the response,
                // and are copied to the activity as text.
                val firstApplicableCheckInDate = owner.requireActivity().intent.getStringExtra("checkInDate")
                val firstApplicableCheckOutDate = owner.requireActivity().intent.getStringExtra("checkOutDate")
                (owner.activity as RescheduleActivity).startDateText = firstApplicableCheckInDate
                (owner.activity as RescheduleActivity).endDateText = firstApplicableCheckOutDate
                // The limit date is the check-in date minus the limit days. If parsing fails,
                // canReschedule keeps the false set at the start.
                firstApplicableCheckInDate?.let {
                    try {
                        val limitCalendar = Calendar.getInstance().apply {
                            time = parseDateDayMonthAbbrev(it)
                            add(Calendar.DAY_OF_MONTH, -owner.rescheduleLimitDays) // Subtract limit days
                        }
                        val today = Calendar.getInstance().apply {
                            time = Date()
                        }

                        // Compare only the date part
                        val limitDate = parseDateDayMonthAbbrev(formatDateShortYear(limitCalendar.time))
                        val currentDate = parseDateDayMonthAbbrev(formatDateShortYear(today.time))

                        // Rescheduling is allowed while today is on or before the limit date. With
                        // check-in on the 20th and a 3-day limit, the limit is the 17th: today the
                        // 17th gives 0 (allowed) and the 18th gives a negative value (blocked).
                        val isWithinLimit = (limitDate.time - currentDate.time) >= 0
                        owner.canReschedule = isWithinLimit
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
                // Both dates are converted into the slash format for the activity's Date fields. A
                // ParseException from either one turns rescheduling off, even if the limit check
                // passed.
                try {
                    (owner.activity as RescheduleActivity).startDate = parseDateSlash(
                        formatDateSlash(
                            parseDateDayMonthAbbrev(
                                firstApplicableCheckInDate.toString()
                            )
                        )
                    )
                    (owner.activity as RescheduleActivity).endDate = parseDateSlash(
                        formatDateSlash(
                            parseDateDayMonthAbbrev(
                                firstApplicableCheckOutDate.toString()
                            )
                        )
                    )
                } catch (e: ParseException) {
                    e.printStackTrace()
                    owner.canReschedule = false
                }
                // The card uses the primary colour when rescheduling is allowed and a fixed grey
                // otherwise. It is recoloured on each bind.
                val btnColor = ContextCompat.getColor(owner.requireContext(), R.color.colorPrimary)
                if (owner.canReschedule) {
                    view.findViewById<CardView>(R.id.card_change_date).setCardBackgroundColor(btnColor)
                } else {
                    view.findViewById<CardView>(R.id.card_change_date).setCardBackgroundColor(Color.parseColor("#DADADA"))
                }
                val activity = owner.activity as RescheduleActivity
                // Starts the calendar fetch for the villa id stored above. GetCalendarCallback
                // receives the activity, not this fragment.
                ApiClient(activity).get(
                    SharedPrefManager.getInstance(activity).getAccessToken(),
                    StringBuilder("/villas/v2/get_calendar/")
                        .append(activity.villaId)
                        .toString(),
                    true,
                    false,
                    true,
                    GetCalendarCallback(activity)
                )
            }
        }
    }
}
