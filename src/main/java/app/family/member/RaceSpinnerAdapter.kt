/*
 * Colors the race spinner's rows by position, locating the spinner in the given layout view and
 * reading colors through the fragment. The open list shows position 0 in grey, the selected row in
 * white on black and other rows in the secondary color. The closed view uses grey only for the
 * hint, and every time it is drawn it tells the fragment to update its submit buttons.
 */
package app.family.member

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment

class RaceSpinnerAdapter(val fragment: AddEditFamilyMemberFragment, val view: View, isSymbol: Array<String>, context: Context, res: Int, textViewResourceId: Int, objects: Array<String>) : ArrayAdapter<String>(context, res, textViewResourceId, objects) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view = super.getDropDownView(position, convertView, parent) as TextView

        // Position 0 is the hint entry and is shown in grey
        val c: Int
        // this.view refers to the layout field, because the local view here is the row being
        // drawn.
        val spinner = this.view.findViewById<Spinner>(R.id.spinner_race)
        if (position == spinner.selectedItemPosition && position != 0) {
            view.setBackgroundResource(R.color.black)
            c = Color.WHITE
        } else if (position == 0) {
            view.setBackgroundResource(0)
            c = Color.rgb(0x7F, 0x7F, 0x7F)
        } else {
            view.setBackgroundResource(0)
            c = fragment.requireContext().getColor(R.color.colorSecondary)
        }
        view.setTextColor(c)
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        // Example: the hint at 0 shows grey, and after the user picks item 3 the closed spinner
        // shows the secondary color.
        val c = if (position == 0) Color.rgb(0x7F, 0x7F, 0x7F) else fragment.requireContext().getColor(R.color.colorSecondary)
        view.setTextColor(c)

        fragment.updateSubmitButtons()
        return view
    }
}
