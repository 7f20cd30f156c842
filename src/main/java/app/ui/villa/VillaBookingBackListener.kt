/*
 * Click handler that clears the villa activity's fragment back stack by popping it once for each
 * entry counted on the stack.
 */
package app.ui.villa

import android.view.View
import com.galvovik.hometeamns.view.villa.VillaActivity
import com.galvovik.hometeamns.view.villa.fragment.VillaBookingFragment

class VillaBookingBackListener(private val fragment: VillaBookingFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val villaActivity = fragment.activity as VillaActivity
        // The count is read once before any pop, because popBackStack only queues each pop and the
        // count does not drop until the queue runs.
        val fragmentManager = villaActivity.supportFragmentManager.backStackEntryCount
        // Pop once for every entry currently on the back stack
        (0 until fragmentManager).forEach { _ ->
            villaActivity.supportFragmentManager.popBackStack()
        }
    }
}
