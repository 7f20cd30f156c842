/*
 * Shows the payment confirmation screen for a membership upgrade inside CorporateActivity and runs
 * the summary and completion requests for one transaction reference. onCreate reads the reference
 * from the arguments. onCreateView builds the terms section, wires the pay button to
 * PaymentTermsClickListener, and posts /payment/get_summary, handing the reply to a
 * PaymentSummaryCallback. updatePaymentSummary fills the totals and two item lists from the
 * reply's "data" object, writing into fields the fragment owns. onResume reads two GlobalApp
 * values: a non-empty portalHost replaces the reference and is reset, and a true
 * wifiSuggestionsEnabled starts completePayment.
 */
package app.corporate.payment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.adapters.FacilitiesCpAdapter
import app.util.makeTextLinks
import app.util.setHtmlText
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.view.WebViewActivity
import com.galvovik.hometeamns.view.profile.corporate.CorporateActivity
import org.json.JSONObject

class ConfirmPaymentFragment2 : Fragment() {
    /**
     * Sent with toString(), so a null reference is posted as the text "null". onResume can
     * overwrite it.
     */
    @JvmField var transactionRefNo: String? = null
    /**
     * -1.0 means no total is known. updatePaymentSummary falls back to it when "net_total" is
     * absent, and any negative value hides the pay button.
     */
    @JvmField var netTotal: Double = -1.0
    private var grossTotal: Double = -1.0
    /**
     * Backing lists for the two FacilitiesCpAdapter instances. They are cleared before each
     * refill, so a repeated summary does not duplicate rows.
     */
    private val confirmItems = mutableListOf<FacilitiesCPData>()
    private val discountItems = mutableListOf<FacilitiesCPData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            transactionRefNo = it.getString("TRANSACTION_REF_PARAM")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val view = inflater.inflate(R.layout.fragment_corporate_cp, container, false)
        // The host must be CorporateActivity, or this cast throws. The header TextView lives in
        // that activity's layout, not in this fragment's view.
        val activity = activity as CorporateActivity
        val title = activity.findViewById<TextView>(R.id.txt_corporate_header)
        title.text = getString(R.string.confirm_payment)
        //confirm payment details begin
        view.findViewById<TextView>(R.id.txt_confirm_payment_type).text = getString(R.string.upgrade_membership)
        view.findViewById<LinearLayout>(R.id.ln_redeem_section).visibility = View.GONE
        view.findViewById<CardView>(R.id.card_confirm_payment_terms).visibility = View.VISIBLE
        val cbConfirmPaymentTerms: CheckBox = view.findViewById(R.id.cb_confirm_payment_terms)
        cbConfirmPaymentTerms.isEnabled = true
        val txtConfirmPaymentTerms = view.findViewById<TextView>(R.id.txt_confirm_payment_terms)
        setHtmlText(txtConfirmPaymentTerms, "I confirm that I have read and agree to Example Club <b>Membership Terms & conditions.</b>")
        // Tapping the terms phrase opens WebViewActivity, passing the page title and address as
        // the "title" and "url" extras.
        txtConfirmPaymentTerms.makeTextLinks(requireContext(), Triple(false, Triple("Membership Terms & conditions.", null, R.font.helvetica_neue_medium), object : View.OnClickListener{
            override fun onClick(widget: View) {
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("title", "Membership Terms & conditions")
                intent.putExtra("url", "https://www.club.example/membership/")
                startActivity(intent)
            }}))
        val btnMakePayment = view.findViewById<RelativeLayout>(R.id.btn_make_payment)
        // The listener receives the root view as well as the fragment, so it can reach the
        // checkbox and other views inflated here.
        btnMakePayment.setOnClickListener(PaymentTermsClickListener(this, view))
        //confirm payment details end

