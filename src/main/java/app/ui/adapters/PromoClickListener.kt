/*
 * Handles a tap on one row of VoucherAdapter2, reading the row's voucher, activity and analytics
 * through the adapter. A logged-in member gets the deal click logged and PromotionDetailActivity
 * opened with the same four extras PromoAdapter sends. Anyone else sees a dialog whose text
 * depends on the deal's category.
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

class PromoClickListener(val adapter: VoucherAdapter2, val position: Int) : View.OnClickListener {

    override fun onClick(view: View?) {

        // Uses the same membership test as PromoAdapter: a stored access token and a user type of
        // "member" in any case.
        if (SharedPrefManager.getInstance(adapter.activity).isLoggedIn()
            && getSharedUserTypeDesc(adapter.activity).lowercase(Locale.ENGLISH) == "member"
        ) {
            logDealClick(adapter.analytics, adapter.vouchers[position].dealType, adapter.vouchers[position].title)

            val intent = Intent(adapter.activity, PromotionDetailActivity::class.java)

            intent.putExtra(
                "title",
                adapter.vouchers[position].title
            )
            intent.putExtra(
                "id",
                adapter.vouchers[position].id
            )
            intent.putExtra(
                "category",
                adapter.vouchers[position].category
            )
            intent.putExtra(
                "dealType",
                adapter.vouchers[position].dealType
            )
            adapter.activity.startActivity(intent)
        } else {
            var dialogTitle = ""
            var dialogMessage = ""

            // Categories 1 to 4 pick the voucher, promo, flash or giveaway text; for example,
            // category 3 shows the flash title and message. Any other value leaves both strings
            // empty, and the dialog is still shown.
            when (adapter.vouchers[position].category) {
                1 -> {
                    dialogTitle = adapter.activity.getString(R.string.dialog_title_voucher)
                    dialogMessage = adapter.activity.getString(R.string.dialog_message_voucher)
                }
                2 -> {
                    dialogTitle = adapter.activity.getString(R.string.dialog_title_promo)
                    dialogMessage = adapter.activity.getString(R.string.dialog_message_promo)
                }
                3 -> {
                    dialogTitle = adapter.activity.getString(R.string.dialog_title_flash)
                    dialogMessage = adapter.activity.getString(R.string.dialog_message_flash)
                }
                4 -> {
                    dialogTitle = adapter.activity.getString(R.string.dialog_title_giveaway)
                    dialogMessage = adapter.activity.getString(R.string.dialog_message_giveaway)
                }
            }

            showPromoDealsDialog(adapter.activity, dialogTitle, dialogMessage)
        }
    }

}
