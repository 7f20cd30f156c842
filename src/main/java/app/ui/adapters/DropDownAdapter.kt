/*
 * Colours the rows of a spinner list so that the row at the spinner's current selection shows
 * white text on black and every other row shows the secondary colour with no background. The
 * holder's spinner is read on every call, so the highlight follows the live selection rather than
 * a value fixed at construction.
 */
package app.ui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.galvovik.hometeamns.R

class DropDownAdapter(
    private val dropDownHolder: DynamicFieldAdapter.DropDownFieldHolder,
    context: Context,
    resource: Int,
    fieldResource: Int,
    objects: Array<String?>
) : ArrayAdapter<String?>(context, resource, fieldResource, objects) {
    @SuppressLint("UseCompatLoadingForColors")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView

        val color: Int
        // The else branch clears the background with 0 because convertView may be a recycled row
        // that was highlighted before.
        if (position == dropDownHolder.spinner.selectedItemPosition) {
            view.setBackgroundResource(R.color.black)
            color = Color.WHITE
        } else {
            color = context.getColor(R.color.colorSecondary)
            view.setBackgroundResource(0)
        }
        view.setTextColor(color)

        return view
    }

    @SuppressLint("UseCompatLoadingForColors")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The closed spinner view is built from the same row layout as the list, always in the
        // secondary colour and never highlighted.
        val view = super.getDropDownView(position, convertView, parent) as TextView
        val color: Int = context.getColor(R.color.colorSecondary)
        view.setTextColor(color)

        return view
    }
}
