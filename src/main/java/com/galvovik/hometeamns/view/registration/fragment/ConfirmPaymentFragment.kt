/*
 * Runs the confirm-payment step of member registration. It posts the collected registration data
 * to /register/mobile with a price check, shows the returned name, totals, payment lines and
 * applied vouchers, and lets the user pick e-wallet vouchers, which are then re-posted to the
 * booking. The four JSON strings from the earlier steps arrive as fragment arguments and are
 * parsed again by each request builder that needs them. The companion functions take the fragment
 * as an argument and drive the server round trips, sharing voucher state with RegistrationActivity
 * through its voucherList, voucherOptions and appliedVouchers lists, which they clear and refill.
 * Payment runs make_payment, then complete_payment when payment_mode is 2, then the post-payment
 * login that asks for a messaging token; each reply handler reacts only to a "success" result.
 */
package com.galvovik.hometeamns.view.registration.fragment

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
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.registration.ui.ConfirmPaymentClickListener
import app.registration.ui.ConnectedDeviceTokenListener2
import app.voucher.VoucherSelectionFragment
import app.util.logScreenView
import kotlin.jvm.internal.Ref
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.models.Points
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Must be built through newInstance so onCreate finds the page arguments, and the host must be a
 * RegistrationActivity, since many methods cast activity to it without a check and would throw
 * ClassCastException otherwise.
 */
class ConfirmPaymentFragment : Fragment() {

    /**
     * Raw JSON text from the four registration steps: page one holds memberType, signUpType and
     * registrationId, page two personalInfoViewData, page three communicationViewData, and page
     * four a family_members array. Each string is parsed again wherever it is used.
     */
    var pageOneParams: String? = null
    var pageTwoParams: String? = null
    var pageThreeParams: String? = null
    var pageFourParams: String? = null
    /**
     * Set in onCreate and first read in onResume, which runs later, so the lateinit is always
     * initialised before use.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Recomputed after each voucher page arrives, from pageNumber and the totalPages of that
     * reply.
     */
    var hasMorePages = false
    /**
     * Booking reference, empty until PostRegistrationHomeTeamCallback stores the registration
     * reply's transaction_reference or a failed complete_payment replaces it. It is sent as
     * reference_code by the voucher call and as transaction_ref_no by both payment calls.
     */
    var referenceCode = ""
    /**
     * -1.0 marks a value the server did not send; populatePaymentDetails then shows "$-", and a
     * negative totalPrice hides the pay button.
     */
    private var subtotal = -1.0
    private var totalPrice = -1.0

    /**
     * paymentDetails backs the confirm-payment list and survives voucher updates, while
     * paymentPrices and eWalletVouchers are rebuilt on every render. The adapters receive these
     * same list objects.
     */
    private val paymentDetails = mutableListOf<FacilitiesCPData>()
    private val paymentPrices = mutableListOf<FacilitiesCPData>()
    private val eWalletVouchers = mutableListOf<ApplyVoucherData>()
    private val points = mutableListOf<Points>()

    /**
     * Sent as page_size on every e-wallet request. Example: with pageNumber 2 the endpoint becomes
     * "/deals_promo_voucher/e_wallet_vouchers?page_size=999&page_number=2".
     */
    private val pageSize = 999
    /**
     * Starts at 1, grows by one per fetched page, and is reset to 1 once the last page has been
     * handled.
     */
    private var pageNumber = 1
    /**
     * -1 until the first voucher reply supplies total_pages.
     */
    private var totalPages = -1

