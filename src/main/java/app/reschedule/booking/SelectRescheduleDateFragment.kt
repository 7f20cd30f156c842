package app.reschedule.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.formatDateSlash
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.hideCalendar
import com.galvovik.hometeamns.utility.showCalendar
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity
import com.galvovik.hometeamns.view.reschedule.fragment.CreateBookingSessionCallback

/**
 * The date picker step of the reschedule flow. It opens the activity's calendar on the current
 * booking dates. Update Schedule opens a booking session for the picked range; Cancel goes back to
 * the booking details.
 */
class SelectRescheduleDateFragment : Fragment() {

    /**
     * This screen is only opened when the booking may be rescheduled, so the dates stay editable on
     * the next screen.
     */
    val canReschedule = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_select_reschedule_date, container, false)
        val activity = requireActivity() as RescheduleActivity

        // The calendar's buttons live on the activity, so this screen takes them over while shown.
        activity.findViewById<Button>(R.id.btn_update_schedule).setOnClickListener {
            createBookingSession(activity)
        }
        activity.findViewById<RelativeLayout>(R.id.rlt_calendar_cancel).setOnClickListener {
            activity.onBackPressed()
        }

        activity.setupDefaultCalendar()
        activity.findViewById<NestedScrollView>(R.id.nested_scroll_calendar).scrollTo(0, 0)
        showCalendar(activity)
        return view
    }

    override fun onDestroyView() {
        activity?.let { hideCalendar(it) }
        super.onDestroyView()
    }

    /**
     * Nothing is sent until both ends of the range are picked. Both dates go in the slash format.
     */
    private fun createBookingSession(activity: RescheduleActivity) {
        val startDate = activity.startDate ?: return
        val endDate = activity.endDate ?: return
        val params = HashMap<String, String>()
        params["villa_id"] = activity.villaId
        params["start_date"] = formatDateSlash(startDate)
        params["end_date"] = formatDateSlash(endDate)
        ApiClient(activity).post(
            SharedPrefManager.getInstance(activity).getAccessToken(),
            "/villas/create_booking_session",
            true,
            params,
            false,
            true,
            CreateBookingSessionCallback(this)
        )
    }
}
