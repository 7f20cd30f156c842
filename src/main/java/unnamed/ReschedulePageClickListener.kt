/*
 * Handles taps for BookingDetailsFragment and its calendar inside RescheduleActivity. Code 1 opens
 * the calendar only while canReschedule holds. Code 2 copies the calendar's start and end text
 * into the activity's startDate and endDate, then closes it. Code 3 closes the calendar and, if
 * both dates are set, posts a booking session request that CreateBookingSessionCallback handles.
 * Code 0 goes back, and other codes throw NullPointerException.
 */
package unnamed

import android.view.View
import androidx.core.widget.NestedScrollView
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.reschedule.booking.BookingDetailsFragment
import app.util.formatDateSlash
import app.util.parseDateDayMonthAbbrev
import app.util.parseDateSlash
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.hideCalendar
import com.galvovik.hometeamns.utility.showCalendar
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity
import com.galvovik.hometeamns.view.reschedule.fragment.CreateBookingSessionCallback
import java.text.ParseException

class ReschedulePageClickListener(
    private val action: Int,
    private val owner: Any
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val context = owner as BookingDetailsFragment
                context.requireActivity().onBackPressed()
            }
            
            1 -> {
                val context = owner as BookingDetailsFragment
                context.apply {
                    // When canReschedule is false the tap is ignored. Code 2 sets it to false when
                    // a date fails to parse, which blocks this path.
                    if (canReschedule) {
                        (activity as RescheduleActivity).setupDefaultCalendar()
                        requireActivity().findViewById<NestedScrollView>(R.id.nested_scroll_calendar)
                            .scrollTo(0, 0)
                        showCalendar(requireActivity())
                    }
                }
            }
            
            2 -> {
                val context = owner as BookingDetailsFragment
                context.apply {
                    try {
                        val activity = activity as RescheduleActivity
                        // Each date text is parsed as a day with an abbreviated month, formatted
                        // with slashes and parsed back, so the stored value passes through the
                        // slash form. If the start parses but the end throws, startDate keeps its
                        // new value and endDate stays as it was.
                        activity.startDate = formatDateSlash(
                            parseDateDayMonthAbbrev(
                                activity.startDateText
                                    .toString()
                            )
                        ).parseDateSlash()
                        activity.endDate =
                            formatDateSlash(
                                parseDateDayMonthAbbrev(
                                    activity.endDateText
                                        .toString()
                                )
                            )
                                .parseDateSlash()
                    } catch (exception: ParseException) {
                        exception.printStackTrace()
                        canReschedule = false
                    }
                    // The calendar is hidden whether parsing succeeded or not.
                    hideCalendar(requireActivity())
                }
            }
            
            3 -> {
                val context = owner as BookingDetailsFragment
                context.apply {
                    hideCalendar(requireActivity())
                    val activity = activity as RescheduleActivity
                    // The request is sent only when both dates are present; otherwise the tap just
                    // hides the calendar. Unlike the payment posts in this document, this request
                    // carries the stored access token.
                    if (activity.startDate != null && activity.endDate != null) {
                        val apiClient = ApiClient(getActivity())
                        val accessToken =
                            SharedPrefManager.getInstance(requireContext()).accessToken
                        val requestParams = HashMap<String, Any?>()
                        requestParams["villa_id"] = activity.villaId
                        requestParams["start_date"] = formatDateSlash(activity.startDate!!)
                        requestParams["end_date"] = formatDateSlash(activity.endDate!!)
                        
                        apiClient.post(
                            token = accessToken,
                            path = "/villas/create_booking_session",
                            isDialogShow = true,
                            params = requestParams,
                            isRetry = false,
                            completionHandler = CreateBookingSessionCallback(context)
                        )
                    }
                }
            }
            
            else -> throw NullPointerException()
        }
    }
}
