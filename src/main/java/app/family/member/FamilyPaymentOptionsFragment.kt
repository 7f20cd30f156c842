/*
 * Shows the payment method choices for a family membership transaction and sends the requests that
 * settle it. On view creation it posts /payment/get_methods with the host activity's
 * transactionRefNo, and the reply goes to PaymentMethodResponseHandler. populatePaymentMethods
 * builds paymentMethods, selectedMethodId and the RecyclerView from such a reply, and
 * startPaymentWebView opens PaymentWebViewActivity when a reply asks for payment_mode 1. The
 * shared GlobalApp.wifiSuggestionsEnabled flag is cleared when the view is made, and if it is true
 * again on a later resume, that resume clears it and posts /payment/complete_payment once.
 */
package app.family.member

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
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
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity
import com.galvovik.hometeamns.view.profile.family.fragment.CompletePaymentResponseHandler
import com.galvovik.hometeamns.view.profile.family.fragment.PaymentMethodResponseHandler
import com.galvovik.hometeamns.view.profile.family.fragment.PaymentMethodSelectedHandler
import org.json.JSONArray
import org.json.JSONObject
import unnamed.FamilyPaymentClickListener

class FamilyPaymentOptionsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Public so the companion functions and the handlers can write them; selectedMethodId stays -1
     * until a reply with at least one method has been listed.
     */
    val paymentMethods = mutableListOf<PaymentMethodData>()
    var selectedMethodId = -1
    companion object {
        private const val DEFAULT_INDEX = 0

        /**
         * Returns without doing anything when the reply has no "data" object, and only
         * payment_mode 1 opens the web view; optInt gives 0 for a missing mode, so that case also
         * does nothing.
         */
        fun startPaymentWebView(c: FamilyPaymentOptionsFragment, json: JSONObject) {
            val data = json.optJSONObject("data") ?: return

            if (data.optInt("payment_mode") == 1) {
                val ref = data.optString("payment_mode_ref")

                c.startActivity(
                    Intent(c.requireContext(), PaymentWebViewActivity::class.java)
                        .apply {
                            putExtra("module", "ADD_FAMILY_TYPE")
                            // The web view gets the same transactionRefNo that the method and
                            // completion requests send.
                            putExtra("transactionRefNo", (c.activity as FamilyMembershipActivity).transactionRefNo)
                            putExtra("paymentModeRef", ref)
                        }
                )
            }
        }

        fun populatePaymentMethods(
            c: FamilyPaymentOptionsFragment,
            view: View,
            json: JSONObject
        ) {

            // Clearing first makes a second reply replace the list instead of appending to it.
            c.paymentMethods.clear()

            val list = json.optJSONArray("data")

            list?.let {

                for (i in 0 until it.length()) {

                    val obj = it.optJSONObject(i)

                    val methodName =
                        obj.optString("payment_method_name")

                    val methodId =
                        obj.optInt("payment_method_id")

                    val imageUrl =
                        obj.optString("image_url")

                    // Only the entry at DEFAULT_INDEX is created as selected; for a data array
                    // with ids 7 then 9, id 7 is marked selected and selectedMethodId becomes 7.
                    c.paymentMethods.add(
                        PaymentMethodData(
                            methodId,
                            methodName,
                            imageUrl,
                            i == DEFAULT_INDEX
                        )
                    )

                    if (i == DEFAULT_INDEX)
                        c.selectedMethodId = methodId
                }
            }

            // A new adapter and layout manager are set on each call, so the RecyclerView is
            // rebuilt from the refreshed list every time.
            val adapter = PaymentMethodAdapter(
                c.paymentMethods,
                c.requireActivity()
            )

            adapter.onItemClick =
                PaymentMethodSelectedHandler(c, adapter)

            val rv =
                view.findViewById<RecyclerView>(
                    R.id.recycler_payment_method
                )

            rv.layoutManager =
                LinearLayoutManager(rv.context)

            rv.adapter = adapter
        }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      param1 = it.getString("param1")
      param2 = it.getString("param2")
    }
      firebaseAnalytics = Firebase.analytics
  }

  override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_family_payment_options, container, false)
        // Clearing the flag here means onResume sends a completion request only if the flag is set
        // to true again after this view is created.
        GlobalApp.wifiSuggestionsEnabled = false
        // The integer picks the action inside FamilyPaymentClickListener: 0 for the back row, 1
        // for the continue button.
        rootView.findViewById<RelativeLayout>(R.id.rlt_rnw_payment_back).setOnClickListener(
            FamilyPaymentClickListener(0, this)
        )
        rootView.findViewById<Button>(R.id.btn_rnw_payment_continue).setOnClickListener(
            FamilyPaymentClickListener(1, this)
        )

        val b1 = ApiClient(activity)

        val payload = hashMapOf<String, Any?>(
            "transaction_ref_no" to (activity as FamilyMembershipActivity).transactionRefNo
        )

        // rootView is handed to the response handler because populatePaymentMethods needs a view
        // to find the RecyclerView in.
        b1.post(
            null,
            "/payment/get_methods",
            true,
            payload,
            false,
            true,
            PaymentMethodResponseHandler(this, rootView)
        )

        return rootView
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        logScreenView(firebaseAnalytics, "my_account_payment_method")
        // The flag is cleared before the request is posted, so later resumes do not send the
        // completion a second time.
        if (GlobalApp.wifiSuggestionsEnabled){
            GlobalApp.wifiSuggestionsEnabled = false
            val b1 = ApiClient(activity)

            val request = hashMapOf<String, Any?>(
                "transaction_ref_no" to (activity as FamilyMembershipActivity).transactionRefNo,
                "data" to JSONObject().apply {
                    val pendingAction = (activity as FamilyMembershipActivity).pendingAction
                    // Members are only sent when there is a pending attachment
                    if (pendingAction != null) {
                        put("members", JSONArray().apply {
                            // pendingAction is parsed as a JSON string, and JSONObject throws
                            // JSONException if it is not valid JSON; only file_name and
                            // file_attachment are copied, and optString turns missing keys into
                            // empty strings.
                            val jsonObject = JSONObject(pendingAction)
                            put(JSONObject().apply {

                                put("file_name", jsonObject.optString("file_name"))
                                put("file_attachment", jsonObject.optString("file_attachment"))

                            })
                        })
                    }
                }
            )

            // The completion reply is handled by CompletePaymentResponseHandler, which gets this
            // fragment.
            b1.post(
                null,
                "/payment/complete_payment",
                true,
                request,
                false,
                true,
                CompletePaymentResponseHandler(this)
            )
        }
    }
}
