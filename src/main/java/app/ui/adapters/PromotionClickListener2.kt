/*
 * Handles a tap on a promotion row of PromotionAdapter2. A logged-in user whose type description
 * is "member", in any letter case, has the click logged to analytics and PromotionDetailActivity
 * opened with the promotion's title, id, category and dealType. Everyone else sees a dialog whose
 * title and message depend on the promotion's category. The position is captured at construction,
 * so the listener indexes adapter.promotions at that fixed position.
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

class PromotionClickListener2(private val adapter: PromotionAdapter2, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (SharedPrefManager.getInstance(adapter.activity).isLoggedIn) {
            val userType = getSharedUserTypeDesc(adapter.activity)
            // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device
            // locale; for example, a Turkish locale would lowercase "I" to a dotless "ı".
            if (userType.lowercase(Locale.ENGLISH) == "member") {
                logDealClick(
                    adapter.analytics,
                    adapter.promotions[position].dealType,
                    adapter.promotions[position].title
                )

                val intent = Intent(adapter.activity, PromotionDetailActivity::class.java)
                intent.putExtra("title", adapter.promotions[position].title)
                intent.putExtra("id", adapter.promotions[position].id)
                intent.putExtra("category", adapter.promotions[position].category)
                intent.putExtra("dealType", adapter.promotions[position].dealType)

                adapter.activity.startActivity(intent)

                // Returning here skips the dialog, so members go straight to the detail screen.
                return
            }
        }

        var title = ""
        var message = ""

        // Categories 1 to 4 select the voucher, promo, flash or giveaway texts; any other category
        // leaves both strings empty.
        when (adapter.promotions[position].category) {
            1 -> {
                title = adapter.activity.getString(R.string.dialog_title_voucher)
                message = adapter.activity.getString(R.string.dialog_message_voucher)
            }
            2 -> {
                title = adapter.activity.getString(R.string.dialog_title_promo)
                message = adapter.activity.getString(R.string.dialog_message_promo)
            }
            3 -> {
                title = adapter.activity.getString(R.string.dialog_title_flash)
                message = adapter.activity.getString(R.string.dialog_message_flash)
            }
            4 -> {
                title = adapter.activity.getString(R.string.dialog_title_giveaway)
                message = adapter.activity.getString(R.string.dialog_message_giveaway)
            }
        }

        // Reached by logged-out users, by logged-in users who are not members, and so for any
        // category.
        showPromoDealsDialog(adapter.activity, title, message)
    }
}
