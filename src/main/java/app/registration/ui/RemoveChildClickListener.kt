/*
 * Removes one family or social member row after the user confirms. The user is asked first; only
 * the positive answer changes anything. That answer deletes the matching entries from the
 * fragment's familyMembers array and detaches the row from its parent layout.
 */
package app.registration.ui

import android.view.View
import android.view.ViewGroup
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showConfirmDialog
import kotlinx.android.synthetic.main.child_layout.view.*

/** Asks, then takes the child or social member of this row (its id is the row's tag) off the list. */
class RemoveChildClickListener(private val fragment: FamilySocialFragment, private val row: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        showConfirmDialog(fragment.requireContext(), "Are you sure you want to remove this family member?",
            "All details entered will be lost.", fragment.requireActivity().getString(R.string.positive_button),
            fragment.requireActivity().getString(R.string.negative_button), { _, _ ->
                val id = row.rlt_child.tag as Int
                // Walks the array from the end, so removing index i never shifts an index still to
                // visit. Every entry whose "id" matches is removed, not just the first.
                for (i in fragment.familyMembers.length() - 1 downTo 0) {
                    if (fragment.familyMembers.optJSONObject(i).getInt("id") == id) fragment.familyMembers.remove(i)
                }
                (row.parent as? ViewGroup)?.removeView(row)
            }, LeavePageCancelListener.INSTANCE)
    }
}
