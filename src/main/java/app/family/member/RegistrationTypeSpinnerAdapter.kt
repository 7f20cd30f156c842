/*
 * Colors the registration type spinner's rows by position, with the spinner taken from the given
 * layout and colors from the family member fragment. The dropdown draws the hint at 0 in grey,
 * highlights the selected row in white on black, and uses the secondary color for the rest.
 * Whenever the closed spinner is drawn, it sets grey or the secondary color and asks the fragment
 * to update its submit buttons.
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

class RegistrationTypeSpinnerAdapter(val fragment: AddEditFamilyMemberFragment, val view: View, isSymbol: Array<String>, context: Context, res: Int, textViewResourceId: Int, objects: Array<String>) : ArrayAdapter<String>(context, res, textViewResourceId, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view = super.getDropDownView(position, convertView, parent) as TextView

        // Position 0 is the hint entry and is shown in grey
        val c: Int
        val spinner = this.view.findViewById<Spinner>(R.id.spinner_registration_type_drop_down)
        // The hint row is excluded from the highlight, so when 0 is selected no row turns black.
        if (position == spinner.selectedItemPosition && position != 0) {
            view.setBackgroundResource(R.color.black)
            c = Color.WHITE
        } else if (position == 0) {
            view.setBackgroundResource(0)
            c = Color.rgb(0x7F, 0x7F, 0x7F)
        } else {

            // Every branch sets both background and text color, because recycled rows keep
            // whatever they had last.
            view.setBackgroundResource(0)
            c = fragment.requireContext().getColor(R.color.colorSecondary)
        }
        view.setTextColor(c)
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        val c: Int = if (position == 0) Color.rgb(0x7F, 0x7F, 0x7F) else fragment.requireContext().getColor(R.color.colorSecondary)
        view.setTextColor(c)
        fragment.updateSubmitButtons()
        return view
    }
}
