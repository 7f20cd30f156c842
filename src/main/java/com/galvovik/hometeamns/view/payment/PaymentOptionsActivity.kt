package com.galvovik.hometeamns.view.payment

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.payment.PaymentFinishBackCallback
import app.ui.MainActivity
import app.ui.adapters.PaymentMethodAdapter
import com.android.volley.VolleyError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.PaymentMethodData
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject
import unnamed.PaymentClickListener

/**
 * Payment methods of a renewal (type RENEW_TYPE) or corporate upgrade (CORPORATE_TYPE) transaction
 * (extra transactionRefNo): P/get_methods lists them, Continue sends P/make_payment and opens the
 * gateway page in PaymentWebViewActivity. Back from the gateway, or back here, hands the
 * transaction reference to the calling summary through PaymentFinishBackCallback; that screen
 * completes the payment on resume when the web view set GlobalApp.wifiSuggestionsEnabled.
 */
class PaymentOptionsActivity : MainActivity() {

    @JvmField
    var paymentType: String? = null
    @JvmField
    var transactionRefNo: String? = null
    @JvmField
    var selectedPaymentMethodId = -1
    private val paymentMethods = mutableListOf<PaymentMethodData>()
    private val finishBackCallback = PaymentFinishBackCallback(this, true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_family_payment_options)
        paymentType = intent.getStringExtra("type")
        transactionRefNo = intent.getStringExtra("transactionRefNo")
        onBackPressedDispatcher.addCallback(this, finishBackCallback)
        GlobalApp.wifiSuggestionsEnabled = false

        findViewById<RelativeLayout>(R.id.rlt_rnw_payment_back).setOnClickListener(PaymentClickListener(0, this))
        findViewById<Button>(R.id.btn_rnw_payment_continue).setOnClickListener(PaymentClickListener(2, this))

        ApiClient(this).post(null, "/payment/get_methods", true, hashMapOf("transaction_ref_no" to transactionRefNo), false, true) { result, response, _ ->
            if (result == "success" && response != null) handleReply(response) { showPaymentMethods(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the gateway's return address: the summary underneath completes the payment.
        if (GlobalApp.wifiSuggestionsEnabled) finishBackCallback.handleOnBackPressed()
    }

    private fun showPaymentMethods(json: JSONObject) {
        paymentMethods.clear()
        val methods = json.optJSONArray("data")
        for (i in INITIAL_INDEX until (methods?.length() ?: 0)) {
            val method = methods!!.optJSONObject(i)
            val id = method.optInt("payment_method_id")
            if (i == INITIAL_INDEX) selectedPaymentMethodId = id
            paymentMethods.add(PaymentMethodData(id, method.optString("payment_method_name"), method.optString("image_url"), i == INITIAL_INDEX))
        }
        val adapter = PaymentMethodAdapter(paymentMethods, this)
        adapter.onItemClick = { picked ->
            paymentMethods.forEach { it.isChecked = it.id == picked.id }
            selectedPaymentMethodId = picked.id
            adapter.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.recycler_payment_method).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    /** Parses an envelope: a success goes to onSuccess, a refusal or bad JSON shows a dialog. */
    fun handleReply(response: String, onSuccess: (JSONObject) -> Unit) {
        try {
            val json = JSONObject(response)
            if (json.optBoolean("is_success")) onSuccess(json)
            else showDismissableAlert(this, "", json.optString("response_message"))
        } catch (e: JSONException) {
            showDismissableAlert(this, "", getString(R.string.general_api_error_message))
        }
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}

/**
 * The make_payment reply of [PaymentOptionsActivity]: payment mode 1 opens the gateway page;
 * mode 2 (nothing to pay) goes straight back for completion.
 */
class PaymentOptionsMakePaymentCallback(private val activity: PaymentOptionsActivity) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        if (result != "success" || response == null) return
        activity.handleReply(response) { json ->
            val data = json.optJSONObject("data") ?: return@handleReply
            when (data.optInt("payment_mode")) {
                1 -> activity.startActivity(Intent(activity, PaymentWebViewActivity::class.java)
                    .putExtra("module", activity.paymentType)
                    .putExtra("transactionRefNo", activity.transactionRefNo)
                    .putExtra("paymentModeRef", data.optString("payment_mode_ref")))
                2 -> {
                    GlobalApp.wifiSuggestionsEnabled = true
                    PaymentFinishBackCallback(activity, true).handleOnBackPressed()
                }
            }
        }
    }
}
