/*
 * Opens FamilyMemberFragment in edit mode for one child or social member row. It saves the current
 * step first, finds the member whose id matches the row's tag in the fragment's familyMembers, and
 * passes that member's data, its relationship and every page's params to the form.
 */
package app.registration.ui

import android.view.View
import com.galvovik.hometeamns.R
import kotlinx.android.synthetic.main.child_layout.view.*
import org.json.JSONObject

/** Opens the member form for the child or social member of this row (its id is the row's tag). */
class EditChildClickListener(private val fragment: FamilySocialFragment, private val row: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The step is saved first, so the registration data handed on includes what has been
        // entered so far.
        fragment.saveRegistrationData()
        // The tag must be an Int; the cast fails on any other tag.
        val id = row.rlt_child.tag as Int
        val viewData = JSONObject().put("id", id).put("action", "edit")
        // CHILD is used when no member has this id; if several match, the last one wins.
        var relationship = "CHILD"
        for (i in 0 until fragment.familyMembers.length()) {
            val member = fragment.familyMembers.optJSONObject(i)
            if (member.getInt("id") == id) {
                viewData.put("familyMemberData", member)
                // The relationship is upper-cased, for example "Child" becomes "CHILD".
                relationship = member.optString(fragment.getString(R.string.emergency_relationship)).uppercase()
            }
        }
        fragment.requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fl_registration,
            FamilyMemberFragment.newInstance(fragment.pageOneParams, fragment.pageTwoParams, fragment.pageThreeParams,
                fragment.registrationData.toString(), viewData.toString(), relationship)).commit()
    }
}
