/*
 * Shows a renewal payment summary and keeps it in step with the server as points and vouchers
 * change. `onCreateView` fetches the summary, and `handleRenewCPData` renders it. Every later
 * change (a points option picked, a listed voucher tapped, or an "apply_voucher" local broadcast)
 * posts to the server and passes the returned JSON back through `handleRenewCPData` with
 * `isInitialLoad` false. That keeps the facility list and rebuilds discounts, points and vouchers.
 * Voucher state is shared with the host through `RenewSummaryActivity`'s `appliedVouchers`,
 * `confirmedVouchers` and `pendingVouchers` lists, and the casts require that activity as host.
 * `getEWalletVoucherAPI` pages through the e-wallet, sorts vouchers into those lists and then
 * opens `VoucherSelectionFragment`, while `onResume` may finish the payment through
 * `postCompletePaymentAPI`.
 */
package com.galvovik.hometeamns.view.renew.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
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
import app.ui.adapters.ApplyVoucherAdapter
import app.ui.adapters.FacilitiesCpAdapter
import app.ui.adapters.PointsAdapter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.voucher.VoucherSelectionFragment
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.models.Points
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.renew.RenewPaymentSuccessActivity
import com.galvovik.hometeamns.view.renew.RenewSummaryActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.RenewCPClickListener

class RenewCPFragment : Fragment() {

    /**
     * Assigned in `onCreate`, which runs before `onResume` first logs the screen view.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Sent with every payment request. It is read from the arguments in `onCreate`, then may be
     * replaced in `onResume` from `GlobalApp.authToken` or by the `response_message` of a "007"
     * complete_payment reply.
     */
    var transactionRef: String? = null
    /**
     * Set by `parseEWalletVouchers` from `currentPage` < `totalPages`; true makes it fetch the
     * next page.
     */
    private var hasNextPage = false
    private val pageSize = 999
    /**
     * 1-based page sent to the e-wallet endpoint. `parseEWalletVouchers` advances it and resets it
     * to 1 once the last page is read.
     */
    private var currentPage = 1
    /**
     * Stays -1 until a page reports `total_pages`.
     */
    private var totalPages = -1
    /**
     * -1.0 means no total is known. `handleRenewCPData` then shows "$-" instead of an amount.
     */
    private var grossTotal = -1.0
    /**
     * Public so the selection screen can receive it as TOTAL_PARAM. Any negative value hides Make
     * Payment.
     */
    var netTotal = -1.0

