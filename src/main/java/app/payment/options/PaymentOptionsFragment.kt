/*
 * Lists the payment methods for a transaction and hands the chosen method on to a web payment
 * screen. When the view is built it reads the transaction reference, either its own field or, for
 * the two voucher types, the PromotionCPActivity's value. It then posts that reference to
 * /payment/get_methods with a handler that holds this fragment and its root view, the same pair
 * showPaymentMethods takes. showPaymentMethods fills the shared paymentMethods list, preselects
 * the first entry and attaches the adapter. onPaymentResult opens PaymentWebViewActivity when
 * payment_mode is 1. On resume, a set GlobalApp.wifiSuggestionsEnabled flag is cleared and
 * triggers a single /payment/complete_payment post.
 */
package app.payment.options

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.ui.adapters.PaymentMethodAdapter
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.PaymentMethodData
import com.galvovik.hometeamns.view.payment.PaymentWebViewActivity
import com.galvovik.hometeamns.view.promotion.PromotionCPActivity
import org.json.JSONObject

class PaymentOptionsFragment : Fragment() {

    /**
     * Sent as transaction_ref_no in both requests. For the voucher types it is overwritten with
     * the PromotionCPActivity's value when the view is built.
     */
    @JvmField
    var transactionRefNo: String? = ""
    /**
     * Taken from TYPE_PARAM. It is null when that argument is missing, which skips both voucher
     * branches and logs an empty event name.
     */
    private var type: String? = ""
    /**
     * Stays -1 until showPaymentMethods preselects the first method, so it remains -1 when the
     * response has no entries.
     */
    @JvmField
    var selectedMethodId = -1
    /**
     * This same list object is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    val paymentMethods = mutableListOf<PaymentMethodData>()
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString("TYPE_PARAM")
        }
        firebaseAnalytics = Firebase.analytics
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_payment_options, container, false)

        // Both voucher types assume the host is PromotionCPActivity, and the cast throws
        // ClassCastException under any other activity.
        if (type == "INTERNAL_VOUCHER_TYPE" || type == "EXTERNAL_VOUCHER_TYPE") {
            val txtHeader = (activity as PromotionCPActivity).findViewById<TextView>(R.id.txt_promotion_header)
            txtHeader.text = requireActivity().getString(R.string.payment)
            transactionRefNo = (activity as PromotionCPActivity).transactionRefNo
        }

        // The flag is cleared here, so the completion request in onResume runs only if the flag is
        // set again after the view is built.
        GlobalApp.wifiSuggestionsEnabled = false

        view.findViewById<Button>(R.id.btn_rnw_payment_continue).setOnClickListener(PaymentSubmitClickListener(this))

        val apiClient = ApiClient(activity)
        val httpBodyParams = HashMap<String, String?>().apply {
            put("transaction_ref_no", transactionRefNo)
        }
        apiClient.post(
            null,
            "/payment/get_methods",
            true,
            httpBodyParams,
            false,
            true,
            PaymentMethodResponseHandler(this, view)
        )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The safe calls make this do nothing if the view or the list is absent.
        view?.findViewById<RecyclerView>(R.id.recycler_payment_method)?.adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Both voucher types log the same event. Any other type, including null, logs an empty
        // name.
        val eventName = when (type) {
            "INTERNAL_VOUCHER_TYPE" -> "member_promotion_payment_method"
            "EXTERNAL_VOUCHER_TYPE" -> "member_promotion_payment_method"
            else -> ""
        }
        logScreenView(firebaseAnalytics, eventName)

        // The flag is cleared before posting, so later resumes do not send complete_payment again
        // unless something sets it again.
        if (GlobalApp.wifiSuggestionsEnabled) {
            GlobalApp.wifiSuggestionsEnabled = false
            val apiClient = ApiClient(activity)
            val httpBodyParams = HashMap<String, String?>().apply {
                put("transaction_ref_no", transactionRefNo)
            }
            apiClient.post(
                null,
                "/payment/complete_payment",
                true,
                httpBodyParams,
                false,
                true,
                CompletePaymentResponseHandler(this)
            )
        }
    }

    companion object {
        /**
         * Serves both as the loop start and as the index of the entry that is preselected.
         */
        private const val NO_INDEX = 0

        @JvmStatic
        fun showPaymentMethods(fragment: PaymentOptionsFragment, view: View, response: JSONObject) {
            // Clearing first keeps entries from piling up when a response is handled more than
            // once.
            fragment.paymentMethods.clear()

            // If data is missing or not an array, the list stays empty but an adapter is still
            // attached.
            response.optJSONArray("data")?.let { methods ->
                for (i in NO_INDEX until methods.length()) {
                    val method = methods.optJSONObject(i)
                    val name = method.optString("payment_method_name")
                    // optInt falls back to 0 and optString to an empty string when a key is
                    // absent.
                    val id = method.optInt("payment_method_id")
                    val imageUrl = method.optString("image_url")

                    // The first method is preselected
                    val isSelected = if (i == NO_INDEX) {
                        // For data holding ids 5 and 7, selectedMethodId becomes 5, and only the
                        // first entry has isChecked set to true.
                        fragment.selectedMethodId = id
                        true
                    } else {
                        false
                    }

                    fragment.paymentMethods.add(
                        PaymentMethodData(
                            id = id,
                            name = name,
                            image = imageUrl,
                            isChecked = isSelected
                        )
                    )
                }
            }

            // Each response builds a new adapter. Its click handler receives both the fragment and
            // this adapter.
            val adapter = PaymentMethodAdapter(fragment.paymentMethods, fragment.requireActivity()).apply {
                onItemClick = PaymentMethodSelectedHandler(fragment, this)
            }

            view.findViewById<RecyclerView>(R.id.recycler_payment_method).apply {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
            }
        }

        @JvmStatic
        fun onPaymentResult(fragment: PaymentOptionsFragment, response: JSONObject) {
            // A response without a data object does nothing.
            val data = response.optJSONObject("data")
            data?.let {
                val paymentMode = it.optInt("payment_mode")
                val paymentModeRef = it.optString("payment_mode_ref")

                // Only payment_mode 1 opens the web payment screen. Any other mode leaves the user
                // on this screen.
                if (paymentMode == 1) {
                    // Only the external voucher type stops the promotion activity's countdown
                    // timer and handler callbacks before leaving. The internal type does not stop
                    // them.
                    when (fragment.type) {
                        "EXTERNAL_VOUCHER_TYPE" -> {
                            (fragment.activity as PromotionCPActivity).cancelCountDownTimer()
                            (fragment.activity as PromotionCPActivity).stopHandlerCallbacks()
                        }
                    }

                    // The extras carry the module type, the transaction reference and the
                    // payment_mode_ref returned by the server.
                    val intent = Intent(fragment.requireContext(), PaymentWebViewActivity::class.java).apply {
                        putExtra("module", fragment.type)
                        putExtra("transactionRefNo", fragment.transactionRefNo)
                        putExtra("paymentModeRef", paymentModeRef)
                    }
                    fragment.startActivity(intent)
                }
            }
        }
    }
}
