package app.ui.villa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.ui.adapters.PaymentMethodAdapter
import app.util.logScreenView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.PaymentMethodData
import com.galvovik.hometeamns.view.villa.VillaActivity
import com.galvovik.hometeamns.view.villa.fragment.MakePaymentResponseListener
import com.galvovik.hometeamns.view.villa.fragment.PaymentMethodResponseListener
import com.galvovik.hometeamns.view.villa.fragment.PaymentMethodSelectListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.json.JSONObject

/**
 * Payment method step of a villa booking, opened from VillaCPFragment when the net total is to be
 * paid. It lists the methods for the activity's transaction reference, and Continue makes the
 * payment with the selected one. Payment mode 1 opens the gateway page in VillaPaymentFragment;
 * mode 2 needs no gateway and completes the payment at once.
 */
class VillaPaymentMethodFragment : Fragment() {

    /**
     * -1 until handlePaymentMethodData selects the first returned method.
     */
    var selectedMethodId = -1
    val paymentMethods = ArrayList<PaymentMethodData>()
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = Firebase.analytics
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_villa_booking_payment_method, container, false)

        val villaActivity = activity as VillaActivity
        villaActivity.findViewById<TextView>(R.id.txt_facilities_title).text = getString(R.string.payment)
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_time_left).visibility = View.VISIBLE
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_share).visibility = View.GONE
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.VISIBLE

        // Sends whatever method is selected at tap time, -1 while the list has not loaded.
        view.findViewById<Button>(R.id.btn_rnw_payment_continue).setOnClickListener {
            ApiClient(activity).post(
                null,
                "/payment/make_payment",
                true,
                hashMapOf<String, Any>(
                    "transaction_ref_no" to (activity as VillaActivity).transactionRef,
                    "payment_method_id" to selectedMethodId
                ),
                false,
                true,
                MakePaymentResponseListener(this)
            )
        }

        ApiClient(activity).post(
            null,
            "/payment/get_methods",
            true,
            hashMapOf<String, Any>("transaction_ref_no" to villaActivity.transactionRef),
            false,
            true,
            PaymentMethodResponseListener(this, view)
        )

        return view
    }

    override fun onResume() {
        super.onResume()
        firebaseAnalytics.logScreenView("villa_booking_payment_method")
        (activity as VillaActivity).hideBottomLayout()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<RecyclerView>(R.id.recycler_payment_method)?.adapter = null
    }

    /**
     * Rebuilds the method list from "data"; the first method starts out selected.
     */
    fun handlePaymentMethodData(view: View, response: JSONObject) {
        paymentMethods.clear()
        response.optJSONArray("data")?.let {
            for (i in 0 until it.length()) {
                val obj = it.optJSONObject(i)
                val paymentMethodId = obj.optInt("payment_method_id")
                paymentMethods.add(
                    PaymentMethodData(paymentMethodId, obj.optString("payment_method_name"), obj.optString("image_url"), i == 0)
                )
                if (i == 0) selectedMethodId = paymentMethodId
            }
        }

        val adapter = PaymentMethodAdapter(paymentMethods, requireActivity())
        adapter.onItemClick = PaymentMethodSelectListener(this, adapter)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_payment_method)
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = adapter
    }

    /**
     * Handles the make-payment reply: the expiry timers stop, then mode 1 opens the gateway page
     * (data.payment_mode_ref) and mode 2 completes the payment. Other modes do nothing more.
     */
    fun handlePaymentMode(response: JSONObject) {
        val data = response.optJSONObject("data") ?: return
        val villaActivity = activity as VillaActivity
        villaActivity.cancelTimers()
        when (data.optInt("payment_mode")) {
            1 -> {
                val fragment = VillaPaymentFragment()
                fragment.arguments = Bundle().apply {
                    putString("PAYMENT_MODE_REF_PARAM", data.optString("payment_mode_ref"))
                }
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right
                )
                transaction.replace(R.id.fl_villa, fragment)
                transaction.addToBackStack(null)
                transaction.commit()
            }
            2 -> villaActivity.completePayment()
        }
    }
}
