/*
 * Runs the family-membership confirm-payment screen. When the view is first created it posts the
 * pending member to the add-member endpoint. A zero price then goes straight to
 * AddFamilySuccessFragment; any other price stores the transaction reference and loads the payment
 * summary. The summary, voucher and points calls all return a summary that handleFamilyCPData
 * renders as totals, line items, discounts, points and applied vouchers. Voucher state lives on
 * the host FamilyMembershipActivity and is shared with VoucherSelectionFragment. Paying calls
 * make_payment and then, when payment_mode is 2, complete_payment.
 */
package com.galvovik.hometeamns.view.profile.family.fragment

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
import app.ui.adapters.FacilitiesCpAdapter
import app.ui.adapters.ApplyVoucherAdapter
import app.ui.adapters.PointsAdapter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.logScreenView
import app.voucher.VoucherSelectionFragment
import app.family.member.AddFamilySuccessFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.models.Points
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each flow casts activity to FamilyMembershipActivity, so the fragment must be hosted by that
 * activity. The transaction reference and voucher lists live there, not here.
 */
class FamilyCPFragment : Fragment() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics


    /**
     * Recomputed after each e-wallet page as currentPage < totalPages. It decides between fetching
     * the next page and opening the voucher picker.
     */
    private var hasMorePages = false
    /**
     * Kept on the fragment instance, so it survives view destruction while the fragment sits on
     * the back stack. Later onCreateView calls therefore reload the summary instead of posting the
     * member again.
     */
    private var isMemberPosted = false
    /**
     * Read from MEMBER_TYPE_PARAM in onCreate. It fills the name label until a summary response
     * overwrites the label with data.name.
     */
    private var memberType: String? = ""
    /**
     * A value of -1.0 means the response had no gross_total. The subtotal label then shows "$-"
     * instead of an amount.
     */
    private var grossTotal = -1.0
    /**
     * Same -1.0 sentinel as grossTotal. Any negative value hides the make-payment button. The
     * value is also passed to VoucherSelectionFragment as TOTAL_PARAM.
     */
    var netTotal = -1.0
    /**
     * Membership line items, filled only on a first (get_summary) render. Later voucher and points
     * renders leave them untouched.
     */
    private val confirmPaymentItems = mutableListOf<FacilitiesCPData>()
    /**
     * These three lists are emptied and refilled on every summary render, because each response
     * describes the whole current booking. Each new adapter is given the same list instance.
     */
    private val discountItems = mutableListOf<FacilitiesCPData>()
    private val walletVouchers = mutableListOf<ApplyVoucherData>()
    private val redeemablePoints = mutableListOf<Points>()

    /**
     * The page size is large, so one request usually returns every voucher. Paging is still
     * followed when total_pages says there are more.
     */
    private val pageSize = 999
    /**
     * One-based page cursor. It is advanced before each follow-up request and reset to 1 once the
     * last page is handled, ready for the next fetch.
     */
    private var currentPage = 1
    /**
     * Stays -1 until the first e-wallet response sets it from data.total_pages.
     */
    private var totalPages = -1

    /**
     * Reacts to the "apply_voucher" broadcast by resubmitting the activity's voucher flags to the
     * booking. The intent's contents are not read.
     */
    private val voucherReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            addVoucherToBookingAPI()
        }
    }

    /**
     * Syncs the booking with the activity's voucher checkboxes. It rebuilds selectedVouchers from
     * the isSelected flags and posts those ids. On success it re-renders with isFirstCall false,
     * so the membership line items stay as they are.
     */
    private fun addVoucherToBookingAPI() {
        val apiClient = ApiClient(activity)
        val token = SharedPrefManager.getInstance(requireContext()).accessToken
        val params = hashMapOf<String, Any>()
        val voucherIdsArray = JSONArray()
        (activity as FamilyMembershipActivity).selectedVouchers.clear()
        for (i in 0 until (activity as FamilyMembershipActivity).vouchers.size) {
            if ((activity as FamilyMembershipActivity).vouchers[i].isSelected) {
                voucherIdsArray.put((activity as FamilyMembershipActivity).vouchers[i].id)
                (activity as FamilyMembershipActivity).selectedVouchers.add((activity as FamilyMembershipActivity).vouchers[i])
            }
        }
        // This endpoint takes the reference under reference_code, while the other payment calls
        // send transaction_ref_no. transaction_type is sent as 1.
        params["reference_code"] = (activity as FamilyMembershipActivity).transactionRefNo
        params["transaction_type"] = 1
        params["ids"] = voucherIdsArray

        // Only the "success" result is handled below. For any other result value the callback does
        // nothing, and the error argument is not read.
        apiClient.post(
            token,
            "/payment/add_voucher_to_booking",
            true,
            params
        ) { result, response, error ->
            when (result) {
                "success" -> if (response != null) {
                    // Parses the response as JSON. A body that cannot be parsed lands in the
                    // JSONException branch below.
                    try {
                        val jsonResponse = JSONObject(response)
                        // is_success and response_message are read with opt getters. A missing
                        // is_success counts as false, so the server message (empty if absent) is
                        // shown as an alert.
                        val isSuccess = jsonResponse.optBoolean("is_success")
                        val responseMsg = jsonResponse.optString("response_message")
                        if (isSuccess) {
                            // The response can arrive after the fragment has been detached.
                            // Rendering is skipped then, because handleFamilyCPData uses view,
                            // requireContext and requireActivity.
                            if (isAdded) {
                                handleFamilyCPData(jsonResponse, false)
                            }
                        } else {
                            showDismissableAlert(activity, "", responseMsg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        val message = getString(R.string.general_api_error_message)
                        showDismissableAlert(activity, "", message)
                    }
                }
            }
        }
    }

    /**
     * Handles one page of e-wallet vouchers. It appends each "Available" voucher to one of the
     * activity's lists without clearing either list first. It then fetches the next page, or on
     * the last page opens VoucherSelectionFragment.
     */
    private fun handleEWalletVouchers(jsonResponse: JSONObject) {
        val data = jsonResponse.optJSONObject("data")
        if (data != null) {
            // Left at its previous value when data is missing. optInt gives 0 when the key is
            // absent, which makes the current page count as the last one.
            totalPages = data.optInt("total_pages")
            // Vouchers
            val items = data.optJSONArray("items")
            if (items != null) {
                for (i in 0 until items.length()) {
                    val voucherObject = items.optJSONObject(i)
                    val id = voucherObject.optInt("id")
                    val logo = voucherObject.optString("image")
                    val title = voucherObject.optString("voucher_title")
                    val expiryDate = voucherObject.optString("expiry_date")
                    val voucherStatus = voucherObject.optString("voucher_status")
                    // A missing voucher_price is stored as -1.0, the same sentinel used for the
                    // totals.
                    val amount = voucherObject.optDouble("voucher_price", -1.0)
                    val termsAndConditions = voucherObject.optString("terms_and_conditions")

                    // transaction_access is a list of strings saying where the voucher can be
                    // used. A missing array leaves accesses empty, which routes the voucher to
                    // appliedVouchers.
                    val transactionAccesses =
                        voucherObject.optJSONArray("transaction_access")
                    val accesses = mutableListOf<String?>()
                    if (transactionAccesses != null) {
                        for (j in 0 until transactionAccesses.length()) {
                            val transactionAccess = transactionAccesses.optString(j)
                            accesses.add(transactionAccess)
                        }
                    }

                    // selectedVouchers was filled from voucher_wallet_items by the last summary
                    // render. So vouchers already attached to the booking come back ticked in the
                    // picker.
                    val isVoucherSelected = (activity as FamilyMembershipActivity).selectedVouchers.any {
                        it.id == id
                    }

                    // Matched exactly and case-sensitively. Any other status, or a missing one,
                    // drops the voucher from both lists.
                    if (voucherStatus == "Available") {
                        // Vouchers whose access includes "RegistrationAndRenewal" go to the
                        // activity's vouchers list, which addVoucherToBookingAPI reads for
                        // isSelected flags. All others go to appliedVouchers.
                        val list = if (accesses.contains("RegistrationAndRenewal")) {
                            (activity as FamilyMembershipActivity).vouchers
                        } else {
                            (activity as FamilyMembershipActivity).appliedVouchers
                        }
                        // add to list; only registration vouchers keep their selection
                        list.add(
                            ApplyVoucherData(
                                id,
                                logo,
                                title,
                                expiryDate,
                                amount,
                                termsAndConditions,
                                accesses.contains("RegistrationAndRenewal") && isVoucherSelected
                            )
                        )
                    }
                }
            }
        }

        // Example: total_pages 2 with currentPage 1 fetches page 2. On that response, 2 < 2 is
        // false, so currentPage resets to 1 and the picker opens.
        hasMorePages = currentPage < totalPages
        if (hasMorePages) {
            currentPage++
            getEWalletVoucherAPI()
        } else {
            // It is last page now show vouchers screen
            currentPage = 1
            // Replaces this screen inside fl_family_membership and adds the change to the back
            // stack. Going back recreates this view, and the isMemberPosted branch in onCreateView
            // then reloads the summary.
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left, // enter, exit on current screen
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right // enter, exit on pop BACK
                )
            transaction.replace(
                R.id.fl_family_membership,
                VoucherSelectionFragment().apply {
                    arguments = Bundle().apply {
                        putString("MODULE_PARAM", "family_membership")
                        // The picker receives netTotal as it stands now, -1.0 if no summary has
                        // been rendered yet.
                        putDouble("TOTAL_PARAM", netTotal)
                    }
                }
            )
            transaction.addToBackStack(null).commit()
        }
    }

    /**
     * Renders a summary response. isFirstCall is true only from postPaymentSummary; it rebuilds
     * the membership line items. Voucher and points updates pass false and keep them. The
     * discount, points and wallet-voucher sections are rebuilt every time, and selectedVouchers is
     * reset to the vouchers the server reports as applied.
     */
    @SuppressLint("SetTextI18n")
    private fun handleFamilyCPData(jsonResponse: JSONObject, isFirstCall: Boolean) {
        // Only the get_summary response is relied on for the items array. Later updates leave the
        // confirm-payment list and its adapter alone.
        if (isFirstCall) {
            confirmPaymentItems.clear()
            view?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.let {
                it.adapter = null
            }
        }
        // Emptied on every call so entries from an earlier response cannot carry over into this
        // one.
        discountItems.clear()
        walletVouchers.clear()
        redeemablePoints.clear()

        // Both adapters are removed first. If a section's array is missing from the response, the
        // section then stays empty instead of showing stale rows.
        view?.findViewById<RecyclerView>(R.id.recycler_select_voucher)?.let {
            it.adapter = null
        }
        view?.findViewById<RecyclerView>(R.id.recycler_discount)?.let {
            it.adapter = null
        }
        val data = jsonResponse.optJSONObject("data")
        if (data != null) {
            val memberName = data.optString("name")
            // Both totals fall back to the -1.0 sentinel when the key is missing.
            netTotal = data.optDouble("net_total", -1.0)
            grossTotal = data.optDouble("gross_total", -1.0)
            view?.findViewById<TextView>(R.id.txt_confirm_payment_name)?.let {
                it.text = memberName
            }
            // Example: gross_total 120.5 is shown as "$120.50", and the -1.0 sentinel as "$-". The
            // two net-total labels below follow the same rule.
            view?.findViewById<TextView>(R.id.txt_subtotal)?.let { tv ->
                tv.text =
                    if (grossTotal != -1.0) "$".plus(
                        String.format("%.2f", grossTotal)
                    ) else "${'$'}-"
            }
            view?.findViewById<TextView>(R.id.txt_total_payment)?.let { tv ->
                tv.text =
                    if (netTotal != -1.0) "$".plus(
                        String.format("%.2f", netTotal)
                    ) else "${'$'}-"
            }
            view?.findViewById<TextView>(R.id.txt_total_price_bottom)?.let { tv ->
                tv.text =
                    if (netTotal != -1.0) "$".plus(
                        String.format("%.2f", netTotal)
                    ) else "${'$'}-"
            }
            // A net total of 0.0 still shows the pay button. Only negative values hide it, the
            // -1.0 sentinel included.
            if(netTotal < 0.0) {
                view?.findViewById<RelativeLayout>(R.id.btn_make_payment)?.let { rl ->
                    rl.visibility = View.GONE
                }
            } else {
                view?.findViewById<RelativeLayout>(R.id.btn_make_payment)?.let { rl ->
                    rl.visibility = View.VISIBLE
                }
            }
            // On the first render, items becomes title/content rows. When the array is absent, the
            // recycler keeps no adapter.
            if (isFirstCall) {
                val array = data.optJSONArray("items")
                if (array != null) {
                    for (i in 0 until array.length()) {
                        val item = array.optJSONObject(i)
                        val title = item.optString("title")
                        val description = item.optString("content")
                        confirmPaymentItems.add(FacilitiesCPData(title, description))
                    }
                    view?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.let {
                        it.layoutManager = LinearLayoutManager(it.context)
                        val confirmPaymentItemAdapter =
                            FacilitiesCpAdapter(confirmPaymentItems)
                        it.adapter = confirmPaymentItemAdapter
                    }
                }
            }

            // discount_items gets a fresh adapter, and the recycler is hidden when the array is
            // empty. When the key is absent, the recycler keeps its earlier visibility with no
            // adapter.
            val discountItemArray = data.optJSONArray("discount_items")
            if (discountItemArray != null) {
                for (i in 0 until discountItemArray.length()) {
                    val item = discountItemArray.optJSONObject(i)
                    val title = item.optString("title")
                    val description = item.optString("content")
                    discountItems.add(FacilitiesCPData(title, description))
                }
                view?.findViewById<RecyclerView>(R.id.recycler_discount)?.let {
                    it.layoutManager = LinearLayoutManager(it.context)
                    val discountItemAdapter =
                        FacilitiesCpAdapter(discountItems)
                    it.adapter = discountItemAdapter
                }
                if (discountItems.size > 0) {
                    view?.findViewById<RecyclerView>(R.id.recycler_discount)?.let {
                        it.visibility = View.VISIBLE
                    }
                } else {
                    view?.findViewById<RecyclerView>(R.id.recycler_discount)?.let {
                        it.visibility = View.GONE
                    }
                }
            }
            // available_points defaults to 0. It appears in the balance line whichever of the
            // three states below applies.
            val availablePoints = data.optInt("available_points")
            val redeemablePointsArray = data.optJSONArray("redeemable_points")
            val redeemApplicable = data.optBoolean("redeem_applicable")
            if (redeemablePointsArray != null) {
                for (i in 0 until redeemablePointsArray.length()) {
                    val item = redeemablePointsArray.optJSONObject(i)
                    val id = item.optInt("id")
                    val points = item.optInt("points")
                    val value = item.optDouble("value", 0.0)
                    val selected = item.optBoolean("selected")
                    // Truncates rather than rounds. Example: value 5.9 with points 500 gives "$5
                    // OFF" and "500 +HPoints".
                    val priceText = value.toInt()
                    redeemablePoints.add(
                        Points(
                            id, "${'$'}$priceText OFF", "$points +HPoints", selected
                        )
                    )
                }
            }
            // Three states. If redemption applies and options exist, the options list shows and
            // the divider hides. If it applies but there are no options, the text reads
            // "Insufficient +HPoints". If it does not apply, the "Not applicable" text shows
            // whatever the array held.
            if (redeemApplicable) {
                if (redeemablePoints.size > 0) {
                    view?.findViewById<RecyclerView>(R.id.recycler_points)?.let {
                        it.visibility = View.VISIBLE
                    }
                    view?.findViewById<View>(R.id.view_points_line)?.let {
                        it.visibility = View.GONE
                    }
                    view?.findViewById<TextView>(R.id.txt_point_balance_title)?.let {
                        it.text = "Save using +HPoints"
                    }
                    view?.findViewById<TextView>(R.id.txt_point_balance)?.let {
                        it.text = "[ $availablePoints +HPoints available to use ]"
                    }
                    // A new adapter is built on every render over the shared redeemablePoints
                    // list, and the activity is passed to it.
                    val pointsAdapter = PointsAdapter(redeemablePoints, requireActivity())
                    // When the adapter reports a chosen scheme id, it is allocated to the current
                    // transaction. A successful response is re-rendered with isFirstCall false,
                    // which builds a fresh adapter with a new listener.
                    pointsAdapter.onSelectionChanged = { selectedPointId ->
                        val params = hashMapOf<String, Any>()
                        val accessToken =
                            SharedPrefManager.getInstance(requireContext()).accessToken
                        params["transaction_ref_no"] =
                            (activity as FamilyMembershipActivity).transactionRefNo
                        params["point_scheme_id"] = selectedPointId
                        val myApi =
                            ApiClient(activity)
                        myApi.post(
                            accessToken,
                            "/payment/allocate_points_to_transaction",
                            true,
                            params
                        ) { result, response, error ->
                            when (result) {
                                "success" -> if (response != null) {
                                    // Handled the same way as add_voucher_to_booking. A detached
                                    // fragment skips rendering; a failure shows the server message
                                    // or the generic error.
                                    try {
                                        val jsonResponse = JSONObject(response)
                                        val isSuccess =
                                            jsonResponse.optBoolean("is_success")
                                        val responseMsg =
                                            jsonResponse.optString("response_message")
                                        if (isSuccess) {
                                            if (isAdded) {
                                                handleFamilyCPData(jsonResponse, false)
                                            }
                                        } else {
                                            showDismissableAlert(
                                                activity,
                                                "",
                                                responseMsg
                                            )
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                        val message =
                                            getString(R.string.general_api_error_message)
                                        showDismissableAlert(
                                            activity,
                                            "",
                                            message
                                        )
                                    }
                                }
                            }
                        }
                    }
                    view?.findViewById<RecyclerView>(R.id.recycler_points)?.let {
                        it.layoutManager = LinearLayoutManager(it.context)
                        it.adapter = pointsAdapter
                    }
                } else {
                    view?.findViewById<RecyclerView>(R.id.recycler_points)?.let {
                        it.visibility = View.GONE
                    }
                    view?.findViewById<View>(R.id.view_points_line)?.let {
                        it.visibility = View.VISIBLE
                    }
                    view?.findViewById<TextView>(R.id.txt_point_balance_title)?.let {
                        it.text = "Insufficient +HPoints"
                    }
                    view?.findViewById<TextView>(R.id.txt_point_balance)?.let {
                        it.text = "[ $availablePoints +HPoints available to use ]"
                    }
                }
            } else {
                view?.findViewById<RecyclerView>(R.id.recycler_points)?.let {
                    it.visibility = View.GONE
                }
                view?.findViewById<View>(R.id.view_points_line)?.let {
                    it.visibility = View.VISIBLE
                }
                view?.findViewById<TextView>(R.id.txt_point_balance_title)?.let {
                    it.text = "Not applicable for +HPoints redemption"
                }
                view?.findViewById<TextView>(R.id.txt_point_balance)?.let {
                    it.text = "[ $availablePoints +HPoints available to use ]"
                }
            }

            (activity as FamilyMembershipActivity).selectedVouchers.clear()
            val voucherWalletItems = data.optJSONArray("voucher_wallet_items")
            if (voucherWalletItems != null) {
                for (i in 0 until voucherWalletItems.length()) {
                    val voucherObject = voucherWalletItems.optJSONObject(i)
                    val id = voucherObject.optInt("id")
                    val logo = voucherObject.optString("image")
                    val title = voucherObject.optString("voucher_title")
                    val expiryDate = voucherObject.optString("expiry_date")
                    val amount = voucherObject.optDouble("voucher_price", -1.0)
                    val termsAndConditions = voucherObject.optString("terms_and_conditions")

                    val transactionAccesses =
                        voucherObject.optJSONArray("transaction_access")
                    val accesses = mutableListOf<String?>()
                    if (transactionAccesses != null) {
                        for (j in 0 until transactionAccesses.length()) {
                            val transactionAccess = transactionAccesses.optString(j)
                            accesses.add(transactionAccess)
                        }
                    }

                    // Each applied voucher becomes two separate objects, both marked selected. One
                    // goes to this screen's list and one to the activity's selection.
                    walletVouchers.add(
                        ApplyVoucherData(
                            id,
                            logo,
                            title,
                            expiryDate,
                            amount,
                            termsAndConditions,
                            true
                        )
                    )
                    (activity as FamilyMembershipActivity).selectedVouchers.add(
                        ApplyVoucherData(
                            id,
                            logo,
                            title,
                            expiryDate,
                            amount,
                            termsAndConditions,
                            true
                        )
                    )
                }

                // Used to remove an applied voucher. The reported voucher is unticked in the
                // activity's vouchers list, then the whole selection is resubmitted. Example: with
                // 5 and 7 applied, reporting 7 leaves ids [5]. A voucher missing from that list
                // stays ticked.
                val applyVoucherAdapter = ApplyVoucherAdapter(walletVouchers)
                applyVoucherAdapter.selectionListener = { voucher ->
                    for (i in 0 until (activity as FamilyMembershipActivity).vouchers.size) {
                        if ((activity as FamilyMembershipActivity).vouchers[i].id == voucher.id) {
                            (activity as FamilyMembershipActivity).vouchers[i].isSelected =
                                false
                        }
                    }
                    addVoucherToBookingAPI()
                }
                view?.findViewById<RecyclerView>(R.id.recycler_select_voucher)?.let {
                    it.layoutManager = LinearLayoutManager(it.context)
                    it.adapter = applyVoucherAdapter
                }
            }
        }
    }

    /**
     * Finishes a payment. It clears the global pending flag before the request. If the activity
     * holds a pendingAction, only its file_name and file_attachment are sent, as data.members[0].
     * Unlike the other calls, it posts with a null token.
     */
    fun postCompletePaymentAPI() {
        GlobalApp.isPaymentPending = false
        val apiClient = ApiClient(activity)
        val params = hashMapOf<String, Any>()
        params["transaction_ref_no"] = (activity as FamilyMembershipActivity).transactionRefNo
        (activity as FamilyMembershipActivity).pendingAction?.let {
            val mainObject = JSONObject()
            val membersArray = JSONArray()

            // pendingAction's string form is parsed as JSON, and only the two file fields are
            // copied into a new member object.
            val jsonObject =
                JSONObject(it.toString())

            val memberObject = JSONObject()
            memberObject.put("file_name", jsonObject.optString("file_name"))
            memberObject.put("file_attachment", jsonObject.optString("file_attachment"))

            membersArray.put(memberObject)
            mainObject.put("members", membersArray)

            params["data"] = mainObject
        }
        apiClient.post(null, "/payment/complete_payment", true, params) { result, response, error ->
            when (result) {
                "success" -> if (response != null) {
                    try {
                        val jsonResponse = JSONObject(response)
                        val isSuccess = jsonResponse.optBoolean("is_success")
                        val responseMsg = jsonResponse.optString("response_message")
                        if (isSuccess) {
                            // Leaves the callback early when the fragment is detached, since the
                            // transaction below needs requireActivity.
                            if (!isAdded) return@post
                            val transaction =
                                requireActivity().supportFragmentManager.beginTransaction()
                                    .setCustomAnimations(
                                        R.anim.slide_in_right,
                                        R.anim.slide_out_left, // enter, exit on current screen
                                        android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right // enter, exit on pop BACK
                                    )
                            // On success the screen is replaced by AddFamilySuccessFragment and
                            // the change is added to the back stack.
                            transaction.replace(
                                R.id.fl_family_membership,
                                AddFamilySuccessFragment()
                            )
                            transaction.addToBackStack(null).commit()
                        } else {
                            // Response code "007" puts a new reference in response_message. It is
                            // stored as the activity's transactionRefNo, and the separate "error"
                            // text is shown. Any other failure shows response_message.
                            if(jsonResponse.optString("response_code") == "007"){
                                (activity as? FamilyMembershipActivity)?.transactionRefNo = responseMsg
                                val errorMsg = jsonResponse.optString("error")
                                showDismissableAlert(activity, "", errorMsg)
                            } else {
                                showDismissableAlert(activity, "", responseMsg)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Unlike the other handlers, the generic error here is shown only while
                        // the fragment is attached.
                        if (isAdded) {
                            val message = getString(R.string.general_api_error_message)
                            showDismissableAlert(activity, "", message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the summary for the activity's current transactionRefNo and renders it as a first
     * call, rebuilding the line items. It runs after a member is added and whenever the view is
     * recreated.
     */
    fun postPaymentSummary() {
        val apiClient = ApiClient(activity)
        val token = SharedPrefManager.getInstance(requireContext()).accessToken
        val params = hashMapOf<String, Any>()
        params["transaction_ref_no"] = (activity as FamilyMembershipActivity).transactionRefNo

        apiClient.post(
            token,
            "/payment/get_summary",
            true,
            params
        ) { result, response, error ->
            when (result) {
                "success" -> if (response != null) {
                    try {
                        val jsonResponse = JSONObject(response)
                        val isSuccess = jsonResponse.optBoolean("is_success")
                        val responseMsg = jsonResponse.optString("response_message")
                        if (isSuccess) {
                            if (isAdded) {
                                handleFamilyCPData(jsonResponse, true)
                            }
                        } else {
                            showDismissableAlert(activity, "", responseMsg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        val message = getString(R.string.general_api_error_message)
                        showDismissableAlert(activity, "", message)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // memberType stays at its empty-string default when the fragment has no arguments.
        arguments?.let {
            memberType = it.getString(MEMBER_TYPE_PARAM)
        }
        firebaseAnalytics = Firebase.analytics
        // Register vouchers broadcast
        val filter = IntentFilter("apply_voucher")
        // Any local "apply_voucher" broadcast resends the current voucher selection. The receiver
        // is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(voucherReceiver, filter)
    }

    /**
     * Starts payment with the newsletter choice as 1 or 0 and payment_mode 2. Only when the
     * response's data.payment_mode is 2 does it chain into postCompletePaymentAPI; otherwise a
     * success does nothing further here.
     */
    private fun postMakePaymentAPI() {
        val apiClient = ApiClient(activity)
        val token = SharedPrefManager.getInstance(requireContext()).accessToken
        val params = hashMapOf<String, Any>()
        if ((activity as FamilyMembershipActivity).isNewsSubscribed) {
            params["newsletter_subscribe"] = 1
        } else {
            params["newsletter_subscribe"] = 0
        }
        params["payment_mode"] = 2
        params["transaction_ref_no"] = (activity as FamilyMembershipActivity).transactionRefNo

        apiClient.post(
            token,
            "/payment/make_payment",
            true,
            params,
            false,
            false
        ) { result, response, _ ->
            when (result) {
                "success" -> if (response != null) {
                    try {
                        val jsonResponse = JSONObject(response)
                        val isSuccess = jsonResponse.optBoolean("is_success")
                        val responseMsg = jsonResponse.optString("response_message")
                        if (isSuccess) {
                            val data = jsonResponse.optJSONObject("data")
                            if (data != null) {
                                // A missing data object or a different payment_mode ends the flow
                                // silently.
                                if (data.optInt("payment_mode") == 2) {
                                    postCompletePaymentAPI()
                                }
                            }
                        } else {
                            showDismissableAlert(activity, "", responseMsg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        val message = getString(R.string.general_api_error_message)
                        showDismissableAlert(activity, "", message)
                    }
                }
            }
        }
    }

    /**
     * The pending member is posted to add_family_social_member_v2 when the view is first created;
     * returning to this screen through the back stack reloads the summary instead.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Static labels are set straight after inflation. Totals and lists wait for a summary
        // response.
        val fragmentView = inflater.inflate(R.layout.fragment_family_cp, container, false)

        fragmentView.findViewById<TextView>(R.id.txt_confirm_payment_type).text =
            getString(R.string.membership_registration)
        fragmentView.findViewById<LinearLayout>(R.id.ln_redeem_section).visibility =
            View.VISIBLE
        // If memberType was null, toString() shows the text "null" until a summary sets the name.
        fragmentView.findViewById<TextView>(R.id.txt_confirm_payment_name).text = memberType.toString()

        // Only on first creation is the shared selection cleared. On later creations, the summary
        // render rebuilds it from the server's list.
        if (!isMemberPosted) (activity as FamilyMembershipActivity).selectedVouchers.clear()

        // Pops the latest back-stack entry.
        fragmentView.findViewById<RelativeLayout>(R.id.rlt_back_parent).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // The voucher picker works on the activity's own two lists, not copies made here.
        fragmentView.findViewById<LinearLayout>(R.id.ln_select_voucher).setOnClickListener {
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left, // enter, exit on current screen
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right // enter, exit on pop BACK
                )
            // Opens the picker with the netTotal currently held, -1.0 if no summary has arrived
            // yet.
            transaction.replace(
                R.id.fl_family_membership,
                VoucherSelectionFragment().apply {
                    arguments = Bundle().apply {
                        putString("MODULE_PARAM", "family_membership")
                        putDouble("TOTAL_PARAM", netTotal)
                    }
                }
            )
            transaction.addToBackStack(null).commit()
        }

        // Each tap sends a new make_payment request.
        fragmentView.findViewById<RelativeLayout>(R.id.btn_make_payment).setOnClickListener {
            postMakePaymentAPI()
        }

        // Recreated from the back stack: only the summary is refreshed, so the member is not
        // posted again.
        if (isMemberPosted) {
            postPaymentSummary()
            return fragmentView
        }
        // Set before the request goes out, so a view recreated while it is in flight takes the
        // summary path above.
        isMemberPosted = true
        val apiClient = ApiClient(activity)
        val token = SharedPrefManager.getInstance(requireContext()).accessToken
        val params = hashMapOf<String, Any>()
        // pendingAction is sent as a one-element members array. If its text is not valid JSON, the
        // request still goes out without members.
        if ((activity as FamilyMembershipActivity).pendingAction != null) {
            try {
                val jsonObject =
                    JSONObject(
                        (activity as FamilyMembershipActivity).pendingAction.toString()
                    )
                val membersArray = JSONArray()
                membersArray.put(jsonObject)
                params["members"] = membersArray
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        apiClient.post(
            token,
            "/profile/add_family_social_member_v2",
            true,
            params
        ) { result, response, error ->
            when (result) {
                "success" -> if (response != null) {
                    try {
                        val jsonResponse = JSONObject(response)
                        val isSuccess = jsonResponse.optBoolean("is_success")
                        val responseMsg = jsonResponse.optString("response_message")
                        if (isSuccess) {
                            if (isAdded) {
                                val data = jsonResponse.optJSONObject("data")
                                if(data != null) {
                                    // The has check makes a missing price take the payment path.
                                    // Only an explicit 0.0 skips payment and goes straight to the
                                    // success screen.
                                    if (data.has("price") && data.optDouble("price") == 0.0) {
                                        val transaction =
                                            requireActivity().supportFragmentManager.beginTransaction()
                                                .setCustomAnimations(
                                                    R.anim.slide_in_right,
                                                    R.anim.slide_out_left, // enter, exit on current screen
                                                    android.R.anim.slide_in_left,
                                                    android.R.anim.slide_out_right // enter, exit on pop BACK
                                                )
                                        transaction.replace(
                                            R.id.fl_family_membership,
                                            AddFamilySuccessFragment()
                                        )
                                        transaction.addToBackStack(null).commit()
                                    } else {
                                        (activity as FamilyMembershipActivity).transactionRefNo =
                                            data.optString(
                                                "transaction_reference"
                                            )
                                        // The summary must run after transactionRefNo is stored,
                                        // because postPaymentSummary reads it from the activity.
                                        postPaymentSummary()
                                    }
                                }
                            }
                        } else {
                            showDismissableAlert(activity, "", responseMsg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        val message = getString(R.string.general_api_error_message)
                        showDismissableAlert(activity, "", message)
                    }
                }

            }
        }
        return fragmentView
    }


    /**
     * Detaches the confirm-payment list's adapter when the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.let {
            it.adapter = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(voucherReceiver)
    }

    /**
     * Logged on every resume, including a return from the voucher picker.
     */
    override fun onResume() {
        super.onResume()
        // Log screen for Firebase
        firebaseAnalytics.logScreenView("my_account_confirm_payment")
    }

    /**
     * Requests one page, for example "?page_size=999&page_number=1". A successful response goes to
     * handleEWalletVouchers, which calls back here until the last page.
     */
    fun getEWalletVoucherAPI() {
        val apiClient = ApiClient(activity)
        val token = SharedPrefManager.getInstance(requireContext()).accessToken
        val queryParams = "?page_size=$pageSize&page_number=$currentPage"
        val api = "/deals_promo_voucher/e_wallet_vouchers$queryParams"
        apiClient.get(token, api, true) { result, response, error ->
            when (result) {
                "success" -> if (response != null) {
                    try {
                        val jsonResponse = JSONObject(response)
                        val isSuccess = jsonResponse.optBoolean("is_success")
                        val responseMsg = jsonResponse.optString("response_message")
                        if (isSuccess) {
                            if (isAdded) {
                                handleEWalletVouchers(jsonResponse)
                            }
                        } else {
                            showDismissableAlert(activity, "", responseMsg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        val message = getString(R.string.general_api_error_message)
                        showDismissableAlert(activity, "", message)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The argument key that onCreate reads memberType from.
         */
        private const val MEMBER_TYPE_PARAM = "MEMBER_TYPE_PARAM"
    }
}
