/*
 * Runs the payment method step. On view creation it requests /payment/get_methods for the current
 * transaction reference, and the companion functions turn responses into screen changes.
 * populatePaymentMethods fills paymentMethods, preselects the first entry and wires the list to
 * its adapter. navigateToPaymentModeRef opens VillaPaymentWebFragment when a response's data has
 * payment_mode 1. selectedMethodId links the list to PaymentContinueListener, which reads it when
 * continue is tapped.
 */
package app.villa.access2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.ui.adapters.PaymentMethodAdapter
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.PaymentMethodData
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import com.galvovik.hometeamns.view.villa.access.fragment.PaymentMethodListCallback
import com.galvovik.hometeamns.view.villa.access.fragment.PaymentMethodSelectedCallback
import org.json.JSONObject

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

class VillaBookingPaymentMethodFragment : Fragment() {

    /**
     * The value -1 means nothing has been chosen yet; populatePaymentMethods sets it to the first
     * method's id.
     */
    var selectedMethodId = -1
    /**
     * The same list instance is given to PaymentMethodAdapter, so it is cleared and refilled
     * rather than replaced.
     */
    val paymentMethods = ArrayList<PaymentMethodData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val param1 = it.getString(ARG_PARAM1)
            val param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_villa_booking_payment_method, container, false)

        // Unlike the details step, this screen shows the activity toolbar, sets its title to the
        // payment string and keeps the divider hidden.
        val title: TextView = (activity as VillaAccessActivity).findViewById(R.id.txt_villa_access_title)
        title.text = requireActivity().getString(R.string.payment)

        val view1: View = (activity as VillaAccessActivity).findViewById(R.id.view_villa_access)
        view1.visibility = View.GONE

        val rlt: RelativeLayout = (activity as VillaAccessActivity).findViewById(R.id.rlt_villa_access_toolbar)
        rlt.visibility = View.VISIBLE

        view.findViewById<Button>(R.id.btn_rnw_payment_continue).setOnClickListener(
            PaymentContinueListener(this)
        )


        // PaymentMethodListCallback is given this fragment and the freshly inflated view, because
        // the fragment's own view is not yet set while onCreateView is running.
        ApiClient(activity).post(
            null,
            "/payment/get_methods",
            true,
            hashMapOf<String, Any>(
                "transaction_ref_no" to (activity as VillaAccessActivity).errorMessage
            ),
            false,
            true,
            PaymentMethodListCallback(this, view)
        )

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter releases it from the recycler when the view is torn down.
        view?.findViewById<RecyclerView>(R.id.recycler_payment_method)?.adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_SELECTION = 0

        fun populatePaymentMethods(
            paymentMethodFragment: VillaBookingPaymentMethodFragment,
            view: View,
            response: JSONObject
        ) {
            paymentMethodFragment.paymentMethods.clear()
            val data = response.optJSONArray("data")
            // With no data array, the list stays empty, the recycler still gets an adapter and
            // selectedMethodId is left unchanged.
            data?.let {

                for (i in 0 until it.length()) {
                    val obj = it.optJSONObject(i)
                    // Missing fields fall back to an empty string for the name and image and to 0
                    // for the id.
                    val paymentMethodName = obj.optString("payment_method_name")
                    val paymentMethodId = obj.optInt("payment_method_id")
                    val imageUrl = obj.optString("image_url")
                    // Only index 0 is marked selected. For example, ids 4 then 7 give row 4
                    // selected and row 7 not, with selectedMethodId set to 4.
                    if (i == 0) {
                        paymentMethodFragment.paymentMethods.add(PaymentMethodData(paymentMethodId, paymentMethodName, imageUrl, true))
                        paymentMethodFragment.selectedMethodId = paymentMethodId
                    } else {
                        paymentMethodFragment.paymentMethods.add(PaymentMethodData(paymentMethodId, paymentMethodName, imageUrl, false))
                    }
                }
            }

            // Setup RecyclerView
            val adapter = PaymentMethodAdapter(
                paymentMethodFragment.paymentMethods, paymentMethodFragment.requireActivity()
            )

            // The click handler receives both the fragment and the adapter it is attached to.
            adapter.onItemClick = PaymentMethodSelectedCallback(paymentMethodFragment, adapter)

            val paymentMethodRecycler = view.findViewById<RecyclerView>(R.id.recycler_payment_method)
            paymentMethodRecycler.layoutManager = LinearLayoutManager(paymentMethodRecycler.context)
            paymentMethodRecycler.adapter = adapter
        }

        fun navigateToPaymentModeRef(
            paymentMethodFragment: VillaBookingPaymentMethodFragment,
            response: JSONObject
        ) {
            // Nothing happens here when there is no data object or when payment_mode is anything
            // other than 1; a missing mode reads as 0.
            val data = response.optJSONObject("data")
            data?.let {
                val paymentMode = it.optInt("payment_mode")
                if (paymentMode == 1) {
                    val modeRef = it.optString("payment_mode_ref")
                    val fragment = VillaPaymentWebFragment()
                    val b = Bundle()
                    b.putString("PAYMENT_MODE_REF_PARAM", modeRef)
                    fragment.setArguments(b)
                    val fm: FragmentManager = paymentMethodFragment.requireActivity().supportFragmentManager
                    val transaction = fm.beginTransaction()
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    transaction.replace(R.id.fl_villa_access, fragment)
                    // This gives the web step a back stack entry, which the web client pops when
                    // the completion page finishes.
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
            }
        }
    }
}
