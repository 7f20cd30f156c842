package unnamed

import android.view.View
import app.network.ApiClient
import app.family.member.FamilyPaymentOptionsFragment
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity
import com.galvovik.hometeamns.view.profile.family.fragment.MakePaymentResponseHandler

/**
 * Handles taps for FamilyPaymentOptionsFragment. Code 0 goes back, 1 makes the payment, and any
 * other code throws NullPointerException.
 */
class FamilyPaymentClickListener(
    private val action: Int,
    private val owner: Any
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val context = owner as FamilyPaymentOptionsFragment
                context.requireActivity().onBackPressed()
            }
            
            1 -> {
                val context = owner as FamilyPaymentOptionsFragment
                val apiClient = ApiClient(context.activity)
                val requestParams = HashMap<String, Any?>()
                // The payment is identified by the activity's transaction reference and the method
                // chosen in the fragment. It is sent with no auth key, and the result goes to the
                // fragment's MakePaymentResponseHandler.
                requestParams["transaction_ref_no"] = (context.activity as FamilyMembershipActivity).transactionRefNo
                requestParams["payment_method_id"] = context.selectedMethodId
                apiClient.post(
                    null,
                    "/payment/make_payment",
                    true,
                    requestParams,
                    false,
                    true,
                    MakePaymentResponseHandler(context)
                )
            }
            
            else -> throw NullPointerException()
        }
    }
}
