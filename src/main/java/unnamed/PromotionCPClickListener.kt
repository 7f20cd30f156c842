/*
 * Handles two clicks on the promotion confirm-payment screen, with owner cast to
 * PromotionCPFragment under PromotionCPActivity. Kind 0 empties the activity's selected and
 * available voucher lists, then has the fragment load e-wallet vouchers again. Kind 1 either
 * pushes PaymentOptionsFragment, telling it through its arguments which voucher type is being paid
 * for, or, when no amount is due, posts make_payment with payment method 0 and lets
 * PromotionCPPostMakePaymentCallback handle the reply.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.network.ApiClient
import app.payment.options.PaymentOptionsFragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.promotion.PromotionCPActivity
import com.galvovik.hometeamns.view.promotion.fragment.PromotionCPFragment
import com.galvovik.hometeamns.view.promotion.fragment.PromotionCPPostMakePaymentCallback

class PromotionCPClickListener(val kind: Int, val owner: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            // Both lists are cleared first, so the reload replaces them rather than adding to the
            // old entries.
            0 -> {
                ((owner as PromotionCPFragment).activity as PromotionCPActivity).voucherList.clear()
                ((owner as PromotionCPFragment).activity as PromotionCPActivity).availableVouchers.clear()
                (owner as PromotionCPFragment).loadEWalletVouchers()
            }
            1 -> {
                owner as PromotionCPFragment
                // A total of -1.0 or any positive value needs a payment method; anything else is
                // settled with payment method 0.
                if (owner.netTotal == -1.0 || owner.netTotal > 0.0) {
                    // Any dealType other than exactly "internal_voucher", including null, maps to
                    // EXTERNAL_VOUCHER_TYPE. Example: "internal_voucher" gives
                    // INTERNAL_VOUCHER_TYPE, and "partner" gives EXTERNAL_VOUCHER_TYPE.
                    val type =
                        if (owner.dealType != "internal_voucher") "EXTERNAL_VOUCHER_TYPE" else "INTERNAL_VOUCHER_TYPE"
                    val fragment: Fragment = PaymentOptionsFragment()
                    val bundle = Bundle()
                    bundle.putString("TYPE_PARAM", type)
                    // The arguments are attached before the transaction commits, so
                    // PaymentOptionsFragment can read TYPE_PARAM once it is created.
                    fragment.arguments = bundle
                    owner.requireActivity().supportFragmentManager.beginTransaction().apply {
                        setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right)
                        replace(R.id.fl_promotions_confirm_payment, fragment)
                        addToBackStack(null)
                    }.commit()
                } else {
                    // Nothing left to pay: settle the transaction without a payment method
                    ApiClient(owner.activity).post(
                        token = null,
                        path = "/payment/make_payment",
                        params = hashMapOf("transaction_ref_no" to (owner.activity as PromotionCPActivity).transactionRefNo,
                            "payment_method_id" to 0),
                        isDialogShow = true,
                        isRetry = false,
                        completionHandler = PromotionCPPostMakePaymentCallback(owner)
                    )
                }
            }
            else -> throw NullPointerException()
        }
    }
}
