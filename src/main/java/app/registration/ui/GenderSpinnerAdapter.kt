/*
 * Styles the gender spinner for FamilyMemberFragment. Row 0 is a grey placeholder and other rows
 * use colorSecondary, with the open list's selected row drawn white on black.
 */
package app.registration.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.galvovik.hometeamns.R

/**
 * Index 0 of objects is treated as the placeholder entry by both overrides.
 */
class GenderSpinnerAdapter(private val fragment: FamilyMemberFragment, private val rootView: View, genderArray: Array<String>, context: Context,  resource: Int, textViewResourceId: Int, objects: Array<String>) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {

    /***
     * Overrides getView & getDropDownView to style the Spinner text
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Built through super.getDropDownView, so the closed spinner shares the drop-down row
        // layout.
        var view = super.getDropDownView(position, convertView, parent) as TextView

        var color = if (position == 0) {
            Color.rgb(127,127,127)
        } else {
            fragment.requireContext().getColor(R.color.colorSecondary)
        }
        view.setTextColor(color)

        // Refresh the fragment's button state whenever the selection is drawn
        fragment.updateButtonState()

        return view
    }

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView

        var color: Int
            // The selection is read from spinner_gender in rootView for every row, so it reflects
            // the current choice each time the list opens.
            val spinnerView = rootView.findViewById<Spinner>(R.id.spinner_gender)
            // Set the selected item text color
            if (position == spinnerView.selectedItemPosition && position != 0) {
                view.setBackgroundResource(R.color.black)
                color = Color.WHITE
            } else if (position == 0) {
                // Backgrounds are set in every branch because convertView may be a recycled row
                // that was painted black.
                view.setBackgroundResource(0)
                color = Color.rgb(127,127,127)
            } else {
                color = fragment.requireContext().getColor(R.color.colorSecondary)
                view.setBackgroundResource(0)
            }
        view.setTextColor(color)
        return view
    }
}
