/*
 * Supplies the rows of the spinner_login_as spinner in LoginActivity, using the activity to find
 * the spinner and resolve colors so that the drop-down marks the currently selected entry.
 */
package app.login.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.login.LoginActivity

class LoginAsAdapter(
    val activity: LoginActivity,
    mObject: Array<String>,
    context: Context,
    resource: Int,
    textViewResourceId: Int,
    objects: Array<String>
) :
    ArrayAdapter<String>(context, resource, textViewResourceId, objects) {
    /**
     * Recycled rows keep their earlier colors, so both the background and the text color are set
     * on every call, and background resource 0 clears the highlight from rows that are not
     * selected; with item 2 selected, row 2 gets white text on black and the others get
     * colorSecondary.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = super.getDropDownView(position, convertView, parent) as TextView

        val spinner = activity.findViewById<Spinner>(R.id.spinner_login_as)
        val isSelected = (position == spinner.selectedItemPosition)
        val textColor = if (isSelected) Color.WHITE else activity.getColor(R.color.colorSecondary)
        val backgroundRes = if (isSelected) R.color.black else 0
        v.setBackgroundResource(backgroundRes)
        v.setTextColor(textColor)
        return v
    }

    /**
     * The closed spinner reuses the drop-down row built by the parent class and always draws it in
     * colorSecondary, with no selection highlight.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v: TextView =
            super.getDropDownView(position, convertView, parent) as TextView
        v.setTextColor(activity.getColor(R.color.colorSecondary))
        return v
    }
}
