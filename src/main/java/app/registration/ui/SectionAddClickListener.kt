/*
 * Routes the child and social add buttons to openAddMemberFragment, passing CHILD for type CHILD
 * and SOCIAL for any other type.
 */
package app.registration.ui

import android.view.View

class SectionAddClickListener(private val type: Int, private val fragment: FamilySocialFragment): View.OnClickListener {
    companion object {
        const val CHILD = 0
        const val SOCIAL = 1
    }

    override fun onClick(view: View?) {
        if (type == CHILD) {
            fragment.openAddMemberFragment("CHILD")
        } else {
            fragment.openAddMemberFragment("SOCIAL")
        }
    }

}
