/*
 * Moves from the booking summary to PaymentMethodFragment when the pay button is tapped.
 */
package app.reschedule.booking

import android.view.View
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity

class CheckoutClickListener(private val fragment: BookingSummaryFragment): View.OnClickListener {
    /**
     * Copies the summary's transactionReference into the activity's paymentError field, so that
     * value must already be bound.
     */
    override fun onClick(v: View?) {
        (fragment.activity as RescheduleActivity).paymentError = fragment.transactionReference
        val transaction =
            fragment.requireActivity().supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left,
            android.R.anim.slide_in_left,
            android.R.anim.slide_out_right
        )
        transaction.replace(R.id.fl_reschedule, PaymentMethodFragment())
        // The back stack entry lets Back return to the summary.
        transaction.addToBackStack(null)
        transaction.commit()
    }

}
