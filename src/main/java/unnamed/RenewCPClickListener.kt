/*
 * Handles clicks on the renewal confirm-payment screen for a RenewCPFragment inside
 * RenewSummaryActivity. Kind 0 clears the activity's applied and pending voucher lists and fetches
 * e-wallet vouchers again. Kind 1 either starts PaymentOptionsActivity with the transaction
 * reference and a RENEW_TYPE marker or, when netTotal is neither -1.0 nor positive, posts
 * make_payment with method 0 and handles the reply in PostMakePaymentCallback.
 */
package unnamed

import android.content.Intent
import android.view.View
import app.network.ApiClient
import com.galvovik.hometeamns.view.payment.PaymentOptionsActivity
import com.galvovik.hometeamns.view.renew.RenewSummaryActivity
import com.galvovik.hometeamns.view.renew.fragment.RenewCPFragment
import com.galvovik.hometeamns.view.renew.fragment.PostMakePaymentCallback

class RenewCPClickListener(val kind: Int, val owner: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                ((owner as RenewCPFragment).activity as RenewSummaryActivity).appliedVouchers.clear()
                ((owner as RenewCPFragment).activity as RenewSummaryActivity).pendingVouchers.clear()
                owner.getEWalletVoucherAPI()
            }
            1 -> {
                owner as RenewCPFragment
                if (owner.netTotal == -1.0 || owner.netTotal > 0.0){
                    // Payment options open as a separate activity here, unlike the family and
                    // promotion flows, so the transaction reference and type have to travel as
                    // intent extras.
                    val intent = Intent(owner.requireContext(), PaymentOptionsActivity::class.java)
                    intent.putExtra("transactionRefNo", owner.transactionRef)
                    intent.putExtra("type", "RENEW_TYPE")
                    owner.requireActivity().startActivity(intent)
                }
                else{
                    // Nothing left to pay: settle the transaction without a payment method
                    ApiClient(owner.activity).post(
                        null,
                        "/payment/make_payment",
                        true,
                        hashMapOf("transaction_ref_no" to owner.transactionRef.toString(),
                            "payment_method_id" to 0),
                        false,
                        true,
                        PostMakePaymentCallback(owner)
                    )
                }
            }
            else -> throw NullPointerException()
        }
    }
}
