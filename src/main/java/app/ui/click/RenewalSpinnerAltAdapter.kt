/*
 * Styles the renewal spinner, with position 0 acting as a gray hint. Dropdown rows are drawn at 12
 * sp. The row equal to spinner_renewal's current selection gets white text on black, unless it is
 * the hint, and all other rows get the secondary color. The closed view applies the same hint and
 * secondary colors, then calls RenewMembershipActivity.updateNextButton, so the next button is
 * refreshed each time the spinner draws its shown item.
 */
package app.ui.click

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.renew.RenewMembershipActivity

class RenewalSpinnerAltAdapter(
    private val activity: RenewMembershipActivity,
    private val layout: View,
    context: Context,
    resource: Int,
    textViewResourceId: Int,
    objects: Array<String>
) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.textSize = 12f

        // The selection is looked up in layout at each call; e.g. with selection 3, row 3 is white
        // on black, row 0 gray, the rest secondary.
        if (position == layout.findViewById<Spinner>(R.id.spinner_renewal).selectedItemPosition && position != 0) {
            // Set the item text style if it is the selected item
            view.setBackgroundResource(R.color.black)
            view.setTextColor(Color.WHITE)
        } else if (position == 0) {
            // Set the hint text color gray
            view.setBackgroundResource(0)
            view.setTextColor(Color.rgb(127, 127, 127))
        } else {
            // Set the item text style if it is NOT the selected item
            view.setBackgroundResource(0)
            view.setTextColor(activity.getColor(R.color.colorSecondary))
        }
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Builds the closed view through the dropdown path of the base adapter, without changing
        // size or background here.
        val view = super.getDropDownView(position, convertView, parent) as TextView

        if (position == 0) {
            // Set the hint text color gray
            view.setTextColor(Color.rgb(127, 127, 127))
        } else {
            view.setTextColor(activity.getColor(R.color.colorSecondary))
        }

        // Invoked whenever the closed spinner is redrawn, not only when the selection changes.
        RenewMembershipActivity.updateNextButton(activity)

        return view
    }
}
