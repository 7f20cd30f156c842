/*
 * Renders the relationship spinner inside FamilyMemberFragment. The first row is a grey
 * placeholder, real choices use colorSecondary, and the chosen row is highlighted white on black
 * when the list is open.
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

class RelationshipSpinnerAdapter(private val fragment: FamilyMemberFragment, private val rootView: View, relationshipArray: Array<String>, context: Context, resource: Int, textViewResourceId: Int, objects: Array<String>) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {

    /***
     * Overrides getView & getDropDownView to style the Spinner text
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Uses super.getDropDownView for the closed view too, so it matches the open-list rows in
        // layout.
        var view = super.getDropDownView(position, convertView, parent) as TextView

        // Grey applies only at position 0, which is what shows before the user picks anything.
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
            // Looks up spinner_relationship on each call, so the highlight follows the live
            // selection. Position 0 is never highlighted, even when selected.
            val spinnerView = rootView.findViewById<Spinner>(R.id.spinner_relationship)
            // Set the selected item text color
            if (position == spinnerView.selectedItemPosition && position != 0) {
                view.setBackgroundResource(R.color.black)
                color = Color.WHITE
            } else if (position == 0) {
                // Every branch sets a background, since a recycled convertView may still carry the
                // black highlight.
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
