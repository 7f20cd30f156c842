/*
 * Dispatches clicks on the family membership confirm-payment screen, where owner is a
 * FamilyCPFragment hosted by FamilyMembershipActivity. Kind 0 goes back. Kind 1 clears both
 * voucher lists on the activity and reloads e-wallet vouchers through the fragment. Kind 2 moves
 * on to payment: it either opens FamilyPaymentOptionsFragment in the activity's container or, when
 * nothing is owed, posts make_payment with payment method 0 and hands the reply to
 * FamilyCPPostMakePaymentCallback.
 */
package unnamed

import android.view.View
import app.network.ApiClient
import app.family.member.FamilyPaymentOptionsFragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity
import com.galvovik.hometeamns.view.profile.family.fragment.FamilyCPFragment
import com.galvovik.hometeamns.view.profile.family.fragment.FamilyCPPostMakePaymentCallback

class FamilyCPClickListener(val kind: Int, val owner: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> (owner as FamilyCPFragment).activity?.onBackPressed()
            // Both lists are emptied before getEWalletVoucherAPI runs, so the reload starts with
            // no selected or applied vouchers.
            1 ->{
                ((owner as FamilyCPFragment).activity as FamilyMembershipActivity).vouchers.clear()
                ((owner as FamilyCPFragment).activity as FamilyMembershipActivity).appliedVouchers.clear()
                owner.getEWalletVoucherAPI()
            }
            2 -> {
                owner as FamilyCPFragment
                // A netTotal of -1.0 is routed like an amount due. Any other value that is not
                // positive, such as 0.0, skips the options screen. Example: 12.5 or -1.0 opens
                // payment options, while 0.0 posts make_payment at once.
                if (owner.netTotal == -1.0 || owner.netTotal > 0.0){
                    owner.requireActivity().supportFragmentManager.beginTransaction().apply {
                        setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right)
                        replace(R.id.fl_family_membership, FamilyPaymentOptionsFragment())
                        // Putting the transaction on the back stack lets a back press return to
                        // the confirm screen, playing the reverse slide animations.
                        addToBackStack(null)
                    }.commit()
                }
                else{
                    // Nothing left to pay: settle the transaction without a payment method
                    ApiClient(owner.activity).post(
                        token = null,
                        path = "/payment/make_payment",
                        params = hashMapOf("transaction_ref_no" to (owner.activity as FamilyMembershipActivity).transactionRefNo,
                            "payment_method_id" to 0),
                        isDialogShow = true,
                        isRetry = false,
                        completionHandler = FamilyCPPostMakePaymentCallback(owner)
                    )
                }
            }
            else -> throw NullPointerException()
        }
    }
}
