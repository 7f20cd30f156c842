/*
 * Runs a single deal checkout against the server. On first view it creates the transaction if the
 * host activity has none yet, stores the reference and expiry on the host, starts the countdown,
 * and then loads the payment summary. When the host already holds a reference, it only reloads the
 * summary. Each later change, whether choosing a points scheme or adding or removing vouchers,
 * goes through call and ends in bindSummary, which redraws totals and lists from the server's
 * answer. Voucher choice goes out to VoucherSelectionFragment and comes back through the local
 * apply_voucher broadcast. The transaction state lives on PromotionCPActivity, so recreating this
 * fragment does not open a second checkout.
 */
package com.galvovik.hometeamns.view.promotion.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.promotion.PromotionCountdownTicker
import app.storage.SharedPrefManager
import app.ui.adapters.ApplyVoucherAdapter
import app.ui.adapters.FacilitiesCpAdapter
import app.ui.adapters.PointsAdapter
import app.voucher.VoucherSelectionFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.models.Points
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.promotion.PromotionCPActivity
import com.galvovik.hometeamns.view.promotion.PromotionSuccessActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.PromotionCPClickListener

/**
 * Confirm-payment step for buying a deal, shown in PromotionCPActivity's
 * fl_promotions_confirm_payment. PromotionCPActivity passes the deal type, deal id and voucher
 * quantity chosen on PromotionDetailActivity as DEAL_TYPE_PARAM, ID_PARAM and QUANTITY_PARAM.
 * It opens the checkout transaction (/deals_promo_voucher/checkout), shows its summary, lets the
 * member apply e-wallet vouchers (VoucherSelectionFragment, transaction type 5) and +HPoints, and
 * pays through PaymentOptionsFragment, or at once with method 0 when nothing is left to pay.
 */
class PromotionCPFragment : Fragment() {
    /**
     * Sent with dealId and quantity when the checkout transaction is created.
     */
    var dealType = ""
    var dealId = ""
    /**
     * -1 when the quantity argument is missing, as in PromotionCPActivity.
     */
    var quantity = -1
    /** -1.0 until a summary arrives. */
    var netTotal = -1.0
    /**
     * Kept across summaries: bindSummary clears and refills it for each new adapter.
     */
    private val items = mutableListOf<FacilitiesCPData>()

    /**
     * Held in a field so that the same instance can be unregistered later.
     */
    private val voucherReceiver = object : BroadcastReceiver() {
        // Only the checkout on screen applies the chosen vouchers, not one left open below it.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isResumed) addVoucherToBooking()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing string argument becomes the text "null", because toString is called on a
            // null String?.
            dealType = (it.getString("DEAL_TYPE_PARAM") as String?).toString()
            dealId = (it.getString("ID_PARAM") as String?).toString()
            quantity = it.getInt("QUANTITY_PARAM", -1)
        }
        // Stays registered for the fragment's whole life, not just its view's; it is paired with
        // the unregister in onDestroy.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(voucherReceiver, IntentFilter("apply_voucher"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is shared with another checkout; this screen retitles it and shows the redeem
        // section for vouchers and points.
        val view = inflater.inflate(R.layout.fragment_villa_cp, container, false)
        view.findViewById<TextView>(R.id.txt_confirm_payment_type).text = getString(R.string.confirm_payment)
        view.findViewById<LinearLayout>(R.id.ln_redeem_section).visibility = View.VISIBLE
        // PromotionCPClickListener acts on the number: 0 for the voucher picker row, 1 for the
        // payment button.
        view.findViewById<LinearLayout>(R.id.ln_select_voucher).setOnClickListener(PromotionCPClickListener(0, this))
        view.findViewById<RelativeLayout>(R.id.btn_make_payment).setOnClickListener(PromotionCPClickListener(1, this))
        val host = activity as PromotionCPActivity
        // An empty reference means no transaction exists yet; when the view is rebuilt after one
        // was created, checkout is skipped and only the summary is fetched.
        if (host.transactionRefNo.isEmpty()) {
            // quantity is sent as -1 when the argument was missing.
            val params = hashMapOf<String, Any?>("id" to dealId, "deal_type" to dealType, "quantity" to quantity)
            call("/deals_promo_voucher/checkout", params) { json ->
                val data = json.optJSONObject("data") ?: return@call
                host.transactionRefNo = data.optString("transaction_ref_no")
                host.expiryTime = data.optString("expiry_time")
                host.startCountDownTimer()
                // The previous ticker is stopped before a new Handler is made, so only one
                // PromotionCountdownTicker posts at a time; the summary is requested only after
                // the reference is stored, because get_summary needs it.
                host.stopHandlerCallbacks()
                host.handler = Handler(Looper.getMainLooper())
                host.pendingRunnable = PromotionCountdownTicker(host).also { host.handler!!.post(it) }
                call("/payment/get_summary", hashMapOf("transaction_ref_no" to host.transactionRefNo)) { bindSummary(it) }
            }
        } else {
            call("/payment/get_summary", hashMapOf("transaction_ref_no" to host.transactionRefNo)) { bindSummary(it) }
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the exact instance registered in onCreate; skipping it would leave the
        // receiver, and this fragment through it, registered after destruction.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(voucherReceiver)
    }