    companion object {
        /**
         * Each page string goes under its own key, and these keys must match the ones onCreate
         * reads back. A null page is stored as null and leaves the matching field null.
         */
        fun newInstance(
            pageOneParams: String?,
            pageTwoParams: String?,
            pageThreeParams: String?,
            pageFourParams: String?
        ): ConfirmPaymentFragment {
            val fragment = ConfirmPaymentFragment()
            val args = Bundle()
            args.putString("PAGE1_PARAMS", pageOneParams)
            args.putString("PAGE2_PARAMS", pageTwoParams)
            args.putString("PAGE3_PARAMS", pageThreeParams)
            args.putString("PAGE4_PARAMS", pageFourParams)
            fragment.arguments = args
            return fragment
        }

        /**
         * Rebuilds activity.voucherOptions from the voucherList entries marked selected, sends
         * their ids with the booking reference, and on success re-renders the totals with
         * firstPage false, so the payment-details list is kept. It is called by the apply_voucher
         * receiver and by the applied-voucher adapter's selection listener.
         */
        private fun addVoucherToBooking(fragment: ConfirmPaymentFragment) {
            val apiClient = ApiClient(fragment.activity)
            val accessToken = SharedPrefManager.getInstance(fragment.requireContext())
                .accessToken

            val params = hashMapOf<String, Any>()

            val jsonArray = JSONArray()
            (fragment.activity as RegistrationActivity).voucherOptions.clear()

            // Walks voucherList in order, so the ids array and voucherOptions list the selected
            // vouchers in the same order. Example: ids 4, 7 and 9 with 4 and 9 selected send [4,
            // 9]; with none selected, an empty array is sent.
            fragment.run {
                (activity as RegistrationActivity).voucherList.forEachIndexed { index, applyVoucherData ->
                    if (applyVoucherData.isSelected) {
                        jsonArray.put(applyVoucherData.id)
                        (activity as RegistrationActivity).voucherOptions.add(
                            (activity as RegistrationActivity).voucherList[index]
                        )
                    }
                }
            }

            // The request body holds the booking reference, transaction_type fixed at -1, and the
            // ids array.
            params["reference_code"] = fragment.referenceCode
            params["transaction_type"] = -1
            params["ids"] = jsonArray

            // Passes the stored access token from SharedPrefManager, unlike the registration and
            // payment posts in this file, which pass null.
            apiClient.post(
                accessToken,
                "/payment/add_voucher_to_booking",
                true,
                params,
                false
            ) { result, response, error ->
                when (result) {
                    "success" -> {
                        // A null response does nothing; malformed JSON is caught below and shown
                        // as the generic API error alert.
                        try {
                            response?.let {
                                val responseObject = JSONObject(response)
                                val isSuccess = responseObject.optBoolean("is_success")
                                val responseMessage =
                                    responseObject.optString("response_message")

                                if (isSuccess) {
                                    // The reply can arrive after the user has left, so rendering
                                    // is skipped once the fragment is no longer attached.
                                    if (fragment.isAdded) {
                                        populatePaymentDetails(fragment, responseObject, false)
                                    }
                                } else {
                                    // On failure the server's response_message is shown as is.
                                    fragment.activity.showDismissableAlert(
                                        "",
                                        responseMessage
                                    )
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            fragment.activity.showDismissableAlert(
                                "",
                                fragment.getString(R.string.general_api_error_message)
                            )
                        }
                    }
                }
            }
        }

        /**
         * Reads both tokens from data and the email from page two, stops the activity's trace,
         * then gives the tokens and email to ConnectedDeviceTokenListener2 when the
         * messaging-token task completes. getJSONObject throws JSONException when data is absent,
         * which the caller's try block turns into the generic error alert.
         */
        private fun loginAfterPayment(fragment: ConfirmPaymentFragment, responseObject: JSONObject) {
            val refreshToken = responseObject.getJSONObject("data").optString("refresh_token")
            val token = responseObject.getJSONObject("data").optString("access_token")
            // Stays "" when page two is null; the tokens likewise become "" when their keys are
            // missing, because optString is used.
            var email = ""
            if (fragment.pageTwoParams != null) {
                val pageTwoParameters = JSONObject(fragment.pageTwoParams.toString())
                val personalInfo =
                    pageTwoParameters.getJSONObject("personalInfoViewData")
                // The key comes from a string resource, so that resource must equal the key page
                // two wrote.
                email = personalInfo.getString(fragment.getString(R.string.email_field))
            }

            (fragment.activity as RegistrationActivity).stopTraceComplete()

            // The listener is called when the token task completes, whether the task succeeded or
            // failed.
            val firebaseMessaging = FirebaseMessaging.getInstance()
            firebaseMessaging.token.addOnCompleteListener(
                ConnectedDeviceTokenListener2(
                    fragment,
                    token,
                    refreshToken,
                    Ref.ObjectRef<String>().apply { element = email }
                )
            )
        }

        /**
         * Appends one page of e-wallet vouchers to the activity's lists, then either asks for the
         * next page or, after the last one, opens VoucherSelectionFragment over the registration
         * container. It and loadEWalletVouchers call each other until pageNumber reaches
         * totalPages.
         */
        private fun handleEWalletVouchers(fragment: ConfirmPaymentFragment, responseObject: JSONObject) {
            val data = responseObject.optJSONObject("data")

            data?.let {
                // Taken from every page's reply; when it is missing, optInt gives 0, which makes
                // hasMorePages false below and ends the chain.
                fragment.totalPages = data.optInt("total_pages")
                val items = data.optJSONArray("items")

                items?.let {
                    for (index in 0 until items.length()) {
                        val voucherDataObj = items.optJSONObject(index)
                        // A missing id becomes 0 and a missing price becomes -1.0.
                        val voucherID = voucherDataObj.optInt("id")
                        val imageURL = voucherDataObj.optString("image")
                        val title = voucherDataObj.optString("voucher_title")
                        val expiryDate = voucherDataObj.optString("expiry_date")
                        val voucherStatus = voucherDataObj.optString("voucher_status")
                        val price = voucherDataObj.optDouble("voucher_price", -1.0)
                        val termsAndConditions = voucherDataObj.optString("terms_and_conditions")
                        val transactionAccessObj = voucherDataObj.optJSONArray("transaction_access")
                        // A missing transaction_access array leaves this list empty, which sends
                        // an Available voucher to appliedVouchers.
                        val transactionAccess = ArrayList<String>()
                        transactionAccessObj?.let {
                            for (i in 0 until transactionAccessObj.length()) {
                                val transactionAccessString = transactionAccessObj.optString(i)
                                transactionAccess.add(transactionAccessString)
                            }
                        }

                        // A voucher starts ticked when its id already appears in voucherOptions,
                        // which holds the last voucher_details reply or the last selection sent,
                        // so earlier choices stay ticked in the picker.
                        var isSelected = false
                        for (j in 0 until (fragment.activity as RegistrationActivity).voucherOptions.size) {
                            if ((fragment.activity as RegistrationActivity).voucherOptions[j].id == voucherID) {
                                isSelected = true
                            }
                        }

                        // Only "Available" vouchers are kept. Those whose access includes
                        // "RegistrationAndRenewal" go to voucherList with their selection state,
                        // and the rest go to appliedVouchers, always unselected. Example: an
                        // Available voucher whose access lacks that value lands in
                        // appliedVouchers, and an expired one is dropped.
                        if (voucherStatus == "Available") {
                            if (transactionAccess.contains("RegistrationAndRenewal")) {
                                (fragment.activity as RegistrationActivity).voucherList.add(
                                    ApplyVoucherData(
                                        voucherID,
                                        imageURL,
                                        title,
                                        expiryDate,
                                        price,
                                        termsAndConditions,
                                        isSelected
                                    )
                                )
                            } else {
                                (fragment.activity as RegistrationActivity).appliedVouchers.add(
                                    ApplyVoucherData(
                                        voucherID,
                                        imageURL,
                                        title,
                                        expiryDate,
                                        price,
                                        termsAndConditions,
                                        false
                                    )
                                )
                            }
                        }
                    }
                }
            }

            // Inside run, the receiver is the confirm-payment fragment, so pageNumber, totalPages
            // and loadEWalletVouchers refer to its members.
            fragment.run {
                // Example: totalPages = 3 fetches pages 1, 2 and 3 in turn, then resets pageNumber
                // to 1 and opens the picker once.
                hasMorePages = pageNumber < totalPages

                if (hasMorePages) {
                    // Incremented before the request so the next URL asks for the following page.
                    pageNumber++
                    loadEWalletVouchers()
                } else {
                    // Reset so the next tap on the voucher row starts again from page 1.
                    pageNumber = 1
                    val total = totalPrice
                    // This local shadows the function's fragment parameter. It is the picker,
                    // given module "registration" and the current total, which is -1.0 when no
                    // price was returned.
                    val fragment = VoucherSelectionFragment()
                    val args = Bundle()
                    args.putString("MODULE_PARAM", "registration")
                    args.putDouble("TOTAL_PARAM", total)
                    fragment.arguments = args

                    // add, not replace, keeps this fragment and its view alive under the picker,
                    // and addToBackStack lets back remove the picker. The four animations are
                    // enter, exit, pop-enter and pop-exit.
                    requireActivity().supportFragmentManager.beginTransaction().apply {
                        setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right
                        )
                        add(
                            R.id.fl_registration,
                            fragment
                        )
                        addToBackStack(null)
                    }.commit()
                }
            }
        }

        /**
         * Writes a pricing reply into the view. firstPage true, used for the registration check,
         * also rebuilds the payment-details list; false, used after a voucher change, keeps that
         * list and refreshes only totals, discounts and applied vouchers. Every view lookup is
         * null-safe, so with no view only the field lists and activity.voucherOptions change.
         */
        private fun populatePaymentDetails(
            fragment: ConfirmPaymentFragment,
            json: JSONObject,
            firstPage: Boolean
        ) {
            // Only the first render drops the old payment-details items and detaches their
            // adapter.
            if (firstPage) {
                fragment.paymentDetails.clear()
                fragment.view
                    ?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.adapter = null
            }

            // Cleared and detached on every call, so a reply without payment_prices or
            // voucher_details leaves those sections empty instead of showing the previous ones.
            fragment.paymentPrices.clear()
            fragment.eWalletVouchers.clear()
            fragment.points.clear()

            fragment.view
                ?.findViewById<RecyclerView>(R.id.recycler_select_voucher)?.adapter = null
            fragment.view
                ?.findViewById<RecyclerView>(R.id.recycler_discount)?.adapter = null

            // Without a data object nothing below runs, so totals, labels and voucherOptions keep
            // their previous values.
            val data = json.optJSONObject("data")

            data?.let {
                val membershipType = data.optString("name")
                // A missing price or subtotal becomes -1.0, the sentinel checked below.
                fragment.totalPrice = data.optDouble("price", -1.0)
                fragment.subtotal = data.optDouble("subtotal", -1.0)

                fragment.view
                    ?.findViewById<TextView>(R.id.txt_confirm_payment_name)?.text = membershipType
                // Example: subtotal 12.5 shows "$12.50" and a missing subtotal shows "$-". The
                // total follows the same rule in both of its views.
                fragment.view
                    ?.findViewById<TextView>(R.id.txt_subtotal)?.text =
                    if (fragment.subtotal != -1.0) {
                        "\$" + "%.2f".format(fragment.subtotal)
                    } else {
                        "$-"
                    }
                fragment.view
                    ?.findViewById<TextView>(R.id.txt_total_payment)?.text =
                    if (fragment.totalPrice != -1.0) {
                        "\$" + "%.2f".format(fragment.totalPrice)
                    } else {
                        "$-"
                    }
                fragment.view
                    ?.findViewById<TextView>(R.id.txt_total_price_bottom)?.text =
                    if (fragment.totalPrice != -1.0) {
                        "\$" + "%.2f".format(fragment.totalPrice)
                    } else {
                        "$-"
                    }

                // Any negative total hides the pay button, not only the -1.0 sentinel; a total of
                // 0.0 keeps it visible.
                if (fragment.totalPrice < 0) {
                    fragment.view
                        ?.findViewById<RelativeLayout>(R.id.btn_make_payment)?.visibility = View.GONE
                } else {
                    fragment.view
                        ?.findViewById<RelativeLayout>(R.id.btn_make_payment)?.visibility = View.VISIBLE
                }

                // Later renders reuse paymentDetails and the adapter left in place by the first
                // one.
                if (firstPage) {
                    val paymentDetailsDataArray = data.optJSONArray("payment_details")
                    paymentDetailsDataArray?.let {
                        for (i in 0 until paymentDetailsDataArray.length()) {
                            val paymentDetailsDataObj = paymentDetailsDataArray.optJSONObject(i)
                            val title = paymentDetailsDataObj.optString("title")
                            val content = paymentDetailsDataObj.optString("content")
                            fragment.paymentDetails.add(FacilitiesCPData(title, content))

                        }

                        // The adapter is set only when payment_details is present; otherwise the
                        // list stays detached and empty.
                        fragment.view
                            ?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.apply {
                                this.layoutManager =
                                    LinearLayoutManager(context)
                                this.adapter =
                                    FacilitiesCpAdapter(
                                        fragment.paymentDetails
                                    )
                            }
                    }
                }

                // The discount list is rebuilt from payment_prices on every render.
                val paymentPricesDataArray = data.optJSONArray("payment_prices")
                paymentPricesDataArray?.let {
                    for (i in 0 until paymentPricesDataArray.length()) {
                        val paymentPricesDataObj = paymentPricesDataArray.optJSONObject(i)
                        val title = paymentPricesDataObj.optString("title")
                        val content = paymentPricesDataObj.optString("content")
                        fragment.paymentPrices.add(FacilitiesCPData(title, content))
                    }

                    fragment.view
                        ?.findViewById<RecyclerView>(R.id.recycler_discount)?.apply {
                            this.layoutManager =
                                LinearLayoutManager(context)
                            this.adapter = FacilitiesCpAdapter(fragment.paymentPrices)
                        }

                    // Visibility is set only inside this block, so when payment_prices is missing
                    // the list is emptied but keeps its last visibility.
                    if (fragment.paymentPrices.size > 0) {
                        fragment.view
                            ?.findViewById<RecyclerView>(R.id.recycler_discount)
                            ?.visibility = View.VISIBLE
                    } else {
                        fragment.view
                            ?.findViewById<RecyclerView>(R.id.recycler_discount)
                            ?.visibility = View.GONE
                    }
                }

                (fragment.activity as RegistrationActivity).voucherOptions.clear()

                // voucherOptions has just been cleared, so after this block it mirrors
                // voucher_details; both copies of each voucher are marked selected.
                val voucherDetailsDataArray = data.optJSONArray("voucher_details")
                voucherDetailsDataArray?.let {
                    for (i in 0 until voucherDetailsDataArray.length()) {
                        val voucherDetailsDataObj = voucherDetailsDataArray.optJSONObject(i)
                        val id = voucherDetailsDataObj.optInt("id")
                        val image = voucherDetailsDataObj.optString("image")
                        val voucherTitle = voucherDetailsDataObj.optString("voucher_title")
                        val expiryDate = voucherDetailsDataObj.optString("expiry_date")
                        val voucherPrice = voucherDetailsDataObj.optDouble("voucher_price", -1.0)
                        val termsAndConditions = voucherDetailsDataObj.optString("terms_and_conditions")
                        val transactionAccessObj = voucherDetailsDataObj.optJSONArray("transaction_access")
                        val transactionAccess = ArrayList<String>()
                        transactionAccessObj?.let {
                            for (j in 0 until transactionAccessObj.length()) {
                                val transactionAccessString = transactionAccessObj.optString(j)
                                transactionAccess.add(transactionAccessString)
                            }
                        }

                        // Two separate ApplyVoucherData instances per voucher, so setting a flag
                        // on one list's item does not change the other's.
                        fragment.eWalletVouchers.add(
                            ApplyVoucherData(
                                id,
                                image,
                                voucherTitle,
                                expiryDate,
                                voucherPrice,
                                termsAndConditions,
                                true
                            )
                        )
                        (fragment.activity as RegistrationActivity).voucherOptions.add(
                            ApplyVoucherData(
                                id,
                                image,
                                voucherTitle,
                                expiryDate,
                                voucherPrice,
                                termsAndConditions,
                                true
                            )
                        )
                    }

                    val _applyVoucherAdapter = ApplyVoucherAdapter(
                        fragment.eWalletVouchers
                    )
                    // For the item passed to the listener, every voucherList entry with the same
                    // id is unselected, and the remaining selection is re-posted through
                    // addVoucherToBooking, which rebuilds voucherOptions and re-renders. Example:
                    // 4 and 9 selected, listener called with 9: only [4] is sent.
                    _applyVoucherAdapter.selectionListener = {
                        for (j in 0 until (fragment.activity as RegistrationActivity).voucherList.size) {
                            if ((fragment.activity as RegistrationActivity).voucherList[j].id == it.id) {
                                (fragment.activity as RegistrationActivity).voucherList[j].isSelected =
                                    false
                            }
                        }
                        addVoucherToBooking(fragment)
                    }

                    fragment.view
                        ?.findViewById<RecyclerView>(R.id.recycler_select_voucher)?.apply {
                            this.layoutManager = LinearLayoutManager(context)
                            this.adapter = _applyVoucherAdapter
                        }
                }
            }
        }

        /**
         * Finishes a payment. It sends the transaction reference plus a data object carrying the
         * main document and each family member's nric and uploaded file, then on success signs in
         * through loginAfterPayment. It is reached from postMakePayment when payment_mode is 2.
         */
        private fun postCompletePayment(fragment: ConfirmPaymentFragment) {
            val apiClient = ApiClient(fragment.activity)

            val params = hashMapOf<String, Any>()
            params["transaction_ref_no"] = fragment.referenceCode

            val jsonObject = JSONObject()

            // The data object is filled only when both pages three and four exist; otherwise an
            // empty object is sent.
            if (fragment.pageThreeParams != null && fragment.pageFourParams != null) {
                val pageThreeParameters = JSONObject(fragment.pageThreeParams.toString())
                val communicationInfo =
                    pageThreeParameters.getJSONObject("communicationViewData")

                val pageFourParameters = JSONObject(fragment.pageFourParams.toString())

                val documentName = communicationInfo.getString(fragment.getString(R.string.document_name))
                var documentAttachment = ""
                // Only the first selected file is attached for the main member, and an empty list
                // sends an empty attachment.
                if ((fragment.activity as RegistrationActivity).selectedFiles.size > 0) {
                    documentAttachment = (fragment.activity as RegistrationActivity).selectedFiles[0].fileData
                }

                jsonObject.put("file_name", documentName)
                jsonObject.put("file_attachment", documentAttachment)

                val jsonArray = JSONArray()

                // getJSONArray and the parses above throw JSONException on missing keys; since
                // this runs inside postMakePayment's reply handler, its catch shows the generic
                // error alert and no request is sent.
                val familyMembers = pageFourParameters.getJSONArray("family_members")

                for (i in 0 until familyMembers.length()) {
                    val familyMember = familyMembers.optJSONObject(i)

                    val familyMemberObj = JSONObject()
                    val selectedFile =
                        (fragment.activity as RegistrationActivity).uploadedFiles
                    val memberId = familyMember.getInt("id")
                    familyMemberObj.put("nric", familyMember.getString(fragment.getString(R.string.nric_field)))
                    // When several uploaded files share the member id, the last one wins because
                    // later puts overwrite the same keys. A member with no matching file is sent
                    // without file fields.
                    for (j in 0 until selectedFile.size) {
                        if (selectedFile[j].memberId == memberId) {
                            familyMemberObj.put("file_name", selectedFile[j].fileName)
                            familyMemberObj.put("file_attachment", selectedFile[j].fileData)
                        }
                    }

                    jsonArray.put(familyMemberObj)
                }

                jsonObject.put("members", jsonArray)
            }

            params["data"] = jsonObject

            // Posted with a null token, like make_payment and the registration call.
            apiClient.post(
                null,
                "/payment/complete_payment",
                true,
                params,
                false
            ) { result, response, error ->
                when (result) {
                    "success" -> {
                        try {
                            response?.let {
                                val responseObject = JSONObject(response)
                                val isSuccess = responseObject.optBoolean("is_success")
                                val responseMessage =
                                    responseObject.optString("response_message")

                                if (isSuccess) {
                                    if (fragment.isAdded) {
                                        loginAfterPayment(fragment, responseObject)
                                    }
                                } else {
                                    // response_code "007" is handled on its own: the
                                    // response_message is taken as the new reference and stored in
                                    // the fragment and the activity, and the reply's error field
                                    // is shown instead of the message.
                                    if (responseObject.optString("response_code") == "007") {
                                        fragment.referenceCode = responseMessage
                                        (fragment.activity as? RegistrationActivity)?.updateTransactionRefNo(
                                            fragment.referenceCode
                                        )
                                        val message = responseObject.optString("error")
                                        fragment.activity.showDismissableAlert(
                                            "",
                                            message
                                        )
                                    } else {
                                        fragment.activity.showDismissableAlert(
                                            "",
                                            responseMessage
                                        )
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            fragment.activity.showDismissableAlert(
                                "",
                                fragment.getString(R.string.general_api_error_message)
                            )
                        }
                    }
                }
            }
        }

        /**
         * Public entry point, called by PostRegistrationHomeTeamCallback when the registration
         * price is neither -1.0 nor above zero. It sends the reference with payment_method_id 0;
         * on success, only a data.payment_mode of 2 goes on to complete_payment, and any other
         * value, or missing data, ends the flow without a message.
         */
        fun postMakePayment(fragment: ConfirmPaymentFragment) {
            val apiClient = ApiClient(fragment.activity)

            val params = hashMapOf<String, Any>()
            params["transaction_ref_no"] = fragment.referenceCode
            params["payment_method_id"] = 0

            apiClient.post(
                null,
                "/payment/make_payment",
                true,
                params,
                false
            ) { result, response, error ->
                when (result) {
                    "success" -> {
                        try {
                            response?.let {
                                val responseObject = JSONObject(response)
                                val isSuccess = responseObject.optBoolean("is_success")
                                val responseMessage =
                                    responseObject.optString("response_message")

                                if (isSuccess) {
                                    if (fragment.isAdded) {

                                        val dataObject = responseObject.optJSONObject("data")

                                        dataObject?.let {
                                            val paymentMode = dataObject.optInt("payment_mode")
                                            if (paymentMode == 2) {
                                                postCompletePayment(fragment)
                                            }
                                        }
                                    }
                                } else {
                                    fragment.activity.showDismissableAlert(
                                        "",
                                        responseMessage
                                    )
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            fragment.activity.showDismissableAlert(
                                "",
                                fragment.getString(R.string.general_api_error_message)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Each "apply_voucher" broadcast on the local manager re-posts the current selection; the
     * intent's contents are not read.
     */
    private val voucherReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            addVoucherToBooking(this@ConfirmPaymentFragment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys match newInstance; with no arguments, all four pages stay null and onCreateView
        // skips the price-check request.
        arguments?.let {
            pageOneParams = it.getString("PAGE1_PARAMS")
            pageTwoParams = it.getString("PAGE2_PARAMS")
            pageThreeParams = it.getString("PAGE3_PARAMS")
            pageFourParams = it.getString("PAGE4_PARAMS")
        }

        firebaseAnalytics = Firebase.analytics

        // Registered in onCreate and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                voucherReceiver,
                IntentFilter("apply_voucher")
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_confirm_payment,
            container,
            false
        )

        // Fixed subtitle for the registration flow.
        view.findViewById<TextView>(R.id.txt_confirm_payment_type).text =
            getString(R.string.membership_registration)

        (activity as RegistrationActivity).voucherOptions.clear()
        // The redeem section is always hidden on this screen.
        view.findViewById<LinearLayout>(R.id.ln_redeem_section).visibility = View.GONE

        // Puts the activity's shared header into this step's state: back row and header visible,
        // title set to confirm payment.
        requireActivity().findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility =
            View.VISIBLE
        requireActivity().findViewById<View>(R.id.view_registration_header).visibility =
            View.VISIBLE
        requireActivity().findViewById<TextView>(R.id.txt_register_title).text =
            getString(R.string.confirm_payment)

        // The back row's click behaviour lives in ConfirmPaymentClickListener, which receives this
        // fragment.
        requireActivity().findViewById<RelativeLayout>(R.id.rlt_register_back)
            .setOnClickListener(ConfirmPaymentClickListener(this))

        // Fetching starts from the current pageNumber, which is 1 except while a multi-page fetch
        // is running.
        view.findViewById<LinearLayout>(R.id.ln_select_voucher)
            .setOnClickListener {
                loadEWalletVouchers()
            }
        // Registration first (its transaction), then payment: ConfirmPaymentClickListener's case 1.
        view.findViewById<RelativeLayout>(R.id.btn_make_payment)
            .setOnClickListener(unnamed.ConfirmPaymentClickListener(1, this))

        // Pre-fills the name label from memberType unless signUpType is "Guest"; any memberType
        // other than ordinary or associate shows the corporate text. populatePaymentDetails later
        // overwrites the label with the server's name, and a JSON error here only skips the label.
        pageOneParams?.let {
            try {
                val pageOneParameters = JSONObject(pageOneParams.toString())
                if (pageOneParameters.optString("signUpType") != "Guest") {
                    when (pageOneParameters.optString("memberType")) {
                        getString(R.string.ordinary_membership) -> {
                            view.findViewById<TextView>(R.id.txt_confirm_payment_name).text =
                                getString(R.string.ordinary_membership_text)
                        }
                        getString(R.string.associate_membership) -> {
                            view.findViewById<TextView>(R.id.txt_confirm_payment_name).text =
                                getString(R.string.associate_membership_text)
                        }
                        else -> {
                            view.findViewById<TextView>(R.id.txt_confirm_payment_name).text =
                                getString(R.string.corporate_membership_text)
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // A recreated view starts with empty lists before the price check fills them.
        paymentDetails.clear()
        paymentPrices.clear()

        // The price check runs only when pages one to three exist and either page four exists or
        // the activity is locked; otherwise the screen keeps its static labels.
        if (pageOneParams != null && pageTwoParams != null && pageThreeParams != null) {
            if (pageFourParams != null || (activity as RegistrationActivity).isLocked) {

                val pageOneParameters = JSONObject(pageOneParams.toString())

                val pageTwoParameters = JSONObject(pageTwoParams.toString())
                val personalInfo =
                    pageTwoParameters.getJSONObject("personalInfoViewData")

                val pageThreeParameters = JSONObject(pageThreeParams.toString())
                val communicationInfo =
                    pageThreeParameters.getJSONObject("communicationViewData")

                // A locked registration passes an empty object, which works because
                // buildRegistrationParams reads family_members only when the activity is not
                // locked.
                val familyDetails = if ((activity as RegistrationActivity).isLocked) {
                    JSONObject()
                } else {
                    val pageFourParameters = JSONObject(pageFourParams.toString())
                    pageFourParameters
                }

                val apiClient = ApiClient(activity)
                // check_price is true here, and a successful reply is rendered as the first page,
                // filling the payment-details list.
                apiClient.post(
                    null,
                    "/register/mobile",
                    true,
                    buildRegistrationParams(
                        pageOneParameters,
                        personalInfo,
                        communicationInfo,
                        familyDetails,
                        true
                    ),
                    false
                ) { result, response, error ->
                    when (result) {
                        "success" -> {
                            try {
                                response?.let {
                                    val responseObject = JSONObject(response)
                                    val isSuccess =
                                        responseObject.optBoolean("is_success")
                                    val responseMessage =
                                        responseObject.optString("response_message")

                                    if (isSuccess) {
                                        if (isAdded) {
                                            // Rendering needs a data object, so a successful reply
                                            // without one changes nothing on screen.
                                            responseObject.optJSONObject("data")?.let {
                                                populatePaymentDetails(this, responseObject, true)
                                            }
                                        }
                                    } else {
                                        activity.showDismissableAlert(
                                            "",
                                            responseMessage
                                        )
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                activity.showDismissableAlert(
                                    "",
                                    getString(R.string.general_api_error_message)
                                )
                            }
                        }
                    }
                }
            }
        }

        return view
    }

    /**
     * Flattens the page JSON into the request map. Most fields use getString or getInt, so a
     * missing key throws JSONException to the caller; only htd uses optString and becomes "" when
     * absent. Keys are read through string resources, which must equal the keys the earlier pages
     * wrote.
     */
    fun buildRegistrationParams(
        pageOneParameters: JSONObject,
        personalInfo: JSONObject,
        communicationInfo: JSONObject,
        familyDetails: JSONObject,
        checkPrice: Boolean
    ): HashMap<String, Any> {
        val memberType = pageOneParameters.getString("memberType")
        var membershipType = ""
        // A memberType matching none of the three resources leaves membershipType "" and it is
        // still sent.
        when (memberType) {
            getString(R.string.ordinary_membership) -> {
                membershipType = "Ordinary"
            }
            getString(R.string.associate_membership) -> {
                membershipType = "Associate"
            }
            getString(R.string.corporate_membership) -> {
                membershipType = "Corporate"
            }
        }

        val nric = personalInfo.getString(getString(R.string.nric_field))
        val email = personalInfo.getString(getString(R.string.email_field))
        val password = personalInfo.getString(getString(R.string.password_field))
        // Fixed country code, sent for the member and for every family member.
        val countryCode = "65"
        val mobile = personalInfo.getString(getString(R.string.mobile_num_field))
        val gender = personalInfo.getString(getString(R.string.gender_field))
        // Sent only for a locked registration.
        val htd = personalInfo.optString("htd")
        val fullName = personalInfo.getString(getString(R.string.full_name_suggest_field))
        val dob = personalInfo.getString(getString(R.string.dob_suggest_field))

        val floor = personalInfo.getString(getString(R.string.floor_field))
        val block = personalInfo.getString(getString(R.string.house_block_field))
        val postal = personalInfo.getString(getString(R.string.postal_field))
        val street = personalInfo.getString(getString(R.string.street_field))

        val eMergencyContactNumber = communicationInfo.getString(getString(R.string.emergency_contact_num))
        val emergencyName = communicationInfo.getString(getString(R.string.emergency_name))
        val emergencyRelationship = communicationInfo.getString(getString(R.string.emergency_relationship))
        val email_pref = communicationInfo.getInt(getString(R.string.communication_email))
        val SMS_pref = communicationInfo.getInt(getString(R.string.communication_SMS))
        val mail_pref = communicationInfo.getInt(getString(R.string.communication_mail))
        val magazine_pref = communicationInfo.getInt(getString(R.string.communication_magazine))
        val registrationId = pageOneParameters.getInt("registrationId")
        val documentName = communicationInfo.getString(getString(R.string.document_name))
        var documentAttachment = ""
        // Only the first selected file is attached for the main member; an empty list sends "".
        if ((activity as RegistrationActivity).selectedFiles.size > 0) {
            documentAttachment = (activity as RegistrationActivity).selectedFiles[0].fileData
        }

        val params: HashMap<String, Any> = HashMap()

        // check_price is added only when requested; otherwise the key is absent rather than false.
        if (checkPrice) {
            params["check_price"] = true
        }

        params["nric"] = nric
        params["email"] = email
        params["password"] = password
        params["handphone"] = mobile
        params["country_code"] = countryCode
        // Lowercased with Locale.ENGLISH so the result does not depend on the device locale;
        // "Male" becomes "male".
        params["gender"] = gender.lowercase(Locale.ENGLISH)
        params["full_name"] = fullName
        params["date_of_birth"] = dob

        params["address_unit_no"] = floor
        params["address_block_no"] = block
        params["address_postal_code"] = postal
        params["address_street_name"] = street

        // communicationInfo
        params["emergency_contact_no"] = eMergencyContactNumber
        params["emergency_contact_name"] = emergencyName
        params["emergency_contact_relationship"] = emergencyRelationship
        params["communication_preference_email"] = email_pref
        params["communication_preference_handphone"] = SMS_pref
        params["communication_preference_postal_mail"] = mail_pref
        params["communication_preference_frontline_magazine"] = magazine_pref
        params["registration_type_id"] = registrationId
        params["membership_type"] = membershipType
        params["file_name"] = documentName
        params["file_attachment"] = documentAttachment

        // A locked registration sends htd and no family members at all.
        if ((activity as RegistrationActivity).isLocked) {
            params["htd"] = htd
        } else {
            val jsonArray = JSONArray()

            val familyMembersArray = familyDetails.getJSONArray("family_members")
            // family_members is added only when the array is non-empty, so an empty array sends
            // nothing for that key.
            val isAddingFamilyMember =
                familyMembersArray.length() != 0
            for (i in 0 until familyMembersArray.length()) {
                val familyMembersObject = familyMembersArray.optJSONObject(i)

                val familyMembersJson = JSONObject()
                // The member id is used only to match uploaded files and is not sent.
                val memberId = familyMembersObject.getInt("id")
                familyMembersJson.put("nric", familyMembersObject.getString(getString(R.string.nric_field)))
                familyMembersJson.put("full_name", familyMembersObject.getString(getString(R.string.full_name_suggest_field)))
                familyMembersJson.put("relationship", familyMembersObject.getString(getString(R.string.emergency_relationship)))
                familyMembersJson.put("date_of_birth", familyMembersObject.getString(getString(R.string.dob_suggest_field)))
                familyMembersJson.put("password", familyMembersObject.getString(getString(R.string.password_field)))
                familyMembersJson.put("gender", familyMembersObject.getString(getString(R.string.gender_field)))
                familyMembersJson.put("email", familyMembersObject.getString(getString(R.string.email_field)))
                familyMembersJson.put("handphone", familyMembersObject.getString(getString(R.string.mobile_num_field)))
                familyMembersJson.put("country_code", countryCode)
                familyMembersJson.put("registration_type_id", familyMembersObject.getInt(getString(R.string.registration_type)))
                familyMembersJson.put("address_postal_code", familyMembersObject.getString(getString(R.string.postal_field)))
                familyMembersJson.put("address_street_name", familyMembersObject.getString(getString(R.string.street_field)))
                familyMembersJson.put("address_block_no", familyMembersObject.getString(getString(R.string.house_block_field)))
                familyMembersJson.put("address_unit_no", familyMembersObject.getString(getString(R.string.floor_field)))
                familyMembersJson.put("communication_preference_email", familyMembersObject.getInt(getString(R.string.communication_email)))
                familyMembersJson.put("communication_preference_frontline_magazine", familyMembersObject.getInt(getString(R.string.communication_magazine)))
                familyMembersJson.put("communication_preference_handphone", familyMembersObject.getInt(getString(R.string.communication_SMS)))
                familyMembersJson.put("communication_preference_postal_mail", familyMembersObject.getInt(getString(R.string.communication_mail)))

                val selectedFiles = (activity as RegistrationActivity).uploadedFiles

                // Example: members with ids 3 and 5 and one uploaded file for memberId 5 give file
                // fields only to the second member; with two files for 5, the later one wins.
                for (j in selectedFiles.indices) {
                    if (selectedFiles[j].memberId == memberId) {
                        familyMembersJson.put("file_name", selectedFiles[j].fileName)
                        familyMembersJson.put("file_attachment", selectedFiles[j].fileData)
                    }
                }

                jsonArray.put(familyMembersJson)
            }

            if (isAddingFamilyMember) {
                params["family_members"] = jsonArray
            }
        }

        return params
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches the payment-details adapter from the view being destroyed.
        view
            ?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.adapter = null

        // Removes the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(voucherReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Logs the screen view on every resume, so returning to this screen logs it again.
        firebaseAnalytics.logScreenView("registration_member_confirm_payment")
    }

    /**
     * Requests one page of e-wallet vouchers with the user's token. On success,
     * handleEWalletVouchers stores the page and calls back here for the next one, so a run issues
     * one request per page, one at a time.
     */
    fun loadEWalletVouchers() {
        val apiClient = ApiClient(activity)
        val accessToken = SharedPrefManager.getInstance(requireContext())
            .accessToken
        val endPoint = "/deals_promo_voucher/e_wallet_vouchers?page_size=$pageSize&page_number=$pageNumber"

        apiClient.get(
            accessToken,
            endPoint,
            true,
            false
        ) { result, response, error ->
            when (result) {
                "success" -> {
                    try {
                        response?.let {
                            val responseObject = JSONObject(response)
                            val isSuccess = responseObject.optBoolean("is_success")
                            val responseMessage = responseObject.optString("response_message")

                            if (isSuccess) {
                                // This guard also stops the page chain if the fragment is detached
                                // mid-fetch, leaving pageNumber at its current value.
                                if (isAdded) {
                                    handleEWalletVouchers(this, responseObject)
                                }
                            } else {
                                activity.showDismissableAlert(
                                    "",
                                    responseMessage
                                )
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()

                        activity.showDismissableAlert(
                            "",
                            getString(R.string.general_api_error_message)
                        )
                    }
                }
            }
        }
    }
}
