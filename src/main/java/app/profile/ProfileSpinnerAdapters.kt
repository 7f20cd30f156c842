/*
 * Gives EditProfileActivity's spinners a shared look: a grey hint at index 0, the current choice
 * highlighted in the open list, and the other entries in the secondary colour. Each subclass only
 * fixes which spinner's selection the drop-down reads. Binding the closed spinner also recomputes
 * the Save button state, so that state follows every redraw of the spinner.
 */
package app.profile

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.profile.EditProfileActivity
import kotlin.jvm.internal.Ref

/**
 * Drop-down of one of EditProfileActivity's spinners: index 0 is the grey hint, the selected entry
 * shows white on black in the open list, the others in the secondary colour. Showing the closed
 * spinner rechecks the Save button.
 */
open class ProfileSpinnerAdapter(
    val activity: EditProfileActivity, private val spinnerId: Int,
    context: Context, resource: Int, textViewResourceId: Int, objects: Array<String>
) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        // The selection is read from the live spinner on each call, so the highlight follows the
        // current choice, not the one at creation.
        val selected = activity.findViewById<Spinner>(spinnerId).selectedItemPosition
        // Resource 0 clears the background, so a recycled row that was highlighted goes back to
        // plain.
        view.setBackgroundResource(if (position == selected && position != 0) R.color.black else 0)
        // The hint at index 0 is never highlighted, even when it is selected; for example, with
        // selection 0 it stays grey.
        view.setTextColor(when {
            position == selected && position != 0 -> Color.WHITE
            position == 0 -> Color.rgb(0x7F, 0x7F, 0x7F)
            else -> activity.getColor(R.color.colorSecondary)
        })
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.setTextColor(if (position == 0) Color.rgb(0x7F, 0x7F, 0x7F) else activity.getColor(R.color.colorSecondary))
        // This runs every time the closed spinner is drawn, so the Save button is rechecked after
        // each new selection.
        EditProfileActivity.updateSaveButtonState(activity)
        return view
    }
}

/**
 * The floor spinner's adapter; the activity also serves as the context.
 */
class FloorSpinnerAdapter(owner: Any, activity: EditProfileActivity, resource: Int, textViewResourceId: Int, objects: Array<String>) :
    ProfileSpinnerAdapter(activity, R.id.spinner_floor, activity, resource, textViewResourceId, objects)

class UnitSpinnerAdapter(owner: Any, activity: EditProfileActivity, resource: Int, textViewResourceId: Int, objects: Array<String>) :
    ProfileSpinnerAdapter(activity, R.id.spinner_unit, activity, resource, textViewResourceId, objects)

/**
 * Like UnitSpinnerAdapter, this reads the unit spinner's selection, but it takes a separate
 * context.
 */
class UnitListAdapter(owner: EditProfileActivity, context: Context, resource: Int, textViewResourceId: Int, objects: Array<String>) :
    ProfileSpinnerAdapter(owner, R.id.spinner_unit, context, resource, textViewResourceId, objects)

/**
 * The nationality, marital status and race adapters differ only in the spinner whose selection
 * they read.
 */
class NationalitySpinnerAdapter(activity: EditProfileActivity, values: Ref.ObjectRef<Array<String>>, context: Context, resource: Int, textViewResourceId: Int, objects: Array<String>) :
    ProfileSpinnerAdapter(activity, R.id.spinner_nationality, context, resource, textViewResourceId, objects)

class MaritalStatusSpinnerAdapter(activity: EditProfileActivity, values: Ref.ObjectRef<Array<String>>, context: Context, resource: Int, textViewResourceId: Int, objects: Array<String>) :
    ProfileSpinnerAdapter(activity, R.id.spinner_marital_status, context, resource, textViewResourceId, objects)

class RaceSpinnerAdapter(activity: EditProfileActivity, values: Ref.ObjectRef<Array<String>>, context: Context, resource: Int, textViewResourceId: Int, objects: Array<String>) :
    ProfileSpinnerAdapter(activity, R.id.spinner_race, context, resource, textViewResourceId, objects)