        //confirm payment summary begin
        var apiCall = ApiClient(activity)
        var postData = HashMap<String, String>()
        postData.put("transaction_ref_no", transactionRefNo.toString())
        // Called on every view creation and authenticated with the stored access token, unlike
        // completePayment, which sends no token.
        apiCall.post(SharedPrefManager.getInstance(requireContext()).getAccessToken(), "/payment/get_summary", true, postData, false, false, PaymentSummaryCallback(this))
        //confirm payment summary end
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter so the RecyclerView does not keep it beyond the view's lifetime.
        view?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A reference handed back through GlobalApp replaces the current one once
        if(GlobalApp.portalHost != "")
        {
            // Because portalHost is reset to "" right after, later resumes keep this reference.
            // The update runs before the completion check, so completion posts the new reference.
            transactionRefNo = GlobalApp.portalHost
            val activity = activity as CorporateActivity
            GlobalApp.portalHost = ""
        }
        // Back from the payment options with a payment to complete (see PaymentOptionsActivity).
        if (GlobalApp.wifiSuggestionsEnabled) completePayment(this)
    }

    companion object {
        /**
         * Clears both lists and detaches both adapters first, so a reply without "data" leaves
         * empty lists rather than stale rows. Every view lookup is null-safe, so a reply that
         * arrives after the view is gone only updates the fields. For example, a gross_total of
         * 120 shows as "$120.00", and a missing value shows as "$-".
         */
        fun updatePaymentSummary(it: ConfirmPaymentFragment2, jsonObject: JSONObject) {
            it.confirmItems.clear()
            it.view?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.adapter = null
            it.discountItems.clear()
            it.view?.findViewById<RecyclerView>(R.id.recycler_discount)?.adapter = null
            val data = jsonObject.optJSONObject("data")
            if (data != null) {
                val packageName = data.optString("name")
                it.netTotal = data.optDouble("net_total", -1.0)
                it.grossTotal = data.optDouble("gross_total", -1.0)
                it.view?.findViewById<TextView>(R.id.txt_confirm_payment_name)?.text = packageName
                it.view?.findViewById<TextView>(R.id.txt_subtotal)?.text = if(it.grossTotal != -1.0) "\$${String.format("%.2f", it.grossTotal)}" else "\$-"
                it.view?.findViewById<TextView>(R.id.txt_total_payment)?.text = if(it.netTotal != -1.0) "\$${String.format("%.2f", it.netTotal)}" else "\$-"
                it.view?.findViewById<TextView>(R.id.txt_total_price_bottom)?.text = if(it.netTotal != -1.0) "\$${String.format("%.2f", it.netTotal)}" else "\$-"

                // The -1.0 fallback hides the button. A net total of exactly 0.0 still shows it.
                if(it.netTotal < 0.0)
                {
                    it.view?.findViewById<RelativeLayout>(R.id.btn_make_payment)?.visibility = View.GONE
                }
                else
                {
                    it.view?.findViewById<RelativeLayout>(R.id.btn_make_payment)?.visibility = View.VISIBLE
                }


                val itemsArray = data.optJSONArray("items")
                if (itemsArray != null) {
                    for (i in 0 until itemsArray.length()) {
                        val item = itemsArray.optJSONObject(i)
                        val itemTitle = item.optString("title")
                        val itemContent = item.optString("content")
                        it.confirmItems.add(FacilitiesCPData(itemTitle, itemContent))
                    }
                    it.view?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.apply {
                        layoutManager = LinearLayoutManager(context)
                        adapter = FacilitiesCpAdapter(it.confirmItems)
                    }
                }

                // If "discount_items" is absent, recycler_discount keeps its current visibility
                // with no adapter. An empty array hides it.
                val discountItemsArray = data.optJSONArray("discount_items")
                if (discountItemsArray != null) {
                    for (i in 0 until discountItemsArray.length()) {
                        val item = discountItemsArray.optJSONObject(i)
                        val itemTitle = item.optString("title")
                        val itemContent = item.optString("content")
                        it.discountItems.add(FacilitiesCPData(itemTitle, itemContent))
                    }
                    it.view?.findViewById<RecyclerView>(R.id.recycler_discount)?.apply {
                        layoutManager = LinearLayoutManager(context)
                        adapter = FacilitiesCpAdapter(it.discountItems)
                    }
                    if (it.discountItems.size > 0) {
                        it.view?.findViewById<RecyclerView>(R.id.recycler_discount)?.visibility = View.VISIBLE
                    } else {
                        it.view?.findViewById<RecyclerView>(R.id.recycler_discount)?.visibility = View.GONE
                    }
                }
            }
        }

        fun completePayment(it: ConfirmPaymentFragment2) {
            // The flag is cleared before the request, so a later onResume does not send the
            // completion again.
            GlobalApp.wifiSuggestionsEnabled = false
            var apiCall = ApiClient(it.activity)
            var postData = HashMap<String, String>()
            postData.put("transaction_ref_no", it.transactionRefNo.toString())
            apiCall.post(null, "/payment/complete_payment", true, postData, false, false, CompletePaymentCallback(
                it
            ))
        }
    }
}
