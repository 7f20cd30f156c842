/*
 * Lists the payment methods available for the reschedule transaction and, once the server accepts
 * a payment, swaps in the web payment page. onCreateView adjusts the host RescheduleActivity's
 * title and bars, wires the continue button and posts get_methods using the activity's
 * paymentError as transaction_ref_no. The two companion functions take this fragment plus a server
 * JSON result: one fills paymentMethods and the list view, the other navigates to
 * PaymentWebFragment. selectedPaymentMethodId is the shared state between them, set here and read
 * by PaymentContinueClickListener when it posts make_payment.
 */
package app.reschedule.booking

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.ui.adapters.PaymentMethodAdapter
import app.storage.SharedPrefManager
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.PaymentMethodData
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity
import com.galvovik.hometeamns.view.reschedule.fragment.PaymentMethodSelectedCallback
import com.galvovik.hometeamns.view.reschedule.fragment.PostPaymentMethodCallback
import org.json.JSONObject

class PaymentMethodFragment : Fragment() {
    val paymentMethods = mutableListOf<PaymentMethodData>()
    /**
     * Stays -1 until onPaymentMethodsLoaded sets it from the first returned method; the continue
     * listener sends whatever value it holds at click time.
     */
    var selectedPaymentMethodId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_reschedule_payment_method, container, false)
        (activity as RescheduleActivity).findViewById<TextView>(R.id.tv_bookings_detail_title).text = requireActivity().getString(R.string.payment)
        (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).visibility = View.VISIBLE
        (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_toolbar).visibility = View.VISIBLE
        (activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_space).visibility = View.GONE

        // The button works before get_methods has answered, so a click can post make_payment with
        // the initial -1.
        view.findViewById<Button>(R.id.btn_rnw_payment_continue).setOnClickListener(PaymentContinueClickListener(this))
        ApiClient(activity).post(
            SharedPrefManager.getInstance(requireContext()).getAccessToken(), "/payment/get_methods", true,
            hashMapOf("transaction_ref_no" to (activity as RescheduleActivity).paymentError), false, true,
            PostPaymentMethodCallback(this, view),
        )

        return view
    }

    override fun onDestroyView() {
        // Detaching the adapter lets the destroyed view drop its reference to the adapter, which
        // holds the activity.
        view?.findViewById<RecyclerView>(R.id.recycler_payment_method)?.adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object : Any() {

        fun onPaymentModeLoaded(fragment: PaymentMethodFragment, result: JSONObject) {
            val data = result.optJSONObject("data")
            // optInt yields 0 when payment_mode is missing, so a missing data object or any mode
            // other than 1 leaves the screen unchanged.
            if (data != null && data.optInt("payment_mode") == 1) {
                val paymentModeRef = data.optString("payment_mode_ref")
                (fragment.activity as RescheduleActivity).cancelCountdowns()
                (fragment.activity as RescheduleActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).visibility = View.GONE
                val nextFragment: Fragment = PaymentWebFragment()
                val bundle = Bundle()
                // PaymentWebFragment reads this key in onCreate and parses the value as a URL.
                bundle.putString("PAYMENT_MODE_REF_PARAM", paymentModeRef)
                nextFragment.arguments = bundle
                val transaction: FragmentTransaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                )
                transaction.replace(R.id.fl_reschedule, nextFragment)
                // Keeping this fragment on the back stack is what lets PaymentWebViewClient's
                // popBackStack return here after completion.
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }

        fun onPaymentMethodsLoaded(fragment: PaymentMethodFragment, view: View, result: JSONObject) {
            // Clearing first means a repeated load replaces the list rather than appending
            // duplicates.
            fragment.paymentMethods.clear()
            val dataArray = result.optJSONArray("data")
            if (dataArray != null) {
                for (index in 0 until dataArray.length()) {
                    val dataObject: JSONObject = dataArray.optJSONObject(index)
                    val name = dataObject.optString("payment_method_name")
                    val id = dataObject.optInt("payment_method_id")
                    val icon = dataObject.optString("image_url")
                    // The first entry is preselected. For data [{id 7}, {id 9}], the flags are
                    // true and false, and selectedPaymentMethodId becomes 7. With a missing or
                    // empty array, the list is empty and the id keeps its previous value.
                    if (index == 0) {
                        fragment.paymentMethods.add(PaymentMethodData(id, name, icon, true))
                        fragment.selectedPaymentMethodId = id
                    } else {
                        fragment.paymentMethods.add(PaymentMethodData(id, name, icon, false))
                    }
                }
            }
            val paymentMethodsAdapter = PaymentMethodAdapter(fragment.paymentMethods, fragment.requireActivity())
            // The adapter receives the same list instance, so item clicks act on
            // fragment.paymentMethods directly.
            paymentMethodsAdapter.onItemClick = PaymentMethodSelectedCallback(fragment, paymentMethodsAdapter)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_payment_method)
            val context: Context = recyclerView.context
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = paymentMethodsAdapter
        }
    }
}
