/*
 * Handles the replies to the corporate upgrade's calls, from listing the upgrade types to
 * completing payment. Each handler first passes the reply through answer. A failed call, a missing
 * body or a refused envelope stops there, so only a success or response code 007 reaches the
 * handler's own step. The types handler fills UpgradeCorporateFragment's list and selection. The
 * associate upgrade opens ConfirmPaymentFragment2 with its transaction reference, and the payment
 * handlers then drive that fragment's summary, its zero-total completion and the success page.
 */
package app.corporate.payment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.UpgradeAdapter
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.UpgradePackage
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.profile.corporate.UpgradeCorporateSuccessActivity
import org.json.JSONObject

/** The reply's envelope when the call succeeded and the server agreed, else null (after the alert). */
private fun answer(fragment: androidx.fragment.app.Fragment, result: String, response: String?): JSONObject? {
    // A transport error returns null with no alert here, because ApiClient has already reported it
    // when its error dialog is on.
    if (result != "success" || response == null) return null
    val json = JSONObject(response)
    // Code 007 counts as an answer even when is_success is false, so CompletePaymentCallback can
    // act on it; any other refusal shows response_message and returns null.
    if (json.optBoolean("is_success") || json.optString("response_code") == "007") return json
    showDismissableAlert(fragment.activity, "", json.optString("response_message"))
    return null
}

/** /upgradeto/get_types: lists the types; picking one selects it and enables Proceed. */
class UpgradeTypesCallback(private val fragment: UpgradeCorporateFragment, private val view: View) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        // A reply without a data array leaves the list unchanged.
        val types = answer(fragment, result, response)?.optJSONArray("data") ?: return
        for (i in 0 until types.length()) {
            val type = types.getJSONObject(i)
            // Each entry is appended to the fragment's list and starts unselected; the list is not
            // cleared first.
            fragment.upgradePackages.add(UpgradePackage(type.optString("product_number"), type.optString("title"),
                type.optString("years"), type.optString("price"), false))
        }
        val adapter = UpgradeAdapter(fragment.upgradePackages)
        // Selection compares by identity (===), so only the tapped object is marked, even if two
        // types have the same product number.
        adapter.onItemClick = { chosen ->
            fragment.upgradePackages.forEach { it.isSelected = it === chosen }
            fragment.selectedType = chosen.productNumber
            adapter.notifyDataSetChanged()
            view.findViewById<Button>(R.id.btn_upgrade_corporate_proceed).isEnabled = true
        }
        // The adapter is set only after every type has been added, so the list shows all of them
        // at once.
        view.findViewById<RecyclerView>(R.id.recycler_upgrade_corporate).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }
}

/** /profile/upgradeto_associate_member: its transaction goes on to the confirm-payment step. */
class UpgradeToAssociateCallback(private val fragment: UpgradeCorporateFragment) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        val json = answer(fragment, result, response) ?: return
        // The add goes on the back stack, so the upgrade form stays underneath and Back returns to
        // it.
        val next = ConfirmPaymentFragment2()
        // The reference is null when the reply has no data object.
        next.arguments = Bundle().apply { putString("TRANSACTION_REF_PARAM", json.optJSONObject("data")?.optString("transaction_reference")) }
        fragment.parentFragmentManager.beginTransaction().add(R.id.fl_corporate, next).addToBackStack(null).commit()
    }
}

/** /payment/get_summary for the confirm-payment step. */
class PaymentSummaryCallback(private val fragment: ConfirmPaymentFragment2) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        val json = answer(fragment, result, response) ?: return
        // The reply may arrive after the fragment has left its activity; in that case the summary
        // is not updated.
        if (fragment.isAdded) ConfirmPaymentFragment2.updatePaymentSummary(fragment, json)
    }
}

/** /payment/make_payment of a zero total: payment mode 2 completes it at once. */
class CorporateMakePaymentCallback(private val fragment: ConfirmPaymentFragment2) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        val json = answer(fragment, result, response) ?: return
        // Any payment mode other than 2 ends here without a further step.
        if (json.optJSONObject("data")?.optInt("payment_mode") == 2) ConfirmPaymentFragment2.completePayment(fragment)
    }
}

/**
 * /payment/complete_payment: paid opens the success page in a fresh task; response code "007"
 * (not paid) hands back the transaction reference in response_message and shows "error".
 */
class CompletePaymentCallback(private val fragment: ConfirmPaymentFragment2) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        // After answer, a reply that is not a success can only be the 007 case.
        val json = answer(fragment, result, response) ?: return
        if (json.optBoolean("is_success")) {
            val intent = Intent(fragment.requireContext(), UpgradeCorporateSuccessActivity::class.java)
            // NEW_TASK with CLEAR_TASK drops the payment screens, so Back cannot return to a
            // finished payment.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            fragment.requireActivity().startActivity(intent)
        } else {
            // The reference is kept so that a later complete_payment can send it again.
            fragment.transactionRefNo = json.optString("response_message")
            showDismissableAlert(fragment.activity, "", json.optString("error"))
        }
    }
}
