/*
 * Handles the confirm tap on the booking details step. It requires the terms checkbox to be
 * ticked, and the checkbox is looked up in the view given at construction rather than in the
 * clicked view. It then uses the fragment's netTotal to choose a branch: a zero total is settled
 * directly through /payment/make_payment with method id 0, and any other total moves on to the
 * payment method screen.
 */
package app.villa.access2

import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.FragmentManager
import app.network.ApiClient
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.villa.access.fragment.MakePaymentCallback
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity

class ConfirmTermsListener(
    val detailsFragment: VillaBookingDetailsCPFragment,
    val view: View
) : View.OnClickListener {

    override fun onClick(v: View) {
        val cbTerms = view.findViewById<CheckBox>(R.id.cb_confirm_payment_terms)
        if (cbTerms.isChecked) {
            val fragment = detailsFragment
            // A total of -1.0 is excluded here, so it takes the payment method path just as a
            // positive total does, while 0.0 or any other non-positive value posts directly. For
            // example, 0.0 gives true, while -1.0 and 25.0 give false.
            val isPaymentZero = fragment.netTotal != -1.0 && !(fragment.netTotal > 0.0)
            if (isPaymentZero) {
                ApiClient(fragment.activity).post(
                    null,
                    "/payment/make_payment",
                    true,
                    hashMapOf<String, Any>(
                        "transaction_ref_no" to (fragment.activity as VillaAccessActivity).errorMessage,
                        "payment_method_id" to 0
                    ),
                    false,
                    true,
                    MakePaymentCallback(fragment)
                )
            } else {
                val fm: FragmentManager = fragment.requireActivity().supportFragmentManager
                val transaction = fm.beginTransaction()
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                transaction.replace(R.id.fl_villa_access, VillaBookingPaymentMethodFragment())
                transaction.addToBackStack(null)
                transaction.commit()
            }
        } else {
            detailsFragment.requireContext().showShortToast("Please read and agree to the Terms & Conditions.")
        }
    }
}
