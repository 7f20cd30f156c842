/*
 * Colors the floor spinner's rows by position, finding the spinner through the owner's view and
 * taking colors from the owner's fragment. In the open list, position 0 is grey, the selected row
 * is white on black, and every other row uses the secondary color. Each time the closed spinner is
 * drawn, the fragment's submit buttons are refreshed.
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

class FloorAddressSpinnerAdapter(val owner: AddressLookupOwner, context: Context, resource: Int, textViewResourceId: Int, objects: Array<String>) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView

        // Position 0 is the hint entry and is shown in grey
        val c: Int
        val spinner = owner.view.findViewById<Spinner>(R.id.spinner_floor)
        // Example: with item 2 selected, row 2 is highlighted and rows 0 and 1 are not. When the
        // hint at 0 is selected, no row is highlighted.
        if (position == spinner.selectedItemPosition && position != 0) {
            view.setBackgroundResource(R.color.black)
            c = Color.WHITE
        } else if (position == 0) {
            // Clearing the background matters because a recycled row may still carry the black
            // highlight.
            view.setBackgroundResource(0)
            c = Color.rgb(0x7F, 0x7F, 0x7F)
        } else {
            view.setBackgroundResource(0)
            c = owner.fragment.requireContext().getColor(R.color.colorSecondary)
        }
        view.setTextColor(c)

        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView

        val c = if (position == 0) Color.rgb(0x7F, 0x7F, 0x7F) else owner.fragment.requireContext().getColor(R.color.colorSecondary)
        view.setTextColor(c)

        owner.fragment.updateSubmitButtons()
        return view
    }
}
