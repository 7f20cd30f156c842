/*
 * The screen loads the renewal options with the saved access token and builds one row per person
 * into ln_renew_content, the main member first and then the family members. Each family entry
 * keeps its own row view and options. updateNextButton reads the spinner position of every row,
 * and postDoRenewApiCallback turns a successful renewal into a summary screen for the returned
 * transaction. The public fields are what the click listeners and spinner adapters reach through
 * the activity they are given.
 */
package com.galvovik.hometeamns.view.renew

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.ui.click.RenewalSpinnerAdapter
import app.ui.click.RenewalSpinnerAltAdapter
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FamilyRenewalMemberData
import com.galvovik.hometeamns.models.RenewalOption
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONArray
import org.json.JSONObject
import unnamed.RenewMembershipClickListener

/**
 * Membership renewal screen, opened from the home renew button and the "membership" deep link.
 * It lists the main member and each family member with a spinner of their renewal options
 * (/renewal/get_options); Next posts the chosen ones (RenewMembershipClickListener, 3) and opens
 * the summary with the transaction that /renewal/do_renew_v2 returns.
 */
class RenewMembershipActivity : MainActivity() {

    /**
     * Set only in showOptions; updateNextButton checks isInitialized because it may run before the
     * options arrive.
     */
    lateinit var mainMemberView: View
    /**
     * One entry per family member, in the order the server lists them, each holding its row view
     * and its own options.
     */
    val renewalFamilyDataList: MutableList<FamilyRenewalMemberData> = mutableListOf()
    /**
     * Holds the main member's options only; each family member's options stay in its
     * FamilyRenewalMemberData.
     */
    val renewalOptions: MutableList<RenewalOption> = mutableListOf()
    var renewalExpiry = ""
    var nric = ""
    var memberId = ""
    var fullName = ""
    var accessToken: String? = null
    var data = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew_membership)

        findViewById<RelativeLayout>(R.id.rlt_renew_back).setOnClickListener(RenewMembershipClickListener(0, this))
        findViewById<TextView>(R.id.txt_reminder_close).setOnClickListener(RenewMembershipClickListener(1, this))
        findViewById<Button>(R.id.btn_renew_cancel).setOnClickListener(RenewMembershipClickListener(2, this))
        findViewById<Button>(R.id.btn_renew_next).setOnClickListener(RenewMembershipClickListener(3, this))

        // The token is read once here and used for the options request.
        accessToken = SharedPrefManager.getInstance(this).getAccessToken()
        // Only a successful call with a body is handled; a failed request leaves the screen empty
        // without a message.
        ApiClient(this).get(accessToken, "/renewal/get_options", true, false, true) { result, response, _ ->
            if (result == "success" && response != null) {
                val json = JSONObject(response)
                // getJSONObject throws if data is absent, unlike the opt calls used elsewhere.
                if (json.optBoolean("is_success")) showOptions(json.getJSONObject("data"))
                else showDismissableAlert(this, "", json.optString("response_message"))
            }
        }
    }

    private fun showOptions(res: JSONObject) {
        memberId = res.optString("member_id")
        nric = res.optString("nric")
        fullName = res.optString("name")
        renewalExpiry = res.optString("expiry")
        renewalOptions.addAll(options(res.optJSONArray("options")))
        // The main row is added first, so it sits above every family row.
        mainMemberView = memberRow(fullName, res.optString("membership"), renewalExpiry)
        // Spinner positions match the labels: position 0 is "No renewal" and position 1 the first
        // option, shown for a price of 30 as "description ($30.00)".
        mainMemberView.findViewById<Spinner>(R.id.spinner_renewal).adapter =
            RenewalSpinnerAdapter(this, mainMemberView, labels(renewalOptions), this, android.R.layout.simple_spinner_item, android.R.id.text1, labels(renewalOptions))

        // A missing family array becomes an empty one, so only the main row is built.
        val family = res.optJSONArray("family") ?: JSONArray()
        for (i in 0 until family.length()) {
            val member = family.getJSONObject(i)
            val memberOptions = options(member.optJSONArray("options"))
            // A family row's membership text is the type of its first option, or empty when it has
            // no options.
            val row = memberRow(member.optString("name"), memberOptions.firstOrNull()?.type.orEmpty(), member.optString("expiry"))
            row.findViewById<Spinner>(R.id.spinner_renewal).adapter =
                RenewalSpinnerAltAdapter(this, row, this, android.R.layout.simple_spinner_item, android.R.id.text1, labels(memberOptions))
            // Each entry starts with an empty selection label and a price of 0.0, next to its row
            // and options.
            renewalFamilyDataList.add(FamilyRenewalMemberData(member.optString("member_id"), member.optString("nric"),
                member.optString("name"), member.optString("expiry"), row, "", 0.0, memberOptions))
        }
        // Runs after every row exists; while all spinners are still at position 0 this leaves Next
        // disabled.
        updateNextButton(this)
    }

    private fun memberRow(name: String, membership: String, expiry: String): View {
        val content = findViewById<LinearLayout>(R.id.ln_renew_content)
        // The row is inflated with the content layout as parent but not attached, then added
        // explicitly, so rows appear in call order.
        val row = LayoutInflater.from(this).inflate(R.layout.item_renewal_member, content, false)
        row.findViewById<TextView>(R.id.txt_renewal_name).text = name
        row.findViewById<TextView>(R.id.txt_renewal_membership).text = membership
        row.findViewById<TextView>(R.id.txt_renewal_expiry).text = "Exp: $expiry"
        content.addView(row)
        return row
    }

    /**
     * A null array gives an empty list; the !! runs only when the length is above 0, so the array
     * cannot be null there.
     */
    private fun options(array: JSONArray?): List<RenewalOption> = (0 until (array?.length() ?: 0)).map {
        val o = array!!.getJSONObject(it)
        // A missing price gives NaN from optDouble and missing years give 0 from optInt.
        RenewalOption(o.optString("product_number"), o.optString("description"), o.optDouble("price"), o.optInt("years"), o.optString("type"))
    }

    /** Position 0 is the hint "No renewal"; option i is at position i + 1. */
    private fun labels(list: List<RenewalOption>): Array<String> =
        arrayOf("No renewal") + list.map { "${it.description} ($${"%.2f".format(it.price)})" }

    companion object {
        /** Next is enabled while the main member or a family member has an option selected. */
        fun updateNextButton(activity: RenewMembershipActivity) {
            // Family rows come first and the main row is added only once it exists.
            val rows = activity.renewalFamilyDataList.map { it.layout } +
                listOfNotNull(if (activity::mainMemberView.isInitialized) activity.mainMemberView else null)
            // Any row past position 0 (an option chosen rather than "No renewal") enables Next.
            activity.findViewById<Button>(R.id.btn_renew_next).isEnabled =
                rows.any { it.findViewById<Spinner>(R.id.spinner_renewal).selectedItemPosition > 0 }
        }
    }
}

/** Handles /renewal/do_renew_v2: its transaction goes on to the summary and payment. */
fun postDoRenewApiCallback(activity: RenewMembershipActivity): (String, String?, VolleyError?) -> Unit = { result, response, _ ->
    if (result == "success" && response != null) {
        val json = JSONObject(response)
        if (json.optBoolean("is_success")) {
            val intent = Intent(activity, RenewSummaryActivity::class.java)
            // A missing data object puts a null extra, which RenewSummaryActivity passes on to
            // RenewCPFragment as the transaction.
            intent.putExtra("transactionRefNo", json.optJSONObject("data")?.optString("transaction_reference"))
            activity.startActivity(intent)
        } else {
            // A server refusal shows its message; a failed call does nothing.
            showDismissableAlert(activity, "", json.optString("response_message"))
        }
    }
}
