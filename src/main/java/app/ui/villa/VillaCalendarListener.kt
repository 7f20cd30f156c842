package app.ui.villa

import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.CustomScrollCalendar
import com.galvovik.hometeamns.view.villa.VillaActivity
import com.galvovik.hometeamns.view.villa.fragment.VillaFragment

/**
 * Close listener of the villa list's scroll calendar, called when the calendar is closed and when
 * a full range is picked. It hides the calendar overlay that VillaClickListener (kind 1) opened,
 * and, when the committed range differs from the list's dates, takes it as the list's check-in and
 * check-out dates (dd/MM/yyyy) and reloads the villa list.
 */
class VillaCalendarListener(
    private val fragment: VillaFragment,
    /** The villa list's root view. */
    val rootView: View
) : CustomScrollCalendar.OnCloseListener {

    override fun onClose(view: View) {
        val calendar = view as CustomScrollCalendar
        // The calendar can outlive the fragment's attachment; without a VillaActivity there is
        // nothing to hide or reload.
        val activity = fragment.activity as? VillaActivity ?: return

        activity.findViewById<LinearLayout>(R.id.ln_calendar_scroll_parent).visibility = View.GONE
        activity.findViewById<RelativeLayout>(R.id.rlt_calendar_background).visibility = View.GONE
        activity.findViewById<View>(R.id.view_header_space).visibility = View.GONE
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        activity.backPressBlocked = false

        if (calendar.startDate != fragment.checkInDate || calendar.endDate != fragment.checkOutDate) {
            fragment.checkInDate = calendar.startDate
            fragment.checkOutDate = calendar.endDate
            if (fragment.isAdded) {
                fragment.fetchVillas()
            }
        }
    }
}
