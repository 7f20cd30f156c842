/*
 * Handles taps for VillaCPFragment inside VillaActivity. Code 0 empties the activity's voucher
 * lists and asks the fragment to fetch e-wallet vouchers again. Code 1 either opens the payment
 * method screen or pays at once, depending on netTotal. Other codes throw NullPointerException.
 */
package unnamed

import android.view.View
import app.network.ApiClient
import app.ui.villa.VillaPaymentMethodFragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.villa.VillaActivity
import com.galvovik.hometeamns.view.villa.fragment.VillaCPFragment
import com.galvovik.hometeamns.view.villa.fragment.PostMakePaymentCallback

class VillaPaymentClickListener(
    private val action: Int, private val owner: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val context = owner as VillaCPFragment
                val activity = context.activity as VillaActivity
                // Both lists are cleared before getEWalletVoucherAPI runs, so the reload starts
                // empty with no voucher left applied.
                activity.voucherList.clear()
                activity.appliedVouchers.clear()
                context.getEWalletVoucherAPI()
            }
            
            1 -> {
                val context = owner as VillaCPFragment
                // A netTotal of -1.0, or any value above zero, leads to the payment method screen:
                // 12.5 or -1.0 opens VillaPaymentMethodFragment on the back stack. Any other
                // value, such as 0.0 or -3.0, skips that screen. It posts make_payment with
                // payment_method_id 0 and no token, and the reply goes to PostMakePaymentCallback.
                if (context.netTotal == -1.0 || context.netTotal > 0) {
                    context.requireActivity().supportFragmentManager.beginTransaction().apply {
                        setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right
                        )
                        replace(R.id.fl_villa, VillaPaymentMethodFragment())
                        addToBackStack(null)
                    }.commit()
                } else {
                    val apiClient = ApiClient(context.activity)
                    val requestParams = HashMap<String, Any?>()
                    requestParams["transaction_ref_no"] =
                        (context.activity as VillaActivity).transactionRef
                    requestParams["payment_method_id"] = 0
                    apiClient.post(
                        token = null,
                        path = "/payment/make_payment",
                        isDialogShow = true,
                        params = requestParams,
                        isRetry = false,
                        completionHandler = PostMakePaymentCallback(context)
                    )
                }
            }
            
            else -> throw NullPointerException()
        }
    }
}
