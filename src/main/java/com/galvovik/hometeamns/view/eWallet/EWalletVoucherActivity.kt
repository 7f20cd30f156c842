package com.galvovik.hometeamns.view.eWallet

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ewallet.voucher.VoucherScrollListener
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.ui.adapters.EWalletAdapter
import app.util.logScreenView
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.EWalletData
import com.galvovik.hometeamns.utility.ResponsiveScrollView
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.json.JSONException
import org.json.JSONObject
import unnamed.EWalletTabClickListener
import unnamed.VoucherTabClickListener

/**
 * The e-wallet: the vouchers of the logged-in member or, with the "type" extra "guest", of the
 * guest whose mobile number was verified (extras guest_email, guest_mobile, else the remembered
 * guest). The category tabs (the club's own vouchers, participating merchants) and the status tabs
 * (my vouchers, expired or used) choose the list, which pages in as the scroll view reaches its
 * bottom; an available voucher opens EWalletDetailActivity.
 */
class EWalletVoucherActivity : MainActivity() {

    /** The "type" extra: "guest" for a guest e-wallet login, empty for a member. */
    @JvmField var userType: String = ""
    /** The status tab: "my_vouchers" or "expired". */
    @JvmField var tab = "my_vouchers"
    /** The category tab: "HomeTeamNS" or "Merchants". */
    @JvmField var category = "HomeTeamNS"
    @JvmField var pageNumber = 1
    @JvmField var hasMorePages = false
    var guestEmail = ""
    var guestMobile = ""
    val vouchers = ArrayList<EWalletData>()
    private val pageSize = 10
    private lateinit var adapter: EWalletAdapter
    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_e_wallet_voucher)
        firebaseAnalytics = Firebase.analytics
        userType = intent.getStringExtra("type") ?: ""
        // Without the extras, a guest who ticked "Remember me" is the one GlobalApp keeps.
        guestEmail = intent.getStringExtra("guest_email") ?: GlobalApp.termsVersion
        guestMobile = intent.getStringExtra("guest_mobile") ?: GlobalApp.accountName

        adapter = EWalletAdapter(vouchers, this)
        val recycler = findViewById<RecyclerView>(R.id.recycler_e_wallet)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.isNestedScrollingEnabled = false
        recycler.adapter = adapter

        findViewById<View>(R.id.rlt_e_wallet_back).setOnClickListener(EWalletTabClickListener(0, this))
        findViewById<View>(R.id.rlt_e_wallet_home).setOnClickListener(EWalletTabClickListener(1, this))
        findViewById<View>(R.id.ln_e_wallet_homeTeamNS).setOnClickListener(EWalletTabClickListener(2, this))
        findViewById<View>(R.id.ln_e_wallet_participating_merchants).setOnClickListener(EWalletTabClickListener(3, this))
        val white = getColor(R.color.white)
        findViewById<View>(R.id.card_my_vouchers).setOnClickListener(VoucherTabClickListener(0, white, this))
        findViewById<View>(R.id.card_expired).setOnClickListener(VoucherTabClickListener(1, white, this))
        findViewById<ResponsiveScrollView>(R.id.scroll_e_wallet).setBottomChangedListener(VoucherScrollListener(this))
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so a voucher redeemed meanwhile shows its new status.
        refreshVouchers()
        logScreenView(firebaseAnalytics, "my_account_e_wallet_voucher")
    }

    /** Empties the list and loads the first page of the chosen tabs. */
    fun refreshVouchers() {
        pageNumber = 1
        vouchers.clear()
        adapter.notifyDataSetChanged()
        if (userType == "guest") fetchGuestVouchers() else fetchVouchers()
    }

    fun fetchVouchers() = loadPage(SharedPrefManager.getInstance(this).getAccessToken(), "")

    fun fetchGuestVouchers() =
        loadPage(null, "&mobile_number=${Uri.encode(guestMobile)}&email=${Uri.encode(guestEmail)}")

    private fun loadPage(token: String?, owner: String) {
        // No further page is asked for while this one is on its way.
        hasMorePages = false
        val query = "?page_size=$pageSize&page_number=$pageNumber&category=$category&tab=$tab"
        ApiClient(this).get(token, "/deals_promo_voucher/e_wallet_vouchers$query$owner", true) { result, response, _ ->
            // An answer for tabs or a page left meanwhile is dropped.
            val current = "?page_size=$pageSize&page_number=$pageNumber&category=$category&tab=$tab"
            if (result == "success" && response != null && query == current) showPage(response)
        }
    }

    private fun showPage(response: String) {
        try {
            val json = JSONObject(response)
            if (!json.optBoolean("is_success")) {
                showDismissableAlert(this, "", json.optString("response_message"))
                return
            }
            val data = json.optJSONObject("data") ?: JSONObject()
            val items = data.optJSONArray("items")
            for (i in 0 until (items?.length() ?: 0)) {
                val item = items!!.getJSONObject(i)
                val access = item.optJSONArray("transaction_access")
                vouchers.add(EWalletData(
                    item.optInt("id"),
                    item.optString("image"),
                    item.optString("voucher_title"),
                    item.optString("expiry_date"),
                    item.optString("voucher_status"),
                    List(access?.length() ?: 0) { access!!.optString(it) },
                    item.optString("description"),
                    item.optString("terms_and_conditions"),
                ))
            }
            adapter.notifyDataSetChanged()
            hasMorePages = pageNumber < data.optInt("total_pages")
            findViewById<TextView>(R.id.txt_e_wallet_empty).visibility =
                if (vouchers.isEmpty()) View.VISIBLE else View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
            showDismissableAlert(this, "", getString(R.string.general_api_error_message))
        }
    }

    companion object {
        /** Shows the vouchers of a category tab: "HomeTeamNS" (the club's) or "Merchants". */
        @JvmStatic
        fun selectTab(activity: EWalletVoucherActivity, category: String) {
            if (activity.category != category) {
                activity.category = category
                activity.refreshVouchers()
            }
        }
    }
}