    /**
     * These lists are reused across renders. `handleRenewCPData` clears and refills them and
     * passes them to new adapters, but clears `facilityItems` only on an initial load.
     */
    private val facilityItems: MutableList<FacilitiesCPData> = mutableListOf()
    private val discountItems: MutableList<FacilitiesCPData> = mutableListOf()
    private val voucherItems: MutableList<ApplyVoucherData> = mutableListOf()
    private val pointItems: MutableList<Points> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Initial reference from the creator's arguments. Without arguments it stays null.
            transactionRef = it.getString(TRANSACTION_REF_PARAM)
        }
        firebaseAnalytics = Firebase.analytics
        // Registered here and unregistered in `onDestroy`, so broadcasts are received for the
        // whole fragment lifetime, even while no view exists.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(voucherReceiver, IntentFilter("apply_voucher"))
    }

    /**
     * Property initialisers run when the fragment is constructed, so this exists before `onCreate`
     * registers it. The intent's contents are not read; any "apply_voucher" broadcast simply
     * resends the currently selected applied vouchers.
     */
    private val voucherReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            addVoucherToBookingAPI(this@RenewCPFragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_renew_cp, container, false)

        // Set header
        val txtType = view.findViewById<TextView>(R.id.txt_confirm_payment_type)
        txtType.text = getString(R.string.renew_membership)

        // Ensure redeem section visible
        val lnRedeem = view.findViewById<LinearLayout>(R.id.ln_redeem_section)
        // Forced visible each time the view is created.
        lnRedeem.visibility = View.VISIBLE

        // Initialize
        (activity as RenewSummaryActivity).confirmedVouchers.clear()
        (activity as RenewSummaryActivity).setTransactionReference(transactionRef.toString())

        // Clicks
        view.findViewById<LinearLayout>(R.id.ln_select_voucher)
            .setOnClickListener(RenewCPClickListener(0, this))
        view.findViewById<RelativeLayout>(R.id.btn_make_payment)
            .setOnClickListener(RenewCPClickListener(1, this))

        // Load summary
        ApiClient(activity).post(
            SharedPrefManager.getInstance(requireContext()).accessToken,
            "/payment/get_summary",
            true,
            hashMapOf("transaction_ref_no" to transactionRef.toString()),
            false,
            false
        ) { result, response, error ->
            when (result) {
                "success" -> response?.let {
                    // Only a "success" transport result reaches here; any other result is dropped
                    // without a message. A body with `is_success` false shows its
                    // `response_message`, and an unparsable body shows the generic error.
                    try {
                        val json = JSONObject(it)
                        val success = json.optBoolean("is_success")
                        val msg = json.optString("response_message")
                        if (success) {
                            // The reply can arrive after the fragment is removed.
                            // `handleRenewCPData` needs its view and context, and true makes it
                            // rebuild the facility list.
                            if (isAdded)
                                handleRenewCPData(this, json, true)
                        } else {
                            showDismissableAlert(activity, "", msg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showDismissableAlert(activity, "", getString(R.string.general_api_error_message))
                    }
                }
            }
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.adapter = null
        // Pairs with the registration in `onCreate`.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(voucherReceiver)
    }

    override fun onDestroyView() = super.onDestroyView()

    override fun onResume() {
        super.onResume()
        logScreenView(firebaseAnalytics, "renewal_payment_summary")
        // `GlobalApp.authToken` is used as a one-shot hand-off. A non-empty value replaces the
        // reference here and in the activity, then is emptied so a later resume does not apply it
        // again.
        if (GlobalApp.authToken.isNotEmpty()) {
            transactionRef = GlobalApp.authToken
            (activity as RenewSummaryActivity).setTransactionReference(GlobalApp.authToken)
            // Emptied before the completion check below, so a completion started on this same
            // resume already sends the new reference.
            GlobalApp.authToken = ""
        }
        // Back from the payment options with a payment to complete (see PaymentOptionsActivity).
        if (GlobalApp.wifiSuggestionsEnabled) postCompletePaymentAPI(this)
    }

    /**
     * These helpers take the fragment as a parameter, so network callbacks and adapter listeners
     * can reach it without capturing `this`.
     */
    companion object {
        private const val zeroValue = 0

        /**
         * Renders a summary payload into the view, from the first load and from every server reply
         * that changes points or vouchers. `isInitialLoad` decides whether the facility section is
         * rebuilt.
         */
        private fun handleRenewCPData(
            fragment: RenewCPFragment,
            data: JSONObject,
            isInitialLoad: Boolean
        ) {
            // Clear existing UI state
            val rv = fragment.view?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)
            // On a refresh the facility adapter is left as it is, because only the first load
            // reads "items".
            if (isInitialLoad) {
                fragment.facilityItems.clear()
                rv?.adapter = null
            }
            // These three sections are rebuilt from every reply.
            fragment.discountItems.clear()
            fragment.voucherItems.clear()
            fragment.pointItems.clear()

            // Adapters are dropped first, so a reply lacking a section shows it empty rather than
            // with stale rows.
            fragment.view?.findViewById<RecyclerView>(R.id.recycler_select_voucher)?.adapter = null
            fragment.view?.findViewById<RecyclerView>(R.id.recycler_discount)?.adapter = null

            // Extract payload
            data.optJSONObject("data")?.let { payload ->
                val name = payload.optString("name")
                // `optDouble` falls back to -1.0 when the key is missing or not numeric, which is
                // the sentinel tested below.
                fragment.netTotal = payload.optDouble("net_total", -1.0)
                fragment.grossTotal = payload.optDouble("gross_total", -1.0)

                fragment.view?.findViewById<TextView>(R.id.txt_confirm_payment_name)?.text = name
                fragment.view?.findViewById<TextView>(R.id.txt_subtotal)?.text =
                    if (fragment.grossTotal != -1.0) "$${"%.2f".format(fragment.grossTotal)}" else "$-"
                fragment.view?.findViewById<TextView>(R.id.txt_total_payment)?.text =
                    if (fragment.netTotal != -1.0) "$${"%.2f".format(fragment.netTotal)}" else "$-"
                fragment.view?.findViewById<TextView>(R.id.txt_total_price_bottom)?.text =
                    if (fragment.netTotal != -1.0) "$${"%.2f".format(fragment.netTotal)}" else "$-"

                // Show/hide Make Payment based on net total
                if (fragment.netTotal < 0) {
                    fragment.view?.findViewById<RelativeLayout>(R.id.btn_make_payment)?.visibility = View.GONE
                } else {
                    fragment.view?.findViewById<RelativeLayout>(R.id.btn_make_payment)?.visibility = View.VISIBLE
                }

                // Facilities
                if(isInitialLoad) {
                    // An initial load without "items" leaves the facility list empty, since its
                    // adapter was cleared above.
                    payload.optJSONArray("items")?.let { arr ->
                        for (i in 0 until arr.length()) {
                            val item = arr.optJSONObject(i)!!
                            fragment.facilityItems.add(
                                FacilitiesCPData(item.optString("title"), item.optString("content"))
                            )
                        }
                        fragment.view?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.let {
                            it.layoutManager = LinearLayoutManager(it.context)
                            it.adapter = FacilitiesCpAdapter(fragment.facilityItems)
                        }
                    }
                }

                // Discounts
                payload.optJSONArray("discount_items")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val item = arr.optJSONObject(i)!!
                        fragment.discountItems.add(
                            FacilitiesCPData(item.optString("title"), item.optString("content"))
                        )
                    }
                    fragment.view?.findViewById<RecyclerView>(R.id.recycler_discount)?.let {
                        it.layoutManager = LinearLayoutManager(it.context)
                        it.adapter = FacilitiesCpAdapter(fragment.discountItems)
                    }
                    // An empty array hides the list rather than leaving blank space.
                    if (fragment.discountItems.size > 0) {
                        fragment.view?.findViewById<RecyclerView>(R.id.recycler_discount)?.visibility = View.VISIBLE
                    } else {
                        fragment.view?.findViewById<RecyclerView>(R.id.recycler_discount)?.visibility = View.GONE
                    }
                }

                // Points
                val availablePoints = payload.optInt("available_points")
                val redeemPoints = payload.optJSONArray("redeemable_points")
                val redeemApplicable = payload.optBoolean("redeem_applicable")

                redeemPoints?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val item = arr.optJSONObject(i)!!
                        val id = item.optInt("id")
                        val pts = item.optInt("points")
                        // The value is truncated to a whole number. Example: value 5.9 with points
                        // 500 gives "$5 OFF" and "500 +HPoints".
                        val pVal = item.optDouble("value", 0.0).toInt()
                        val selected = item.optBoolean("selected")
                        fragment.pointItems.add(
                            Points(id, "${'$'}${pVal} OFF", "$pts +HPoints", selected)
                        )
                    }
                }
                // There are three outcomes. When redemption is not applicable the list is hidden;
                // when it is applicable with options they are listed; when it is applicable with
                // none, "Insufficient +HPoints" is shown.
                if (!redeemApplicable) {
                    fragment.view?.findViewById<RecyclerView>(R.id.recycler_points)?.visibility = View.GONE
                    fragment.view?.findViewById<View>(R.id.view_points_line)?.visibility = View.VISIBLE
                    fragment.view?.findViewById<TextView>(R.id.txt_point_balance_title)?.text = "Not applicable for +HPoints redemption"
                    fragment.view?.findViewById<TextView>(R.id.txt_point_balance)?.text = "[ $availablePoints +HPoints available to use ]"
                }
                else {
                    if (fragment.pointItems.size > 0) {
                        fragment.view?.findViewById<RecyclerView>(R.id.recycler_points)?.visibility = View.VISIBLE
                        fragment.view?.findViewById<View>(R.id.view_points_line)?.visibility = View.GONE
                        fragment.view?.findViewById<TextView>(R.id.txt_point_balance_title)?.text = "Save using +HPoints"
                        fragment.view?.findViewById<TextView>(R.id.txt_point_balance)?.text = "[ $availablePoints +HPoints available to use ]"

                        // Adapter:
                        val pointsAdapter = PointsAdapter(fragment.pointItems, fragment.requireActivity())
                        // A new adapter and listener are built on each render. Picking an option
                        // posts its id to allocate_points and re-renders from the reply without
                        // touching facilities.
                        pointsAdapter.onSelectionChanged = { selectedId ->
                            ApiClient(fragment.activity).post(
                                SharedPrefManager.getInstance(fragment.requireContext()).accessToken,
                                "/payment/allocate_points_to_transaction",
                                true,
                                hashMapOf(
                                    "transaction_ref_no" to fragment.transactionRef.toString(),
                                    "point_scheme_id" to selectedId
                                ),
                                false,
                                false
                            ) { result, response, error ->
                                when (result) {
                                    "success" -> response?.let {
                                        try {
                                            val json = JSONObject(it)
                                            val success = json.optBoolean("is_success")
                                            val msg = json.optString("response_message")
                                            if (success) {
                                                // Skips rendering if the fragment was removed while
                                                // the request was in flight.
                                                if (fragment.isAdded)
                                                    handleRenewCPData(fragment, json, false)
                                            } else {
                                                showDismissableAlert(fragment.activity, "", msg)
                                            }
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
                                        }
                                    }
                                }
                            }
                        }

                        fragment.view?.findViewById<RecyclerView>(R.id.recycler_points)?.let {
                            it.layoutManager = LinearLayoutManager(it.context)
                            it.adapter = pointsAdapter
                        }

                    } else {
                        // Redemption is allowed, but `redeemable_points` was missing or empty.
                        fragment.view?.findViewById<RecyclerView>(R.id.recycler_points)?.visibility = View.GONE
                        fragment.view?.findViewById<View>(R.id.view_points_line)?.visibility = View.VISIBLE
                        fragment.view?.findViewById<TextView>(R.id.txt_point_balance_title)?.text = "Insufficient +HPoints"
                        fragment.view?.findViewById<TextView>(R.id.txt_point_balance)?.text = "[ $availablePoints +HPoints available to use ]"
                    }
                }

                // Wallet Vouchers
                (fragment.activity as RenewSummaryActivity).confirmedVouchers.clear()
                // The `confirmedVouchers.clear()` call just above empties that list, so that here
                // it is rebuilt to match exactly the vouchers the server lists on the booking. If
                // the key is absent it stays empty and the voucher list keeps no adapter.
                payload.optJSONArray("voucher_wallet_items")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val item = arr.optJSONObject(i)!!
                        val id = item.optInt("id")
                        val image = item.optString("image")
                        val title = item.optString("voucher_title")
                        val expiry = item.optString("expiry_date")
                        val price = item.optDouble("voucher_price", -1.0)
                        val terms = item.optString("terms_and_conditions")
                        val applicable = item.optJSONArray("transaction_access")?.let { acc ->
                            MutableList(acc.length()) { acc.optString(it) }
                        } ?: mutableListOf()
                        // Each wallet item is added, marked selected, to both this list and the
                        // activity's `confirmedVouchers`. Two separate instances are built, so
                        // changing one never alters the other.
                        fragment.voucherItems.add(
                            ApplyVoucherData(
                                id, image, title, expiry, price, terms, true
                            )
                        )
                        (fragment.activity as RenewSummaryActivity).confirmedVouchers.add(
                            ApplyVoucherData(
                                id, image, title, expiry, price, terms, true
                            )
                        )
                    }
                    val voucherAdapter = ApplyVoucherAdapter(fragment.voucherItems).apply {
                        // Tapping a listed voucher deselects the applied voucher with the same id,
                        // then resends the rest. Example: with 11 and 12 selected, tapping 12
                        // sends [11], and the reply re-renders without it.
                        selectionListener = { data ->
                            for (i in 0 until (fragment.activity as RenewSummaryActivity).appliedVouchers.size) {
                                if(data.id == (fragment.activity as RenewSummaryActivity).appliedVouchers[i].id) {
                                    (fragment.activity as RenewSummaryActivity).appliedVouchers[i].isSelected = false
                                }
                            }
                            addVoucherToBookingAPI(fragment)
                        }
                    }
                    fragment.view?.findViewById<RecyclerView>(R.id.recycler_select_voucher)?.let {
                        it.layoutManager = LinearLayoutManager(it.context)
                        it.adapter = voucherAdapter
                    }
                }
            }
        }

        /**
         * Finishes the payment. It is called from `onResume` when
         * `GlobalApp.wifiSuggestionsEnabled` is set, and from `PostMakePaymentCallback` for
         * `payment_mode` 2.
         */
        fun postCompletePaymentAPI(fragment: RenewCPFragment) {
            // Cleared before the request is sent, so a resume during or after the call does not
            // send it again.
            GlobalApp.wifiSuggestionsEnabled = false
            ApiClient(fragment.activity).post(
                null,
                "/payment/complete_payment",
                true,
                hashMapOf("transaction_ref_no" to fragment.transactionRef.toString()),
                false,
                false
            ) { result, response, _ ->
                when (result) {
                    "success" -> response?.let {
                        try {
                            val json = JSONObject(it)
                            val success = json.optBoolean("is_success")
                            val msg = json.optString("response_message")
                            if (success) {
                                // `return@let` leaves only the let block, so a detached fragment
                                // skips navigation without an error.
                                if (!fragment.isAdded) return@let
                                val intent = Intent(fragment.requireContext(), RenewPaymentSuccessActivity::class.java).apply {
                                    // These flags start the success screen as the root of a new
                                    // task and clear the existing task, so back does not return to
                                    // this summary.
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                }
                                fragment.requireActivity().startActivity(intent)
                            } else if(json.optString("response_code") == "007") {
                                fragment.transactionRef = msg
                                (fragment.activity as? RenewSummaryActivity)?.setTransactionReference(fragment.transactionRef.toString())
                                showDismissableAlert(fragment.activity, "", json.optString("error"))
                            } else {
                                showDismissableAlert(fragment.activity, "", msg)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // In this error branch, the alert is shown only while the fragment is
                            // attached.
                            if (fragment.isAdded) {
                                showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
                            }
                        }
                    }
                }
            }
        }

        /**
         * Sends the ids of the selected applied vouchers and re-renders the summary from the
         * reply.
         */
        private fun addVoucherToBookingAPI(fragment: RenewCPFragment) {
            // Build request
            val vouchers = ArrayList<Int>()
            (fragment.activity as RenewSummaryActivity).confirmedVouchers.clear()
            for (v in (fragment.activity as RenewSummaryActivity).appliedVouchers) {
                if (v.isSelected) {
                    vouchers.add(v.id)
                    (fragment.activity as RenewSummaryActivity).confirmedVouchers.add(v)
                }
            }
            // Example: with vouchers 11 and 14 selected, "ids" is [11,14]. With none selected it
            // is [], which asks the server to remove all vouchers.
            val params = hashMapOf<String, Any>(
                "reference_code" to fragment.transactionRef.toString(),
                "transaction_type" to 7,
                "ids" to JSONArray(vouchers)
            )

            ApiClient(fragment.activity).post(
                SharedPrefManager.getInstance(fragment.requireContext()).accessToken,
                "/payment/add_voucher_to_booking",
                true,
                params,
                false,
                false
            ) { result, response, _ ->
                when (result) {
                    "success" -> response?.let {
                        try {
                            val json = JSONObject(it)
                            val success = json.optBoolean("is_success")
                            val msg = json.optString("response_message")
                            if (success) {
                                if (fragment.isAdded)
                                    // Without the `isAdded` check, rendering would touch a view
                                    // that no longer exists.
                                    handleRenewCPData(fragment, json, false)
                            } else {
                                showDismissableAlert(fragment.activity, "", msg)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }

        private const val TRANSACTION_REF_PARAM = "TRANSACTION_REF_PARAM"
    }

    /**
     * Fetches one page of e-wallet vouchers. `parseEWalletVouchers` calls it again for each
     * further page, so one call reads them all.
     */
    fun getEWalletVoucherAPI() {
        ApiClient(activity).get(
            SharedPrefManager.getInstance(requireContext()).accessToken,
            "/deals_promo_voucher/e_wallet_vouchers?page_size=$pageSize&page_number=$currentPage",
            true,
            false,
            false
        ) { result, response, _ ->
            when (result) {
                "success" -> response?.let {
                    try {
                        val json = JSONObject(it)
                        val success = json.optBoolean("is_success")
                        val msg = json.optString("response_message")
                        if (success) {
                            // This may start the next page request or open the selection screen.
                            parseEWalletVouchers(this, json)
                        } else {
                            showDismissableAlert(activity, "", msg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showDismissableAlert(activity, "", getString(R.string.general_api_error_message))
                    }
                }
            }
        }
    }

    private fun parseEWalletVouchers(fragment: RenewCPFragment, json: JSONObject) {
        json.optJSONObject("data")?.let { payload ->
            fragment.totalPages = payload.optInt("total_pages")
            payload.optJSONArray("items")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i)!!
                    val id = item.optInt("id")
                    val image = item.optString("image")
                    val title = item.optString("voucher_title")
                    val expiry = item.optString("expiry_date")
                    val status = item.optString("voucher_status")
                    val price = item.optDouble("voucher_price", -1.0)
                    val terms = item.optString("terms_and_conditions")
                    val applicable = item.optJSONArray("transaction_access")?.let { acc ->
                        MutableList(acc.length()) { acc.optString(it) }
                    } ?: mutableListOf()

                    // Check if the current voucher exists in confirmedVouchers
                    var isSelected = false
                    // A voucher counts as selected when its id is already in `confirmedVouchers`,
                    // which mirrors what the server last reported on the booking.
                    for (i in 0 until (fragment.activity as RenewSummaryActivity).confirmedVouchers.size) {
                        if((fragment.activity as RenewSummaryActivity).confirmedVouchers[i].id == id) {
                            isSelected = true
                        }
                    }

                    // For available vouchers
                    if(status == "Available") {
                        // Example: an "Available" voucher whose `transaction_access` includes
                        // "RegistrationAndRenewal" goes to `appliedVouchers` with its selection
                        // state. Other available vouchers go unselected to `pendingVouchers`, and
                        // vouchers with any other status are dropped.
                        if(applicable.contains("RegistrationAndRenewal")) {
                            (fragment.activity as RenewSummaryActivity).appliedVouchers.add(
                                ApplyVoucherData(
                                    id, image, title, expiry, price, terms, isSelected
                                )
                            )
                        }
                        else {
                            (fragment.activity as RenewSummaryActivity).pendingVouchers.add(
                                ApplyVoucherData(
                                    id, image, title, expiry, price, terms, false
                                )
                            )
                        }
                    }
                }
            }
        }
        // handle pagination
        fragment.hasNextPage = fragment.currentPage < fragment.totalPages
        // Example: with `total_pages` 3, pages 1, 2 and 3 are fetched in turn. After page 3, 3 < 3
        // is false, so paging ends and the selection screen opens.
        if (fragment.hasNextPage) {
            fragment.currentPage++
            fragment.getEWalletVoucherAPI()
        } else {
            // All pages fetched, open selection fragment
            fragment.currentPage = 1
            // The screen gets the module name "renew" and the current net total, which may be -1.0
            // if no summary has loaded yet.
            val wallet = VoucherSelectionFragment().apply {
                arguments =
                    Bundle().apply {
                        putString(
                            "MODULE_PARAM",
                            "renew"
                        )
                        putDouble(
                            "TOTAL_PARAM",
                            fragment.netTotal
                        )
                    }
            }
            // The screen is added over the container and put on the back stack, so back removes it
            // and returns to this summary.
            fragment.requireActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .add(R.id.fl_renew_confirm_payment, wallet)
                .addToBackStack(null)
                .commit()
        }
    }
}
