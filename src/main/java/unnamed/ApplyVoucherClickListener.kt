/*
 * Handles clicks on the voucher selection screen, where owner is cast to VoucherSelectionFragment
 * and kind picks the action. Kind 1 first copies the fragment's selectedVouchers into the voucher
 * list of the host activity named by moduleParam, replacing that list's contents; kind 0 skips the
 * copy. Both kinds then either confirm payment on RegistrationActivity when moduleParam is
 * "registration" or return to the previous screen otherwise. The host activity must match
 * moduleParam, because each branch casts owner.activity to that module's activity class.
 */
package unnamed

import android.view.View
import app.voucher.VoucherSelectionFragment
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity
import com.galvovik.hometeamns.view.promotion.PromotionCPActivity
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.renew.RenewSummaryActivity
import com.galvovik.hometeamns.view.villa.VillaActivity

/**
 * owner is typed Any and cast inside each branch, so an object of the wrong type fails with
 * ClassCastException only when the click happens, not at construction.
 */
class ApplyVoucherClickListener(val kind: Int, val owner: Any) : View.OnClickListener{
    override fun onClick(v: View?) {
        when(kind) {
            0 -> {
                owner as VoucherSelectionFragment
                // Only the registration flow moves on to payment confirmation here; every other
                // module goes back to the screen that opened the voucher list.
                if(owner.moduleParam == "registration") {
                    (owner.activity as RegistrationActivity).onPaymentConfirmed()
                }else {
                    owner.requireActivity().onBackPressed()
                }
            }
            1 -> {
                owner as VoucherSelectionFragment
                // Hand the selected vouchers back to the calling module's activity
                owner.moduleParam?.let {
                    // Clearing before addAll leaves the activity's list holding exactly the
                    // current selection, so reapplying never duplicates vouchers; a null
                    // moduleParam skips the copy entirely.
                    when (it) {
                        "registration" -> {
                            (owner.activity as RegistrationActivity).voucherList.clear()
                            (owner.activity as RegistrationActivity).voucherList.addAll(owner.selectedVouchers)
                        }
                        "villa" -> {
                            (owner.activity as VillaActivity).voucherList.clear()
                            (owner.activity as VillaActivity).voucherList.addAll(owner.selectedVouchers)
                        }
                        "family_membership" -> {
                            (owner.activity as FamilyMembershipActivity).vouchers.clear()
                            (owner.activity as FamilyMembershipActivity).vouchers.addAll(owner.selectedVouchers)
                        }
                        "renew" -> {
                            (owner.activity as RenewSummaryActivity).appliedVouchers.clear()
                            (owner.activity as RenewSummaryActivity).appliedVouchers.addAll(owner.selectedVouchers)
                        }
                        "promotion" -> {
                            (owner.activity as PromotionCPActivity).voucherList.clear()
                            (owner.activity as PromotionCPActivity).voucherList.addAll(owner.selectedVouchers)
                        }
                        // Any other module has no voucher list to copy into.
                        else -> {}
                    }
                }
                // This runs after the copy, so onPaymentConfirmed and the screen returned to
                // already see the updated voucher list.
                if(owner.moduleParam == "registration") {
                    (owner.activity as RegistrationActivity).onPaymentConfirmed()
                }else {
                    owner.requireActivity().onBackPressed()
                }
            }
            else -> throw NullPointerException()
        }
    }
}
