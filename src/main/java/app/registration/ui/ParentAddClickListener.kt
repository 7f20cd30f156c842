/*
 * Opens the member form to add a parent and chooses the member id for the new entry. It saves the
 * fragment's state first, then replaces the registration container with FamilyMemberFragment
 * carrying an add request, empty member data and the PARENT relationship.
 */
package app.registration.ui

import android.view.View
import com.galvovik.hometeamns.R
import kotlinx.android.synthetic.main.row_layout_parent.view.*
import org.json.JSONObject

/**
 * type is ADULT when no parent row exists yet and PARENT otherwise, as chosen in bindParentAdd.
 */
class ParentAddClickListener(private val type: Int, private val fragment: FamilySocialFragment): View.OnClickListener {
    companion object {
        const val PARENT = 0
        const val ADULT = 1
    }

    override fun onClick(view: View?) {
        // With no parent drawn, the first parent takes id 2.
        if (type == ADULT) {
            fragment.saveRegistrationData()

            val familyMemberViewData = JSONObject()
            familyMemberViewData.put("id", 2)
            familyMemberViewData.put("action", "add")
            familyMemberViewData.put("familyMemberData", JSONObject())
            val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.fl_registration,
                FamilyMemberFragment.newInstance(fragment.pageOneParams,fragment.pageTwoParams,fragment.pageThreeParams,fragment.registrationData.toString(), familyMemberViewData.toString(),
                    "PARENT"))
            transaction.commit()
        } else {

            fragment.saveRegistrationData()
            // The loop keeps only the result for the last row: a last row tagged 2 gives 3, and
            // any other tag gives 2, so a single parent with id 3 makes the new parent id 2.
            var familyMemberId = 2
            for (i in 0 until fragment.parentViews.size) {
                val parent = fragment.parentViews[i]
                val rltParent = parent.rlt_parent
                familyMemberId = if (rltParent.tag == 2) 3 else 2
            }
            val familyMemberViewData = JSONObject()
            familyMemberViewData.put("id", familyMemberId)
            familyMemberViewData.put("action", "add")
            familyMemberViewData.put("familyMemberData", JSONObject())
            val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.fl_registration,
                FamilyMemberFragment.newInstance(fragment.pageOneParams, fragment.pageTwoParams, fragment.pageThreeParams, fragment.registrationData.toString(), familyMemberViewData.toString(), "PARENT")
            )
            transaction.commit()
        }
    }
}