    /** Posts to the stand-in; a success goes to onSuccess while the fragment is added. */
    private fun call(path: String, params: Map<String, Any?>, onSuccess: (JSONObject) -> Unit) {
        // A failed request is dropped without a message. A rejected reply still shows the server's
        // message. onSuccess runs only while isAdded, because the handlers read the activity and
        // view.
        ApiClient(activity).post(token(), path, true, params, false, false) { result, response, _ ->
            if (result == "success" && response != null) {
                try {
                    val json = JSONObject(response)
                    if (!json.optBoolean("is_success")) showDismissableAlert(activity, "", json.optString("response_message"))
                    else if (isAdded) onSuccess(json)
                } catch (e: JSONException) {
                    showDismissableAlert(activity, "", getString(R.string.general_api_error_message))
                }
            }
        }
    }

    private fun token() = SharedPrefManager.getInstance(requireContext()).accessToken

    private fun bindSummary(json: JSONObject) {
        // Returns early when the view is gone or the reply has no data; the shown totals and
        // netTotal keep their last values then.
        val view = view ?: return
        val data = json.optJSONObject("data") ?: return
        val host = activity as PromotionCPActivity
        // A missing net_total stays -1.0: money prints $- and the button check below hides payment
        // for any negative total, while a total of 0 leaves it visible.
        netTotal = data.optDouble("net_total", -1.0)
        val gross = data.optDouble("gross_total", -1.0)
        view.findViewById<TextView>(R.id.txt_confirm_payment_name).text = data.optString("name")
        view.findViewById<TextView>(R.id.txt_subtotal).text = money(gross)
        view.findViewById<TextView>(R.id.txt_total_payment).text = money(netTotal)
        view.findViewById<TextView>(R.id.txt_total_price_bottom).text = money(netTotal)
        view.findViewById<RelativeLayout>(R.id.btn_make_payment).visibility = if (netTotal < 0) View.GONE else View.VISIBLE
        items.clear()
        items.addAll(rows(data.optJSONArray("items")))
        list(view, R.id.recycler_confirm_payment, FacilitiesCpAdapter(items))
        val discounts = rows(data.optJSONArray("discount_items"))
        // The discount list is hidden when the summary has no discount_items.
        list(view, R.id.recycler_discount, FacilitiesCpAdapter(discounts)).visibility = if (discounts.isEmpty()) View.GONE else View.VISIBLE

        val points = mutableListOf<Points>()
        val schemes = data.optJSONArray("redeemable_points") ?: JSONArray()
        for (i in 0 until schemes.length()) {
            val scheme = schemes.optJSONObject(i)
            // The value is truncated by toInt, so a scheme worth 5.75 with 200 points shows "$5
            // OFF" and "200 +HPoints".
            points.add(Points(scheme.optInt("id"), "$${scheme.optDouble("value", 0.0).toInt()} OFF", "${scheme.optInt("points")} +HPoints", scheme.optBoolean("selected")))
        }
        val available = "[ ${data.optInt("available_points")} +HPoints available to use ]"
        view.findViewById<TextView>(R.id.txt_point_balance).text = available
        // Order decides the message: when redeem_applicable is false that wins even if schemes
        // exist, and only otherwise does an empty list mean too few points.
        view.findViewById<TextView>(R.id.txt_point_balance_title).text = when {
            !data.optBoolean("redeem_applicable") -> "Not applicable for +HPoints redemption"
            points.isEmpty() -> "Insufficient +HPoints"
            else -> "Save using +HPoints"
        }
        val pointsAdapter = PointsAdapter(points, requireActivity())
        // Choosing a scheme allocates it on the server and redraws everything from the reply; no
        // total is computed here.
        pointsAdapter.onSelectionChanged = { id ->
            call("/payment/allocate_points_to_transaction", hashMapOf("transaction_ref_no" to host.transactionRefNo, "point_scheme_id" to id)) { bindSummary(it) }
        }
        list(view, R.id.recycler_points, pointsAdapter).visibility = if (points.isEmpty()) View.GONE else View.VISIBLE
        // The divider shows exactly when the points list is hidden.
        view.findViewById<View>(R.id.view_points_line).visibility = if (points.isEmpty()) View.VISIBLE else View.GONE

        // The vouchers the transaction holds; tapping one takes it off.
        val applied = mutableListOf<ApplyVoucherData>()
        val wallet = data.optJSONArray("voucher_wallet_items") ?: JSONArray()
        for (i in 0 until wallet.length()) applied.add(voucher(wallet.optJSONObject(i), true))
        val voucherAdapter = ApplyVoucherAdapter(applied)
        // Removal clears the flag on the matching host voucher and sends the full remaining set,
        // not the removed id; with ids 4 and 9 applied, tapping 9 sends [4].
        voucherAdapter.selectionListener = { removed ->
            host.voucherList.forEach { if (it.id == removed.id) it.isSelected = false }
            sendVouchers(applied.filter { it.id != removed.id }.map { it.id })
        }
        list(view, R.id.recycler_select_voucher, voucherAdapter)
    }

