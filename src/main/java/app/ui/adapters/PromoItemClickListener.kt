/*
 * Handles a tap on a promotion item. A logged-in member opens the item's detail screen, and
 * everyone else sees an explanatory dialog chosen by the item's category. Member status comes from
 * the stored user type description, compared in lowercase.
 */
package app.ui.adapters

import android.content.Intent
import android.view.View
import app.storage.SharedPrefManager
import app.util.logDealClick
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.getSharedUserTypeDesc
import com.galvovik.hometeamns.utility.showPromoDealsDialog
import com.galvovik.hometeamns.view.promotion.PromotionDetailActivity
import java.util.Locale

class PromoItemClickListener(val owner: PromoAdapter, val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        var title: String = ""
        var message: String = ""
        // Both checks must pass. A logged-in user of any other type falls through to the dialog,
        // the same as a guest.
        if (SharedPrefManager.getInstance(owner.activity).isLoggedIn()) {
            val userType: String = getSharedUserTypeDesc(owner.activity)
            // Lowercasing with Locale.ENGLISH keeps the match independent of the device language,
            // so "Member" or "MEMBER" also passes.
            val type: String = userType.lowercase(Locale.ENGLISH)
            if (type == "member") {
                logDealClick(owner.analytics, owner.items[index].dealType, owner.items[index].title)
                // The detail screen receives title, id, category and dealType as extras under
                // those keys. The return that follows keeps the dialog from also being shown.
                val intent = Intent(owner.activity, PromotionDetailActivity::class.java)
                intent.putExtra("title", owner.items[index].title)
                intent.putExtra("id", owner.items[index].id)
                intent.putExtra("category", owner.items[index].category)
                intent.putExtra("dealType", owner.items[index].dealType)
                owner.activity.startActivity(intent)
                return
            }
        }
        // non-members get an explanatory dialog for the deal's category instead
        when (owner.items[index].category) {
            // Categories 1 to 4 pick the voucher, promo, flash and giveaway texts. Any other
            // category leaves title and message as they were initialised, and the dialog is still
            // shown.
            1 -> {
                title = owner.activity.getString(R.string.dialog_title_voucher)
                message = owner.activity.getString(R.string.dialog_message_voucher)
            }
            2 -> {
                title = owner.activity.getString(R.string.dialog_title_promo)
                message = owner.activity.getString(R.string.dialog_message_promo)
            }
            3 -> {
                title = owner.activity.getString(R.string.dialog_title_flash)
                message = owner.activity.getString(R.string.dialog_message_flash)
            }
            4 -> {
                title = owner.activity.getString(R.string.dialog_title_giveaway)
                message = owner.activity.getString(R.string.dialog_message_giveaway)
            }
        }

        showPromoDealsDialog(owner.activity, title, message)
    }
}
