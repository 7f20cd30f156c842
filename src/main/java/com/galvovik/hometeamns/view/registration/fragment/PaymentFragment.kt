/*
 * Drives the payment step of member registration. Arguments carry JSON strings from earlier pages
 * and a transaction reference. The view loads methods from /payment/get_methods into a
 * single-choice list whose choice is kept in selectedPaymentMethodId. The companion handlers run
 * from the callback classes once a response arrives, each only while the fragment is added. A
 * payment_mode of 1 hands over to PaymentWebViewFragment, while mode 2, or a fragment created with
 * IS_PAYMENT_PARAMS true, posts /payment/complete_payment. Its success reads tokens and passes
 * them with the email and FCM token to ConnectedDeviceTokenListener.
 */
package com.galvovik.hometeamns.view.registration.fragment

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
import app.ui.adapters.PaymentMethodAdapter
import app.network.ApiClient
import app.registration.ui.ConnectedDeviceTokenListener
import app.registration.ui.PaymentConfirmClickListener
import app.registration.ui.PaymentMakeClickListener
import app.registration.ui.PaymentWebViewFragment
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.PaymentMethodData
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PaymentFragment : Fragment() {
    /**
     * JSON strings handed over from earlier registration pages. page2 supplies the email, and
     * page3 and page4 supply the document and family member data. All four are forwarded unchanged
     * to PaymentWebViewFragment.
     */
    @JvmField var page1Params: String? = null
    @JvmField var page2Params: String? = null
    @JvmField var page3Params: String? = null
    @JvmField var page4Params: String? = null
    /**
     * Sent as transaction_ref_no with both requests, and replaced when complete_payment answers
     * with response code 007.
     */
    @JvmField var transactionRefNo: String? = null
    /**
     * When true, onCreateView posts complete_payment right after requesting methods.
     * postCompletePaymentAPI resets it, so a later view creation on the same instance does not
     * post again.
     */
    var isPaymentParams: Boolean = false
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Refilled on each get_methods response. The first entry is checked after a response, and
     * after a click every entry whose id matches the clicked one is checked.
     */
    val paymentMethods = mutableListOf<PaymentMethodData>()
    /**
     * Stays -1 until a non-empty method list arrives, then follows the id of the first or clicked
     * method.
     */
    @JvmField var selectedPaymentMethodId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The keys match those written by newInstance. Without arguments, all params stay null and
        // isPaymentParams stays false.
        arguments?.let {
            page1Params = it.getString("PAGE1_PARAMS")
            page2Params = it.getString("PAGE2_PARAMS")
            page3Params = it.getString("PAGE3_PARAMS")
            page4Params = it.getString("PAGE4_PARAMS")
            transactionRefNo = it.getString("TRANSACTION_REF_NO")
            isPaymentParams = it.getBoolean("IS_PAYMENT_PARAMS")
        }

        firebaseAnalytics = Firebase.analytics

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_payment, container, false)

        // These header views belong to RegistrationActivity's layout and must exist there. The
        // title becomes the payment string, and the register back button is hidden yet still wired
        // to PaymentConfirmClickListener.
        requireActivity().findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.VISIBLE
        requireActivity().findViewById<View>(R.id.view_registration_header).visibility = View.VISIBLE
        requireActivity().findViewById<TextView>(R.id.txt_register_title).text = getString(R.string.payment)
        requireActivity().findViewById<RelativeLayout>(R.id.rlt_register_back).visibility = View.GONE
        requireActivity().findViewById<RelativeLayout>(R.id.rlt_register_back).setOnClickListener(PaymentConfirmClickListener(this))
        
        val continuePayment: Button = view.findViewById(R.id.btn_payment_continue)
        continuePayment.setOnClickListener(PaymentMakeClickListener(this))

        // Methods are requested on every view creation. PostPaymentMethodCallback fills the list
        // only if the fragment is still added when the response returns.
        val apiClient = ApiClient(activity)
        val params: HashMap<String, Any> = HashMap()
        params["transaction_ref_no"] = transactionRefNo.toString()
        apiClient.post(null, "/payment/get_methods", true, params, false, completionHandler = PostPaymentMethodCallback(this))

        // With IS_PAYMENT_PARAMS true, complete_payment is posted as soon as the view is built,
        // without waiting for a click.
        if (isPaymentParams) {
            postCompletePaymentAPI()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter drops the RecyclerView's reference to it, and with it the
        // reference to the activity the adapter was given.
        if (isAdded) {
            view?.findViewById<RecyclerView>(R.id.recycler_payment_method)?.adapter = null
        }
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()
        // Both run on every resume, not only the first, so the screen view is logged each time the
        // fragment returns to the foreground.
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        firebaseAnalytics.logScreenView("registration_member_payment_method")
    }

    /**
     * Builds the request from the page3 and page4 JSON plus files held by RegistrationActivity, so
     * the fragment must be attached to that activity. If either page string is null, data is sent
     * as an empty object.
     */
    fun postCompletePaymentAPI() {
        isPaymentParams = false
        val apiClient = ApiClient(activity)
        val params: HashMap<String, Any> = HashMap()
        params["transaction_ref_no"] = transactionRefNo.toString()

        val dataParams = JSONObject()
        if (page3Params != null && page4Params != null) {
            // A non-JSON string or a missing communicationViewData or family_members key throws
            // JSONException out of this method before any request is sent.
            val page3Data = JSONObject(page3Params.toString()).getJSONObject("communicationViewData")
            val page4Data = JSONObject(page4Params.toString())

            // The key names for the document and NRIC fields come from string resources, so they
            // must match the keys the earlier pages wrote.
            val documentName = page3Data.getString(getString(R.string.document_name))
            val filesList = (activity as RegistrationActivity).selectedFiles
            var uploadedFile = ""
            // Only the first selected file is attached at the top level. With no files, the
            // attachment is an empty string.
            if (filesList.size > 0) {
                uploadedFile = filesList[0].fileData
            }

            dataParams.put("file_name", documentName)
            dataParams.put("file_attachment", uploadedFile)

            val membersArray = JSONArray()
            val familyMembers = page4Data.getJSONArray("family_members")
            for (i in 0 until familyMembers.length()) {
                val memberData = familyMembers.optJSONObject(i)

                val memberDataParams = JSONObject()
                val uploadedFiles = (activity as RegistrationActivity).uploadedFiles
                // Each member is matched to uploads by memberId. For ids 5 and 7 with one upload
                // for 7, member 5 gets only nric, while member 7 also gets file_name and
                // file_attachment. If several uploads share an id, the last one wins because put
                // overwrites.
                val id = memberData.getInt("id")

                memberDataParams.put("nric", memberData.getString(getString(R.string.nric_field)))
                for (index in uploadedFiles.indices) {
                    if (uploadedFiles[index].memberId == id) {
                        memberDataParams.put("file_name", uploadedFiles[index].fileName)
                        memberDataParams.put("file_attachment", uploadedFiles[index].fileData)
                    }
                }
                membersArray.put(memberDataParams)
            }
            dataParams.put("members", membersArray)
        }

        params["data"] = dataParams
        // Nothing happens when the result is not "success" or the body is null. JSON errors
        // inside, including a missing data object in postConnectedDevice, end in the general error
        // alert.
        apiClient.post(null, "/payment/complete_payment", true, params, false, completionHandler = { result, response, _ ->
            if (result == "success" && response != null) {
                try {
                    val responseJson = JSONObject(response)
                    val isSuccess = responseJson.optBoolean("is_success")
                    val responseMessage = responseJson.optString("response_message")

                    if (isSuccess) {
                        // Moves on to device registration only while attached, since
                        // postConnectedDevice uses the activity and string resources.
                        if (isAdded) postConnectedDevice(this, responseJson)
                    } else if (responseJson.optString("response_code") == "007") {
                        // On code 007 the response message carries a new transaction reference number
                        transactionRefNo = responseMessage
                        // Also pushed to RegistrationActivity, so the number held there matches
                        // this fragment's.
                        if (isAdded) (activity as RegistrationActivity).updateTransactionRefNo(transactionRefNo.toString())
                        val apiError = responseJson.optString("error")
                        if (isAdded) showDismissableAlert(activity, "", apiError)
                    } else {
                        showDismissableAlert(activity, "", responseMessage)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    if (isAdded) {
                        val msg = getString(R.string.general_api_error_message)
                        showDismissableAlert(activity, "", msg)
                    }
                }
            }
        })
    }

    companion object {

        /**
         * Resets the list, marks the first returned method as checked and selected, and binds a
         * new adapter. With ids 4, 9 and 2, id 4 starts checked; clicking 9 unchecks 4, checks 9
         * and sets selectedPaymentMethodId to 9. An empty or missing data array leaves an empty
         * list and keeps the previous selected id.
         */
        fun handlePaymentMethodData(fragment: PaymentFragment, response: JSONObject) {
            fragment.paymentMethods.clear()

            val methodData: JSONArray? = response.optJSONArray("data") ?: null
            var paymentMethodName: String
            var imageUrl: String
            var paymentMethodId: Int
            if (methodData != null) {
                for (i in 0 until methodData.length()) {
                    val data = methodData.optJSONObject(i)
                    paymentMethodName = data.optString("payment_method_name")
                    paymentMethodId = data.optInt("payment_method_id")
                    imageUrl = data.optString("image_url")

                    if(i == 0) {
                        fragment.paymentMethods.add(PaymentMethodData(paymentMethodId, paymentMethodName, imageUrl, true))
                        fragment.selectedPaymentMethodId = paymentMethodId
                    } else {
                        fragment.paymentMethods.add(PaymentMethodData(paymentMethodId, paymentMethodName, imageUrl, false))
                    }
                }
            }

            val paymentMethodAdapter = PaymentMethodAdapter(fragment.paymentMethods, fragment.requireActivity())
            // Recomputes every entry's check state from the clicked id, then redraws the whole
            // list.
            paymentMethodAdapter.onItemClick = {
                for (i in 0 until fragment.paymentMethods.size) {
                    fragment.paymentMethods[i].isChecked = (fragment.paymentMethods[i].id == it.id)
                    fragment.selectedPaymentMethodId = it.id
                }
                paymentMethodAdapter.notifyDataSetChanged()
            }

            // Binding is skipped when the view is gone, though the list and selection are still
            // updated.
            fragment.view?.findViewById<RecyclerView>(R.id.recycler_payment_method)?.let {
                with(it) {
                    layoutManager = LinearLayoutManager(context)
                    adapter = paymentMethodAdapter
                }
            }
        }

        /**
         * Acts only on data.payment_mode. A value of 1 swaps this fragment for
         * PaymentWebViewFragment, passing the page params, the reference and payment_mode_ref. A
         * value of 2 completes the payment at once. Any other value, including a missing one read
         * as 0, does nothing.
         */
        fun handleMakePaymentResponse(fragment: PaymentFragment, response: JSONObject) {
            val data = response.optJSONObject("data")
            if (data != null) {
                val paymentMode = data.optInt("payment_mode")
                if (paymentMode == 1) {
                    val paymentURLParam: String = data.optString("payment_mode_ref")

                    val activity = fragment.requireActivity()
                    val manager = activity.supportFragmentManager
                    val ft = manager.beginTransaction()

                    val paymentWebViewFragment = PaymentWebViewFragment()
                    paymentWebViewFragment.arguments = Bundle().apply {
                        putString("PAGE1_PARAMS", fragment.page1Params)
                        putString("PAGE2_PARAMS", fragment.page2Params)
                        putString("PAGE3_PARAMS", fragment.page3Params)
                        putString("PAGE4_PARAMS", fragment.page4Params)
                        putString("TRANSACTION_REF_NO", fragment.transactionRefNo)
                        putString("PAYMENT_URL_PARAMS", paymentURLParam)
                    }
                    // replace removes this fragment from fl_registration, so its view and adapter
                    // are torn down.
                    ft.replace(R.id.fl_registration, paymentWebViewFragment)
                    ft.commit()
                } else if (paymentMode == 2) {
                    fragment.postCompletePaymentAPI() // call complete_payment API
                }
            }
        }

        /**
         * Both tokens come from the data object, which must exist or getJSONObject throws. A
         * missing token becomes an empty string through optString.
         */
        fun postConnectedDevice(fragment: PaymentFragment, response: JSONObject) {
            val refreshToken = response.getJSONObject("data").optString("refresh_token")
            val accessToken = response.getJSONObject("data").optString("access_token")

            // The email stays empty when page2Params is null. Otherwise personalInfoViewData must
            // hold the email field, or getString throws.
            var email = ""
            if (fragment.page2Params != null) {
                val page2Data = JSONObject(fragment.page2Params.toString()).getJSONObject("personalInfoViewData")
                email = page2Data.getString(fragment.getString(R.string.email_field))
            }

            (fragment.activity as RegistrationActivity).stopTraceComplete()
            // The FCM token arrives through a Task. ConnectedDeviceTokenListener receives it
            // together with the captured tokens and email.
            val firebaseMessaging = FirebaseMessaging.getInstance()
            firebaseMessaging.token.addOnCompleteListener(ConnectedDeviceTokenListener(fragment, accessToken, refreshToken, email))
        }

        @JvmStatic
        fun newInstance(page1Params: String?, page2Params: String?, page3Params: String?, page4Params: String?, transactionRefNo: String?, isPaymentParams: Boolean) =
            PaymentFragment().apply {
                arguments = Bundle().apply {
                    putString("PAGE1_PARAMS", page1Params)
                    putString("PAGE2_PARAMS", page2Params)
                    putString("PAGE3_PARAMS", page3Params)
                    putString("PAGE4_PARAMS", page4Params)
                    putString("TRANSACTION_REF_NO", transactionRefNo)
                    putBoolean("IS_PAYMENT_PARAMS", isPaymentParams)
                }
            }

        const val DEFAULT_VALUE = 0
    }
}