    private fun list(view: View, id: Int, adapter: RecyclerView.Adapter<*>): RecyclerView =
        view.findViewById<RecyclerView>(id).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }

    /**
     * A missing array gives an empty list; each element's title and content become one summary
     * row.
     */
    private fun rows(array: JSONArray?): List<FacilitiesCPData> =
        (0 until (array?.length() ?: 0)).map { array!!.optJSONObject(it).let { row -> FacilitiesCPData(row.optString("title"), row.optString("content")) } }

    /**
     * Only exactly -1.0 prints $-; every other amount, negatives included, gets two decimals, so
     * 8.5 shows $8.50.
     */
    private fun money(amount: Double) = if (amount != -1.0) "$${"%.2f".format(amount)}" else "$-"

    /**
     * The price is -1.0 when voucher_price is missing.
     */
    private fun voucher(item: JSONObject, selected: Boolean) = ApplyVoucherData(
        item.optInt("id"), item.optString("image"), item.optString("voucher_title"), item.optString("expiry_date"),
        item.optDouble("voucher_price", -1.0), item.optString("terms_and_conditions"), selected)

    /**
     * Fetches the member's e-wallet vouchers: available ones for deals go to the activity's
     * voucherList (those already on the transaction selected), the other available ones to
     * availableVouchers (shown as not valid); then opens VoucherSelectionFragment.
     */
    fun loadEWalletVouchers() {
        val host = activity as PromotionCPActivity
        // Captured before the list is cleared below, so vouchers already on the transaction stay
        // selected after the refetch.
        val held = host.voucherList.filter { it.isSelected }.map { it.id }.toSet()
        // Asks for a single page of up to 999 vouchers; nothing here fetches a second page.
        ApiClient(activity).get(token(), "/deals_promo_voucher/e_wallet_vouchers?page_size=999&page_number=1", true, false, false) { result, response, _ ->
            if (result == "success" && response != null && isAdded) {
                val json = try {
                    JSONObject(response)
                } catch (e: JSONException) {
                    showDismissableAlert(activity, "", getString(R.string.general_api_error_message))
                    return@get
                }
                val items = json.optJSONObject("data")?.optJSONArray("items") ?: JSONArray()
                host.voucherList.clear()
                host.availableVouchers.clear()
                for (i in 0 until items.length()) {
                    val item = items.optJSONObject(i)
                    // Only Available vouchers are kept. A voucher counts as usable for deals when
                    // the JSON text of its transaction_access holds the quoted string Deals, which
                    // matches the element "Deals" exactly.
                    if (item.optString("voucher_status") != "Available") continue
                    val access = item.optJSONArray("transaction_access")?.toString() ?: ""
                    if (access.contains("\"Deals\"")) host.voucherList.add(voucher(item, item.optInt("id") in held))
                    else host.availableVouchers.add(voucher(item, false))
                }
                val selection = VoucherSelectionFragment().apply {
                    arguments = Bundle().apply {
                        putString("MODULE_PARAM", "promotion")
                        // netTotal is still -1.0 here if no summary has arrived yet.
                        putDouble("TOTAL_PARAM", netTotal)
                    }
                }
                // The picker is added over the confirm step with a back-stack entry, not put in
                // its place, so Back removes only the picker and this view stays as it was.
                requireActivity().supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .add(R.id.fl_promotions_confirm_payment, selection)
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    /** The vouchers chosen on VoucherSelectionFragment go onto the transaction. */
    private fun addVoucherToBooking() {
        // Sends every voucher currently selected in the host list, those applied earlier included.
        sendVouchers((activity as PromotionCPActivity).voucherList.filter { it.isSelected }.map { it.id })
    }

    private fun sendVouchers(ids: List<Int>) {
        // The transaction reference goes in reference_code, and the ids go as a JSON array; the
        // reply's summary is drawn through bindSummary.
        val params = hashMapOf<String, Any?>("reference_code" to (activity as PromotionCPActivity).transactionRefNo,
            "transaction_type" to 5, "ids" to JSONArray(ids))
        call("/payment/add_voucher_to_booking", params) { bindSummary(it) }
    }

    /** Completes a transaction settled without the gateway; a paid one opens the success screen. */
    fun completePayment() {
        val host = activity as PromotionCPActivity
        // On success the countdown and ticker stop before the success screen starts, and the flags
        // clear the task, so Back cannot reach the paid checkout.
        call("/payment/complete_payment", hashMapOf("transaction_ref_no" to host.transactionRefNo)) {
            host.cancelCountDownTimer()
            host.stopHandlerCallbacks()
            startActivity(Intent(host, PromotionSuccessActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}

/** The make_payment reply of a zero total: payment mode 2 means settled, so it is completed. */
class PromotionCPPostMakePaymentCallback(private val fragment: PromotionCPFragment) : (String, String?, VolleyError?) -> Unit {
    /**
     * Same handling as the family checkout: only data.payment_mode 2 leads to completePayment, and
     * any other mode or missing data does nothing here.
     */
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        if (result != "success" || response == null) return
        try {
            val json = JSONObject(response)
            if (!json.optBoolean("is_success")) showDismissableAlert(fragment.activity, "", json.optString("response_message"))
            else if (json.optJSONObject("data")?.optInt("payment_mode") == 2) fragment.completePayment()
        } catch (e: JSONException) {
            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
        }
    }
}
