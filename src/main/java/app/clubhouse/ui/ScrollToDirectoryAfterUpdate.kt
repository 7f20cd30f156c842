package app.clubhouse.ui

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity

/**
 * Same scroll as after a response, run after a data update. position must index a child
 * that is already laid out.
 */
class ScrollToDirectoryAfterUpdate(val host: ClubhouseActivity, val position: Int) : Runnable {
    override fun run() {
        val parentYCoordinate: Float = host.findViewById<RecyclerView>(R.id.recycler_clubhouse_directory).y
        val cv = host.findViewById<RecyclerView>(R.id.recycler_clubhouse_directory).getChildAt(position)
        // The list's y turns the child's y into an offset within the scroll content. Example: 400
        // + 1200 = 1600, plus 270 gives 1870.
        val scrollY = cv.y + parentYCoordinate
        host.findViewById<NestedScrollView>(R.id.nested_scroll_clubhouse).smoothScrollTo(0, scrollY.toInt() + 270)
    }
}
