/*
 * Colors the rows of the clubhouse spinner. In the open dropdown, the selected row is white on
 * black and every other row uses the secondary color. The closed spinner also shows its text in
 * the secondary color. The current selection is read from the activity's spinner_clubhouse each
 * time a dropdown row is built.
 */
package app.clubhouse.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity

class ClubhouseSpinnerAdapter(val activity: ClubhouseActivity, ref: Array<String>, context: Context, resource: Int, textViewResourceId: Int, objects: Array<String>) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {
    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
        val vv: View = super.getDropDownView(position, view, parent)
        val tv = vv as TextView
        val textColor: Int
        val spinner = activity.findViewById<Spinner>(R.id.spinner_clubhouse)
        // highlight the currently selected entry, except the first placeholder entry
        if (position == spinner.selectedItemPosition && position != 0) {
            tv.setBackgroundResource(R.color.black)
            textColor = Color.WHITE
        } else {
            textColor = activity.getColor(R.color.colorSecondary)
            // Dropdown views are recycled, so the background must be cleared here. Without this, a
            // row that was highlighted earlier would stay black after the selection moves.
            tv.setBackgroundResource(0)
        }
        tv.setTextColor(textColor)
        return vv
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val vv: View = super.getDropDownView(position, view, parent)
        val tv = vv as TextView
        tv.setTextColor(activity.getColor(R.color.colorSecondary))
        return vv
    }
}
