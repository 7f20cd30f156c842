/*
 * Handles two actions of VillaFragment: action 0 opens MyBookingActivity with type "villa_access",
 * and action 1 opens a calendar overlay that lives in the VillaActivity layout. Action 1 assumes
 * the host is a VillaActivity. Besides showing the overlay views, it lets the window draw without
 * layout limits and sets backPressBlocked on the activity.
 */
package unnamed

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.facilities.MyBookingActivity
import com.galvovik.hometeamns.view.villa.VillaActivity
import com.galvovik.hometeamns.view.villa.fragment.VillaFragment

class VillaClickListener(val action: Int, val owner: VillaFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val intent = Intent(owner.requireContext(), MyBookingActivity::class.java)
                intent.putExtra("type", "villa_access")
                owner.startActivity(intent)
            }
            1 -> {
                val lnCalendarScrollParent: LinearLayout =
                    (owner.activity as VillaActivity).findViewById<LinearLayout>(
                        R.id.ln_calendar_scroll_parent
                    )
                lnCalendarScrollParent.setVisibility(View.VISIBLE)
                val rltCalendarBackground: RelativeLayout =
                    (owner.activity as VillaActivity).findViewById<RelativeLayout>(
                        R.id.rlt_calendar_background
                    )
                rltCalendarBackground.setVisibility(View.VISIBLE)
                val rectangle = Rect()
                val window: Window = (owner.activity as VillaActivity).getWindow()
                window.decorView.getWindowVisibleDisplayFrame(rectangle)

                // The top of the window's visible display frame, read before FLAG_LAYOUT_NO_LIMITS
                // is added below, is used as the status bar height; for example, a top of 63 px
                // gives a full-width header spacer 63 px high.
                val statusBarHeight: Int = rectangle.top

                val params2 = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    statusBarHeight
                )
                val viewHeaderSpace: View =
                    (owner.activity as VillaActivity).findViewById<View>(R.id.view_header_space)
                viewHeaderSpace.setLayoutParams(params2)
                // This looks up the same view_header_space view again, so the resized spacer is
                // the one made visible.
                val viewSpace: View =
                    (owner.activity as VillaActivity).findViewById<View>(R.id.view_header_space)
                viewSpace.setVisibility(View.VISIBLE)
                (owner.activity as VillaActivity).getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                (owner.activity as VillaActivity).backPressBlocked = true
            }
            else -> {
                // Any other action throws.
                throw NullPointerException()
            }
        }
    }
}
