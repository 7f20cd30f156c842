/*
 * Applies a user picked in a dialog: it stores their id on the activity, refetches that member's
 * card with progress shown, dismisses the dialog, then logs the screen view.
 */
package com.galvovik.hometeamns.view.profile

import androidx.appcompat.app.AlertDialog
import com.galvovik.hometeamns.models.DMCardUser

internal class CardUserSelectedHandler(
    private val activity: DMCardActivity,
    private val dialog: AlertDialog
) : Function1<DMCardUser, Unit> {

    override fun invoke(user: DMCardUser) {

        activity.crmMemberId = user.id
        activity.getCardInfo(user.id, activity.isAffiliate, true)
        dialog.dismiss()
        activity.logMembershipEvent()

    }
}
