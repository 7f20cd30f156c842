/*
 * Shows the villa booking confirm-payment screen and keeps it in step with the server's payment
 * summary. onCreateView posts the transaction reference to /payment/get_summary. Each later change
 * posts to another payment endpoint: a points scheme chosen in the points list, a voucher removed
 * from the applied list, or an "apply_voucher" local broadcast. Each reply goes back through
 * handleVillaBookingDetailData, which redraws the totals, discounts, points and applied vouchers.
 * The fragment shares state with VillaActivity through its transactionRef, voucherList,
 * selectedVouchers and appliedVouchers. getEWalletVoucherAPI pages through the user's e-wallet
 * vouchers, sorts them into those activity lists, then replaces this screen with
 * VoucherSelectionFragment.
 */
package com.galvovik.hometeamns.view.villa.fragment

import android.annotation.SuppressLint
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
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.models.Points
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.villa.VillaActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.VillaPaymentClickListener

class VillaCPFragment : Fragment() {
    /**
     * Read from the TRANSACTION_REFERENCE_PARAM argument in onCreate and copied to the activity's
     * transactionRef in onCreateView; every request below reads the activity copy, not this field.
     */
    private var transactionReference: String? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * True while handleEWalletVouchers is still requesting further pages, and reset to false once
     * the last page has been handled.
     */
    var hasNextPage: Boolean = false
    /**
     * -1.0 marks a total not yet received or missing from the reply; handleVillaBookingDetailData
     * then shows "$-" instead of an amount. netTotal is also handed to VoucherSelectionFragment as
     * TOTAL_PARAM.
     */
    var grossTotal: Double = -1.0
    var netTotal: Double = -1.0
    /**
     * Backing lists for the adapters built in handleVillaBookingDetailData. Each is cleared before
     * a reply is parsed, so entries do not pile up across refreshes; confirmPaymentItems is the
     * exception, being cleared and refilled only when reloadConfirmPayment is true.
     */
    private val confirmPaymentItems = ArrayList<FacilitiesCPData>()
    private val discountItems = ArrayList<FacilitiesCPData>()
    /**
     * Vouchers the latest summary reply lists under voucher_wallet_items, rebuilt on every reply
     * and shown in the applied-voucher list.
     */
    val voucherWalletItems = ArrayList<ApplyVoucherData>()
    private val points = ArrayList<Points>()
    /**
     * Sent as page_size with every e-wallet voucher request.
     */
    val pageSize = 999
    /**
     * 1-based page counter for getEWalletVoucherAPI, advanced while more pages remain and reset to
     * 1 after the last one so the next fetch starts over.
     */
    var pageNumber = INITIAL_INDEX + 1
    /**
     * -1 until the first page reply sets it from total_pages; a reply without total_pages gives 0
     * through optInt.
     */
    var totalPages = -1
    /**
     * Any "apply_voucher" broadcast re-sends the activity's current voucher selection to the
     * server; the intent's contents are not read.
     */
    private val applyVoucherReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            addVoucherToBookingAPI()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments may be absent, which leaves transactionReference null.
        arguments?.let {
            transactionReference = it.getString("TRANSACTION_REFERENCE_PARAM")
        }
        firebaseAnalytics = Firebase.analytics
        // Registered here and unregistered in onDestroy, so the receiver lives for the fragment's
        // whole lifetime, including while it sits on the back stack behind
        // VoucherSelectionFragment with its view destroyed.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            applyVoucherReceiver,
            IntentFilter("apply_voucher")
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_villa_cp, container, false)
        val title = rootView.findViewById<TextView>(R.id.txt_confirm_payment_type)
        title.text = getString(R.string.villa_booking)
        val sharedPrefManager = SharedPrefManager.getInstance(requireContext())
        val isLoggedIn = sharedPrefManager.isLoggedIn()
        // The points redemption section is shown only to logged-in users; the summary request
        // below is made either way.
        if (isLoggedIn) {
            val linearLayout = rootView.findViewById<LinearLayout>(R.id.ln_redeem_section)
            linearLayout.visibility = View.VISIBLE
        } else {
            val linearLayout = rootView.findViewById<LinearLayout>(R.id.ln_redeem_section)
            linearLayout.visibility = View.GONE
        }
        // These header views belong to VillaActivity's layout rather than this fragment's. The
        // fragment reconfigures the shared header for this step: confirm-payment title, time-left
        // bar shown, share hidden, back shown.
        val facilitiesTitle = (activity as VillaActivity)
            .findViewById<TextView>(R.id.txt_facilities_title)
        facilitiesTitle.text = requireActivity().getString(R.string.confirm_payment)
        val timeLeftLayout = (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_time_left)
        timeLeftLayout.visibility = View.VISIBLE
        val shareLayout = (activity as VillaActivity)
            .findViewById<RelativeLayout>(R.id.rlt_share)
        shareLayout.visibility = View.GONE
        val backLayout = (activity as VillaActivity)
            .findViewById<RelativeLayout>(R.id.rlt_back_parent)
        backLayout.visibility = View.VISIBLE
        (activity as VillaActivity).transactionRef = transactionReference.toString()
        (activity as VillaActivity).selectedVouchers.clear()
        // Both listeners use the same class and this fragment and differ only in the index
        // argument: 0 for the voucher row, 1 for the make-payment button.
        val selectVoucherLayout = rootView.findViewById<LinearLayout>(R.id.ln_select_voucher)
        selectVoucherLayout
            .setOnClickListener(VillaPaymentClickListener(INITIAL_INDEX, this))
        val makePaymentLayout = rootView.findViewById<RelativeLayout>(R.id.btn_make_payment)
        makePaymentLayout
            .setOnClickListener(VillaPaymentClickListener(INITIAL_INDEX + 1, this))
        // onCreateView runs again whenever the view is recreated, for example on returning from
        // the back stack, so the summary is re-fetched each time. This reply is the only caller
        // that passes reloadConfirmPayment as true.
        val apiClient = ApiClient(activity)
        val accessToken = SharedPrefManager.getInstance(requireContext()).getAccessToken()
        val getSummaryData = HashMap<String, Any>()
        getSummaryData["transaction_ref_no"] = (activity as VillaActivity).transactionRef
        apiClient.post(
            accessToken,
            "/payment/get_summary",
            true,
            getSummaryData,
            isRetry = false
        ) { result, response, _ ->
            when (result) {
                "success" -> {
                    // Only the "success" result with a non-null body is handled; other results and
                    // null bodies change nothing on screen.
                    if (null != response) {
                        try {
                            val jsonResponse = JSONObject(response)
                            val isSuccess = jsonResponse.optBoolean("is_success")
                            val responseMessage = jsonResponse.optString("response_message")
                            if (isSuccess) {
                                // isAdded stops the reply from touching views after the fragment
                                // has been removed.
                                if (isAdded) {
                                    handleVillaBookingDetailData(jsonResponse, true)
                                }
                            } else {
                                // A well-formed reply with is_success false shows the server's
                                // response_message as the alert text.
                                showDismissableAlert(
                                    activity,
                                    "",
                                    responseMessage
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // getString needs the fragment attached to a context, so the generic
                            // error alert is shown only while added.
                            if (isAdded) {
                                val errorMessage = getString(R.string.general_api_error_message)
                                showDismissableAlert(
                                    activity,
                                    "",
                                    errorMessage
                                )
                            }
                        }
                    }
                }
            }
        }
        return rootView
    }

    /**
     * Redraws the payment summary from a reply's data object. It has three callers: the
     * get_summary reply passes reloadConfirmPayment true. The points-allocation and add-voucher
     * replies pass false, keeping the booking item list from get_summary while discounts, points
     * and vouchers are rebuilt.
     */
    private fun handleVillaBookingDetailData(
        jsonResponse: JSONObject,
        reloadConfirmPayment: Boolean
    ) {
        // view is read once. Every lookup below is null-checked, so a missing root view or child
        // view skips only that screen update, while the lists and totals are still refreshed.
        val rootView = view
        if (reloadConfirmPayment) {
            confirmPaymentItems.clear()
            if (null != rootView) {
                val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_confirm_payment)
                if (null != recyclerView) {
                    recyclerView.adapter = null
                }
            }
        }
        // Lists are emptied and adapters detached before parsing, so a reply that omits one of the
        // arrays leaves that list empty rather than holding the previous entries.
        discountItems.clear()
        voucherWalletItems.clear()
        points.clear()
        if (null != rootView) {
            val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_select_voucher)
            if (null != recyclerView) {
                recyclerView.adapter = null
            }
        }
        if (null != rootView) {
            val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_discount)
            if (null != recyclerView) {
                recyclerView.adapter = null
            }
        }
        // A reply without a data object leaves the lists cleared above, and netTotal and
        // grossTotal keep their previous values.
        val responseData = jsonResponse.optJSONObject("data")
        if (null != responseData) {
            val bookingName = responseData.optString("name")
            // optDouble falls back to -1.0 when the field is missing or not numeric, which is the
            // same "not received" value the fields start with.
            netTotal = responseData.optDouble("net_total", -1.0)
            grossTotal = responseData.optDouble("gross_total", -1.0)
            if (null != rootView) {
                val bookingNameText = rootView.findViewById<TextView>(R.id.txt_confirm_payment_name)
                if (null != bookingNameText) {
                    bookingNameText.text = bookingName
                }
            }
            if (null != rootView) {
                val subTotalText = rootView.findViewById<TextView>(R.id.txt_subtotal)
                if (null != subTotalText) {
                    // For example, a gross_total of 125.5 is shown as "$125.50", while the -1.0
                    // fallback shows "$-".
                    subTotalText.text = if (grossTotal != -1.0) {
                        "$${String.format("%.2f", grossTotal)}"
                    } else {
                        "$-"
                    }
                }
            }
            if (null != rootView) {
                val totalPaymentText = rootView.findViewById<TextView>(R.id.txt_total_payment)
                if (null != totalPaymentText) {
                    totalPaymentText.text = if (netTotal != -1.0) {
                        "$${String.format("%.2f", netTotal)}"
                    } else {
                        "$-"
                    }
                }
            }
            if (null != rootView) {
                val totalPriceText =
                    rootView.findViewById<TextView>(R.id.txt_total_price_bottom)
                if (null != totalPriceText) {
                    totalPriceText.text = if (netTotal != -1.0) {
                        "$${String.format("%.2f", netTotal)}"
                    } else {
                        "$-"
                    }
                }
            }
            // The make-payment button is hidden only for a negative net total: 0 still shows it,
            // and a missing net_total, read as -1.0, hides it.
            if (netTotal < 0) {
                if (null != rootView) {
                    val paymentButton = rootView.findViewById<RelativeLayout>(R.id.btn_make_payment)
                    if (null != paymentButton) {
                        paymentButton.visibility = View.GONE
                    }
                }
            } else {
                if (null != rootView) {
                    val paymentButton = rootView.findViewById<RelativeLayout>(R.id.btn_make_payment)
                    if (null != paymentButton) {
                        paymentButton.visibility = View.VISIBLE
                    }
                }
            }
            // Booking items are parsed only for the get_summary reply; later replies leave
            // confirmPaymentItems and its adapter as they were.
            if (reloadConfirmPayment) {
                val itemsArray = responseData.optJSONArray("items")
                if (null != itemsArray) {
                    // Each entry becomes one title/content row; discount_items below are read into
                    // the same shape.
                    for (index in INITIAL_INDEX until itemsArray.length()) {
                        val singleItem = itemsArray.optJSONObject(index)
                        val title = singleItem.optString("title")
                        val content = singleItem.optString("content")
                        val cpData = FacilitiesCPData(title, content)
                        confirmPaymentItems.add(cpData)
                    }
                    if (null != rootView) {
                        val recyclerView =
                            rootView.findViewById<RecyclerView>(R.id.recycler_confirm_payment)
                        if (null != recyclerView) {
                            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                            recyclerView.adapter = FacilitiesCpAdapter(confirmPaymentItems)
                        }
                    }
                }
            }
            val discountArray = responseData.optJSONArray("discount_items")
            if (null != discountArray) {
                for (index in INITIAL_INDEX until discountArray.length()) {
                    val singleItem = discountArray.optJSONObject(index)
                    val title = singleItem.optString("title")
                    val content = singleItem.optString("content")
                    val discountData = FacilitiesCPData(title, content)
                    discountItems.add(discountData)
                }
                if (null != rootView) {
                    val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_discount)
                    if (null != recyclerView) {
                        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                        recyclerView.adapter = FacilitiesCpAdapter(discountItems)
                    }
                }
                // The discount list is made visible only when at least one discount item was
                // parsed. If discount_items is absent altogether, this block is skipped and the
                // list keeps whatever visibility it had.
                if (discountItems.size > INITIAL_INDEX) {
                    if (null != rootView) {
                        val recyclerView =
                            rootView.findViewById<RecyclerView>(R.id.recycler_discount)
                        if (null != recyclerView) {
                            recyclerView.visibility = View.VISIBLE
                        }
                    }
                } else {
                    if (null != rootView) {
                        val recyclerView =
                            rootView.findViewById<RecyclerView>(R.id.recycler_discount)
                        if (null != recyclerView) {
                            recyclerView.visibility = View.GONE
                        }
                    }
                }
            }
            // optInt and optBoolean give 0 and false for missing fields, so a reply without
            // redeem_applicable shows the not-applicable state.
            val availablePoints = responseData.optInt("available_points")
            val redeemablePointsArray = responseData.optJSONArray("redeemable_points")
            val redeemApplicable = responseData.optBoolean("redeem_applicable")
            if (null != redeemablePointsArray) {
                for (index in INITIAL_INDEX until redeemablePointsArray.length()) {
                    val singleItem = redeemablePointsArray.optJSONObject(index)
                    val id = singleItem.optInt("id")
                    val pointsValue = singleItem.optInt("points")
                    // value falls back to 0.0 when absent.
                    val value = singleItem.optDouble("value", INITIAL_INDEX.toDouble())
                    val isSelected = singleItem.optBoolean("selected")
                    // toInt drops the fraction: a value of 12.9 is labelled "$12 OFF", and points
                    // 500 reads "500 +HPoints".
                    var content = "$${value.toInt()}"
                    content += " OFF"
                    val desc = "$pointsValue +HPoints"
                    // The server's selected flag is carried into each Points entry.
                    val pointsData = Points(id, content, desc, isSelected)
                    points.add(pointsData)
                }
            }
            // Three states follow. Redeem applicable with at least one option shows the selectable
            // list. Applicable with no options shows "Insufficient +HPoints". Not applicable shows
            // the not-applicable title. Each state shows the available balance line.
            if (redeemApplicable) {
                if (points.size > INITIAL_INDEX) {
                    if (null != rootView) {
                        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_points)
                        if (null != recyclerView) {
                            recyclerView.visibility = View.VISIBLE
                        }
                    }
                    if (null != rootView) {
                        val viewPointsLine = rootView.findViewById<View>(R.id.view_points_line)
                        if (null != viewPointsLine) {
                            viewPointsLine.visibility = View.GONE
                        }
                    }
                    if (null != rootView) {
                        val pointBalanceTitle =
                            rootView.findViewById<TextView>(R.id.txt_point_balance_title)
                        if (null != pointBalanceTitle) {
                            pointBalanceTitle.text = "Save using +HPoints"
                        }
                    }
                    if (null != rootView) {
                        val pointBalance = rootView.findViewById<TextView>(R.id.txt_point_balance)
                        if (null != pointBalance) {
                            pointBalance.text = "[ $availablePoints +HPoints available to use ]"
                        }
                    }
                    // A new adapter is built for every reply, so the selection callback is
                    // attached again each time.
                    val pointsAdapter = PointsAdapter(points, requireActivity())
                    // The value the adapter passes is sent as point_scheme_id for this
                    // transaction. The reply is redrawn with reloadConfirmPayment false, which
                    // rebuilds this list from the server's updated selected flags.
                    pointsAdapter.onSelectionChanged = {
                        val apiClient = ApiClient(activity)
                        val accessToken = SharedPrefManager.getInstance(requireContext())
                            .getAccessToken()
                        val allocatePointsData = HashMap<String, Any>()
                        allocatePointsData["transaction_ref_no"] =
                            (activity as VillaActivity).transactionRef
                        allocatePointsData["point_scheme_id"] = it
                        apiClient.post(
                            accessToken,
                            "/payment/allocate_points_to_transaction",
                            true,
                            allocatePointsData,
                            isRetry = false
                        ) { newResult, newResponse, _ ->
                            when (newResult) {
                                "success" -> {
                                    if (null != newResponse) {
                                        try {
                                            val jsonResponse = JSONObject(newResponse)
                                            val isSuccess = jsonResponse.optBoolean("is_success")
                                            val responseMessage =
                                                jsonResponse.optString("response_message")
                                            if (isSuccess) {
                                                if (isAdded) {
                                                    handleVillaBookingDetailData(jsonResponse, false)
                                                }
                                            } else {
                                                showDismissableAlert(
                                                    activity,
                                                    "",
                                                    responseMessage
                                                )
                                            }
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                            if (isAdded) {
                                                val errorMessage =
                                                    getString(R.string.general_api_error_message)
                                                showDismissableAlert(
                                                    activity,
                                                    "",
                                                    errorMessage
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (null != rootView) {
                        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_points)
                        if (null != recyclerView) {
                            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                            recyclerView.adapter = pointsAdapter
                        }
                    }
                } else {
                    if (null != rootView) {
                        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_points)
                        if (null != recyclerView) {
                            recyclerView.visibility = View.GONE
                        }
                    }
                    if (null != rootView) {
                        val viewPointsLine = rootView.findViewById<View>(R.id.view_points_line)
                        if (null != viewPointsLine) {
                            viewPointsLine.visibility = View.VISIBLE
                        }
                    }
                    if (null != rootView) {
                        val pointBalanceTitle =
                            rootView.findViewById<TextView>(R.id.txt_point_balance_title)
                        if (null != pointBalanceTitle) {
                            pointBalanceTitle.text = "Insufficient +HPoints"
                        }
                    }
                    if (null != rootView) {
                        val pointBalance = rootView.findViewById<TextView>(R.id.txt_point_balance)
                        if (null != pointBalance) {
                            pointBalance.text = "[ $availablePoints +HPoints available to use ]"
                        }
                    }
                }
            } else {
                if (null != rootView) {
                    val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_points)
                    if (null != recyclerView) {
                        recyclerView.visibility = View.GONE
                    }
                }
                if (null != rootView) {
                    val viewPointsLine = rootView.findViewById<View>(R.id.view_points_line)
                    if (null != viewPointsLine) {
                        viewPointsLine.visibility = View.VISIBLE
                    }
                }
                if (null != rootView) {
                    val pointBalanceTitle =
                        rootView.findViewById<TextView>(R.id.txt_point_balance_title)
                    if (null != pointBalanceTitle) {
                        pointBalanceTitle.text = "Not applicable for +HPoints redemption"
                    }
                }
                if (null != rootView) {
                    val pointBalance = rootView.findViewById<TextView>(R.id.txt_point_balance)
                    if (null != pointBalance) {
                        pointBalance.text = "[ $availablePoints +HPoints available to use ]"
                    }
                }
            }
            (activity as VillaActivity).selectedVouchers.clear()
            // selectedVouchers was cleared just above and is refilled here from
            // voucher_wallet_items. After each reply, the activity's list therefore holds the
            // vouchers this reply reports, and it stays empty when the array is absent.
            val voucherWalletArray = responseData.optJSONArray("voucher_wallet_items")
            if (null != voucherWalletArray) {
                for (index in INITIAL_INDEX until voucherWalletArray.length()) {
                    val singleItem = voucherWalletArray.optJSONObject(index)
                    val id = singleItem.optInt("id")
                    val image = singleItem.optString("image")
                    val voucherTitle = singleItem.optString("voucher_title")
                    val expiryDate = singleItem.optString("expiry_date")
                    val voucherPrice = singleItem.optDouble("voucher_price", -1.0)
                    val tnc = singleItem.optString("terms_and_conditions")
                    val transactionAccess = singleItem.optJSONArray("transaction_access")
                    val transactionAccessList = ArrayList<String>()
                    if (null != transactionAccess) {
                        for (tVal in INITIAL_INDEX until transactionAccess.length()) {
                            val transaction = transactionAccess.optString(tVal)
                            transactionAccessList.add(transaction)
                        }
                    }
                    // Two ApplyVoucherData instances with identical fields are built, one for this
                    // fragment's list and one for the activity's. They are separate objects, so
                    // changing one does not change the other; both are flagged true.
                    val applyVoucherData = ApplyVoucherData(
                        id,
                        image,
                        voucherTitle,
                        expiryDate,
                        voucherPrice,
                        tnc,
                        true
                    )
                    voucherWalletItems.add(applyVoucherData)
                    val avData = ApplyVoucherData(
                        id,
                        image,
                        voucherTitle,
                        expiryDate,
                        voucherPrice,
                        tnc,
                        true
                    )
                    (activity as VillaActivity).selectedVouchers.add(avData)
                }
                val applyVoucherAdapter = ApplyVoucherAdapter(voucherWalletItems)
                // Removing an applied voucher deselects it in the activity list and re-applies the rest
                applyVoucherAdapter.selectionListener = {
                    for (index in INITIAL_INDEX until (activity as VillaActivity).voucherList.size) {
                        // Matching is by id across every voucherList entry, so every entry sharing
                        // the removed voucher's id is deselected before the rest are re-sent.
                        if ((activity as VillaActivity)
                                .voucherList[index].id == it.id
                        ) {
                            (activity as VillaActivity)
                                .voucherList[index].isSelected = false
                        }
                    }
                    addVoucherToBookingAPI()
                }
                if (null != rootView) {
                    val recyclerView =
                        rootView.findViewById<RecyclerView>(R.id.recycler_select_voucher)
                    if (null != recyclerView) {
                        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                        recyclerView.adapter = applyVoucherAdapter
                    }
                }
            }
        }
    }

    /**
     * Sends the activity's current voucher choice to the server. selectedVouchers is rebuilt from
     * the voucherList entries flagged isSelected, and their ids are collected into a JSON array.
     * The reply is redrawn through handleVillaBookingDetailData without reloading the booking
     * items. With nothing selected it still posts, with an empty ids array.
     */
    private fun addVoucherToBookingAPI() {
        val apiClient = ApiClient(activity)
        val accessToken = SharedPrefManager.getInstance(requireContext()).getAccessToken()
        val addVoucherData = HashMap<String, Any>()
        val idsArray = JSONArray()
        (activity as VillaActivity).selectedVouchers.clear()
        for (index in INITIAL_INDEX until (activity as VillaActivity).voucherList.size) {
            if ((activity as VillaActivity)
                    .voucherList[index].isSelected
            ) {
                idsArray.put((activity as VillaActivity)
                    .voucherList[index].id)
                (activity as VillaActivity).selectedVouchers
                    .add(
                        (activity as VillaActivity)
                            .voucherList[index]
                    )
            }
        }
        addVoucherData["reference_code"] = (activity as VillaActivity).transactionRef
        // INITIAL_INDEX + 3 evaluates to 3, which is sent as transaction_type.
        addVoucherData["transaction_type"] = INITIAL_INDEX + 3
        addVoucherData["ids"] = idsArray
        apiClient.post(
            accessToken,
            "/payment/add_voucher_to_booking",
            true,
            addVoucherData,
            isRetry = false
        ) { result, response, _ ->
            when (result) {
                "success" -> {
                    if (null != response) {
                        try {
                            val jsonResponse = JSONObject(response)
                            val isSuccess = jsonResponse.optBoolean("is_success")
                            val responseMessage = jsonResponse.optString("response_message")
                            if (isSuccess) {
                                // Handled like the get_summary reply, except that the booking item
                                // list is kept.
                                if (isAdded) {
                                    handleVillaBookingDetailData(jsonResponse, false)
                                }
                            } else {
                                showDismissableAlert(
                                    activity,
                                    "",
                                    responseMessage
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            if (isAdded) {
                                val errorMessage = getString(R.string.general_api_error_message)
                                showDismissableAlert(
                                    activity,
                                    "",
                                    errorMessage
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters the receiver registered in onCreate, closing that pair of calls.
     */
    override fun onDestroy() {
        super.onDestroy()
        val rootView = view
        // The adapter is detached only if a view is still attached to the fragment at this point.
        if (null != rootView) {
            val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_confirm_payment)
            if (null != recyclerView) {
                recyclerView.adapter = null
            }
        }
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(applyVoucherReceiver)
    }

    /**
     * Runs on every resume, including a return from VoucherSelectionFragment, so the screen view
     * is logged and the activity's bottom layout hidden each time.
     */
    override fun onResume() {
        super.onResume()
        logScreenView(firebaseAnalytics, "villa_booking_confirm_payment")
        (activity as VillaActivity).hideBottomLayout()
    }

    /**
     * Fetches one page of e-wallet vouchers; handleEWalletVouchers chains further calls until the
     * last page. With pageSize 999 and pageNumber 1, the path is
     * "/deals_promo_voucher/e_wallet_vouchers?page_size=999&page_number=1".
     */
    fun getEWalletVoucherAPI() {
        val apiClient = ApiClient(activity)
        val accessToken = SharedPrefManager.getInstance(requireContext()).getAccessToken()
        val useLoader = true
        val url = "/deals_promo_voucher/e_wallet_vouchers?page_size=$pageSize" +
                "&page_number=$pageNumber"
        // Paging continues only through handleEWalletVouchers, so any other outcome ends the chain
        // without opening VoucherSelectionFragment, and pageNumber and hasNextPage stay as they
        // were.
        apiClient.get(accessToken, url, useLoader, isRetry = false) { result, response, _ ->
            when (result) {
                "success" -> {
                    if (null != response) {
                        try {
                            val jsonResponse = JSONObject(response)
                            val isSuccess = jsonResponse.optBoolean("is_success")
                            val responseMessage = jsonResponse.optString("response_message")
                            if (isSuccess) {
                                if (isAdded) {
                                    handleEWalletVouchers(jsonResponse)
                                }
                            } else {
                                showDismissableAlert(
                                    activity,
                                    "",
                                    responseMessage
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            if (isAdded) {
                                val errorMessage = getString(R.string.general_api_error_message)
                                showDismissableAlert(
                                    activity,
                                    "",
                                    errorMessage
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts one page of vouchers into the activity's lists, then either requests the next page or
     * opens the selection screen. Only vouchers with voucher_status "Available" are kept. Those
     * whose transaction_access includes "VillaBooking" go to voucherList with their selection
     * state; the others go to appliedVouchers unselected. The method only appends to these lists.
     */
    private fun handleEWalletVouchers(jsonResponse: JSONObject) {
        val responseData = jsonResponse.optJSONObject("data")
        if (null != responseData) {
            // A missing data object leaves totalPages unchanged, while a missing total_pages reads
            // as 0, which ends paging after this page.
            totalPages = responseData.optInt("total_pages")
            val itemsArray = responseData.optJSONArray("items")
            if (null != itemsArray) {
                for (index in INITIAL_INDEX until itemsArray.length()) {
                    val singleItem = itemsArray.optJSONObject(index)
                    val id = singleItem.optInt("id")
                    val image = singleItem.optString("image")
                    val voucherTitle = singleItem.optString("voucher_title")
                    val expiryDate = singleItem.optString("expiry_date")
                    val voucherStatus = singleItem.optString("voucher_status")
                    val voucherPrice = singleItem.optDouble("voucher_price", -1.0)
                    val tnc = singleItem.optString("terms_and_conditions")
                    val transactionAccess = singleItem.optJSONArray("transaction_access")
                    val transactionAccessList = ArrayList<String>()
                    if (null != transactionAccess) {
                        for (tVal in INITIAL_INDEX until transactionAccess.length()) {
                            val transaction = transactionAccess.optString(tVal)
                            transactionAccessList.add(transaction)
                        }
                    }
                    // A voucher counts as selected when its id appears anywhere in
                    // selectedVouchers, which holds the vouchers from the latest summary reply or
                    // from the last voucher submission.
                    var isSelected = false
                    for (index in INITIAL_INDEX until (activity as VillaActivity).selectedVouchers.size) {
                        if ((activity as VillaActivity)
                                .selectedVouchers[index].id == id
                        ) {
                            isSelected = true
                        }
                    }
                    if (voucherStatus == "Available") {
                        if (transactionAccessList.contains("VillaBooking")) {
                            (activity as VillaActivity).voucherList.add(
                                ApplyVoucherData(
                                    id, image, voucherTitle,
                                    expiryDate, voucherPrice, tnc, isSelected
                                )
                            )

                        } else {
                            (activity as VillaActivity).appliedVouchers.add(
                                ApplyVoucherData(
                                    id, image, voucherTitle,
                                    expiryDate, voucherPrice, tnc, false
                                )
                            )
                        }
                    }
                }
            }
        }
        // Keeps loading pages until all are fetched, then opens the voucher selection screen
        if (pageNumber < totalPages) {
            // Example with total_pages 3: pages 1 and 2 each trigger another request, and page 3
            // takes the else branch because 3 is not less than 3.
            hasNextPage = true
            pageNumber += 1
            getEWalletVoucherAPI()
        } else {
            hasNextPage = false
            // Reset so that the next voucher fetch starts again from page 1.
            pageNumber = INITIAL_INDEX + 1
            val anTotal = netTotal
            val fragment = VoucherSelectionFragment()
            val args = Bundle()
            args.putString("MODULE_PARAM", "villa")
            // The net total from the latest reply, or -1.0 if none has arrived, is passed to the
            // selection screen.
            args.putDouble("TOTAL_PARAM", anTotal)
            fragment.arguments = args
            val fragmentManager = (requireActivity())
                .supportFragmentManager
            val fragmentTransaction = fragmentManager
                .beginTransaction()
            fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            // Replaces this fragment in fl_villa and adds the transaction to the back stack, so
            // going back returns here and recreates this fragment's view. The custom animations
            // slide the new screen in from the right and reverse when it is popped.
            fragmentTransaction.replace(R.id.fl_villa, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }

    companion object {
        /**
         * 0, used as the start of every loop, as the threshold in the size > INITIAL_INDEX checks,
         * and as the base for the offsets 1 and 3.
         */
        const val INITIAL_INDEX = 0
    }
}
