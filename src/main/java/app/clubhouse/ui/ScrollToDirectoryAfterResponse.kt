package app.clubhouse.ui

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity

/**
 * Scrolls the clubhouse screen so that the directory row at position comes into view.
 * position must index a child that is already laid out.
 */
class ScrollToDirectoryAfterResponse(val host: ClubhouseActivity, val position: Int) : Runnable {
    override fun run() {
        val parentYCoordinate: Float = host.findViewById<RecyclerView>(R.id.recycler_clubhouse_directory).y
        val cv = host.findViewById<RecyclerView>(R.id.recycler_clubhouse_directory).getChildAt(position)
        // A child's y is relative to the RecyclerView, so the RecyclerView's own y is added.
        // Example: child 400 plus list 1200 gives 1600, then 1870 after the 270 offset.
        val scrollY = cv.y + parentYCoordinate
        host.findViewById<NestedScrollView>(R.id.nested_scroll_clubhouse).smoothScrollTo(0, scrollY.toInt() + 270)
    }
}
