package com.galvovik.hometeamns.view.eWallet.fragment

import android.view.View
import app.ui.adapters.VoucherAdapter
import app.voucher.VoucherSelectionFragment
import com.galvovik.hometeamns.models.ApplyVoucherData

/**
 * Called with the tapped voucher. Toggles it in the fragment's list, then dims and disables the
 * cards whose check icon is tagged 0 (unchecked) once the selected discounts cover the amount.
 */
class ApplyVoucherSelectionHandler(
    private val fragment: VoucherSelectionFragment,
    private val view: View,
    private val adapter: VoucherAdapter
) : (ApplyVoucherData) -> Unit {

    override fun invoke(voucher: ApplyVoucherData) {

        // Toggle selection
        for (i in fragment.selectedVouchers.indices) {
            // Every entry with a matching id is flipped, so duplicate ids all toggle. An unknown
            // id changes nothing, but the rest still runs.
            if (fragment.selectedVouchers[i].id == voucher.id) {
                fragment.selectedVouchers[i].isSelected = !fragment.selectedVouchers[i].isSelected
            }
        }

        fragment.updateSelectedCountText(view)

        // Calculate total selected discount
        var totalDiscount = 0.0
        for (v in fragment.selectedVouchers) {
            if (v.isSelected) totalDiscount += v.discount
        }

        val targetAmount = fragment.totalAmount

        // A negative amount returns here, after the count text is refreshed but before any card
        // changes.
        if (!(targetAmount >= 0)) return

        /**
         * Once the selected discounts reach the amount,
         * hide and disable the cards tagged 0
         */
        if (totalDiscount >= targetAmount) {

            for (i in adapter.holders.indices) {
                val holder = adapter.holders[i]

                // The tag is compared with the boxed Int 0, so a tag of another type, such as 0L
                // or "0", never matches.
                if (holder.applyIcon.tag == 0) {
                    holder.applyIcon.visibility = View.GONE
                    holder.image.alpha = 0.5f
                    holder.title.alpha = 0.5f
                    holder.dateText.alpha = 0.5f
                    holder.cardView.isEnabled = false
                    // The lock is set only when some holder carries tag 0, so the restore branch
                    // runs only after cards were actually hidden. For example, discounts 10 + 15 =
                    // 25 against 20 lock; deselecting 15 leaves 10 < 20 and restores.
                    adapter.selectionLocked = true
                } else {
                    holder.applyIcon.visibility = View.VISIBLE
                    holder.image.alpha = 1f
                    holder.title.alpha = 1f
                    holder.dateText.alpha = 1f
                    holder.cardView.isEnabled = true
                }
            }

        } else {
            // Show all vouchers back
            if (adapter.selectionLocked) {
                for (i in adapter.holders.indices) {
                    val holder = adapter.holders[i]
                    holder.applyIcon.visibility = View.VISIBLE
                    holder.image.alpha = 1f
                    holder.title.alpha = 1f
                    holder.dateText.alpha = 1f
                    holder.cardView.isEnabled = true
                }
                adapter.selectionLocked = false
            }
        }
    }
}
