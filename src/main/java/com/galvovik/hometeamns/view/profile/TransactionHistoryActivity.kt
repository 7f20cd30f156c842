/*
 * Shows the user's transactions for a date range and lets them switch between all, earned and
 * redeemed entries. onCreate works out a default range and stores each end twice on its TextView:
 * the display text as text and an ISO string as tag. fetchTransactions reads those tags, reformats
 * them and posts them to the history endpoint. A successful JSON body goes to
 * parseTransactionResponse, which fills three lists and three flags. refreshTransactionList then
 * picks one list and one flag by selectedFilter, so the tags and the selectedFilter field are the
 * state shared by the date pickers, the fetch and the display.
 */
package com.galvovik.hometeamns.view.profile

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.profile.TransactionDateSetListener
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.ui.adapters.TransactionHistoryAdapter
import app.util.formatDateShortYear
import app.util.formatDateSlash
import app.util.formatDayMonth
import app.util.formatIso
import app.util.logScreenView
import app.util.parseIsoDate
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.TransactionHistory
import com.galvovik.hometeamns.utility.setupBottomNavigation
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.HomeActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class TransactionHistoryActivity : MainActivity() {
    /**
     * Server-reported flags that choose which empty state shows. When a flag is false the "no
     * transactions" layout appears; when it is true but the matching list is empty, the "none
     * found" layout appears.
     */
    private var hasTransactions = false
    private var hasEarned = false
    private var hasRedeemed = false
    /**
     * allTransactions gets every returned row, while earnedTransactions and redeemedTransactions
     * get only rows whose tab_group is "1" or "2" respectively.
     */
    private var allTransactions = mutableListOf<TransactionHistory>()
    private var earnedTransactions = mutableListOf<TransactionHistory>()
    private var redeemedTransactions = mutableListOf<TransactionHistory>()
    @JvmField var selectedFilter = "all_history"

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history)

        firebaseAnalytics = Firebase.analytics

        // finish() keeps this screen from staying behind HomeActivity on the back stack.
        findViewById<FloatingActionButton>(R.id.ic_fab).setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }

        findViewById<RelativeLayout>(R.id.rlt_transaction_back).setOnClickListener { onBackPressed() }

        // A card tap only re-filters the lists already loaded and makes no new request.
        findViewById<CardView>(R.id.card_all_history).setOnClickListener {
            selectedFilter = "all_history"
            refreshTransactionList()
        }

        findViewById<CardView>(R.id.card_earned).setOnClickListener {
            selectedFilter = "earned"
            refreshTransactionList()
        }

        findViewById<CardView>(R.id.card_redeemed).setOnClickListener {
            selectedFilter = "redeemed"
            refreshTransactionList()
        }

        findViewById<RelativeLayout>(R.id.rlt_transaction_start_date).setOnClickListener { showDatePicker("start") }
        findViewById<RelativeLayout>(R.id.rlt_transaction_end_date).setOnClickListener { showDatePicker("end") }

        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        setupBottomNavigation(this, bottomNav)

        // An optional month, parsed below as "MMM yyyy" in US locale, that narrows the range to
        // that single calendar month.
        val dateKey = intent.getStringExtra("date")

        try {
            // With a month given, the range covers that whole month; otherwise the last 30 days.
            val baseDate = if (dateKey != null) {
                val monthCal = Calendar.getInstance()
                // A string not in that pattern throws ParseException, which skips the rest of this
                // block, so neither TextView gets its text or tag.
                val parsedMonth = SimpleDateFormat("MMM yyyy", Locale.US).parse(dateKey)
                monthCal.time = parsedMonth
                // getActualMaximum gives the month's true length, so a 30-day month ends on day 30
                // and February ends on 28 or 29.
                monthCal.set(Calendar.DAY_OF_MONTH, monthCal.getActualMaximum(Calendar.DAY_OF_MONTH))
                monthCal.time
            } else {
                Date()
            }

            val endDisplayDate = formatDayMonth(baseDate)
            val endApiDate     = formatIso(baseDate)

            val startCal = Calendar.getInstance()
            startCal.time = baseDate
            if (dateKey != null) {
                // The start is the first day of the same month as baseDate, so the range spans
                // exactly that month.
                startCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMinimum(Calendar.DAY_OF_MONTH))
            } else {
                // Without a month, start is 30 days before today, rolling back into the previous
                // month when needed, so a day-10 today gives a start 30 days earlier in the prior
                // month.
                startCal.add(Calendar.DAY_OF_MONTH, -30)
            }

            val startDisplayDate = formatDayMonth(startCal.time)
            val startApiDate     = formatIso(startCal.time)

            findViewById<TextView>(R.id.txt_transaction_start_date).apply {
                text = startDisplayDate
                tag  = startApiDate
            }
            findViewById<TextView>(R.id.txt_transaction_end_date).apply {
                text = endDisplayDate
                tag  = endApiDate
            }

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        fetchTransactions()
    }

    /**
     * The lists are cleared before the request, so repeated calls never stack rows. The flags are
     * not reset here; they keep their last values until a response replaces them.
     */
    fun fetchTransactions() {
        allTransactions.clear()
        earnedTransactions.clear()
        redeemedTransactions.clear()

        val apiClient = ApiClient(this)
        val accessToken = SharedPrefManager.getInstance(this).accessToken

        val params = HashMap<String, String>()

        // The tags hold the ISO strings set in onCreate or seeded into the date picker; the API
        // gets them reformatted by formatDateSlash.
        var startDate = findViewById<TextView>(R.id.txt_transaction_start_date).tag.toString()
        var endDate = findViewById<TextView>(R.id.txt_transaction_end_date).tag.toString()

        try {
            startDate = formatDateSlash(parseIsoDate(startDate))
            endDate = formatDateSlash(parseIsoDate(endDate))
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        params["start_date"] = startDate
        params["end_date"] = endDate

        // Only the "success" result is handled; any other result, or a null response body, changes
        // nothing on screen and leaves the lists empty.
        apiClient.post(
            accessToken,
            "/profile/get_transaction_history_v2",
            true,
            params
        ) { result, response, _ ->
            when (result) {
                "success" -> {
                    response?.let {
                        try {
                            val jsonObject = JSONObject(it)
                            val isSuccess = jsonObject.optBoolean("is_success")
                            val message = jsonObject.optString("response_message")

                            // A body with is_success false shows its response_message in an alert
                            // with an empty title, and the lists stay cleared.
                            if (isSuccess) {
                                parseTransactionResponse(jsonObject)
                            } else {
                                showDismissableAlert(this,"", message)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showDismissableAlert(this, "", getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }

    }

    /**
     * Fills the lists and flags from the response, then always redraws via refreshTransactionList,
     * even when "data" is absent and nothing was added.
     */
    private fun parseTransactionResponse(obj: JSONObject) {
        val data = obj.optJSONObject("data")
        if (data != null) {
            val array = data.optJSONArray("transactions")
            // Missing has_transactions counts as false, which leads to the "no transactions"
            // layout on the all_history filter.
            hasTransactions = data.optBoolean("has_transactions", false)

            val hasItems = data.optJSONObject("has_items")
            // With no has_items object, hasEarned and hasRedeemed keep whatever values they held
            // before this response.
            if (hasItems != null) {
                hasEarned = hasItems.optBoolean("earned", false)
                hasRedeemed = hasItems.optBoolean("redeemed", false)
            }

            array?.let {
                for (i in 0 until it.length()) {
                    val item = it.optJSONObject(i)
                    val title = item.optString("description")
                    val date = item.optString("invoice_date")
                    val value = item.optDouble("amount")
                    val points = item.optString("points_text")
                    val tabGroup = item.optString("tab_group")

                    // invoice_date is expected as day, full month name and year in US locale. An
                    // unparseable date still keeps the row, with an empty date string.
                    val formattedDate = try {
                        formatDateShortYear(SimpleDateFormat("dd MMMM yyyy", Locale.US).parse(date))
                    } catch (e: ParseException) {
                        e.printStackTrace()
                        ""
                    }

                    // Amounts always show two decimals, so 5.5 becomes "$5.50". Rows outside tab
                    // groups 1 and 2 keep this plain text and appear only in the all_history list.
                    var amountText = "$%.2f".format(value)

                    if (tabGroup == "1") {
                        amountText = "$%.2f".format(value)
                        earnedTransactions.add(
                            TransactionHistory(title, formattedDate, "$" + "%.2f".format(value), points)
                        )
                    } else if (tabGroup == "2") {
                        // Redeemed rows get an " Off" suffix, giving "$5.50 Off" in both the all
                        // and redeemed lists.
                        amountText = "$%.2f".format(value).plus(" Off")
                        redeemedTransactions.add(
                            TransactionHistory(title, formattedDate, "$" + "%.2f".format(value).plus(" Off"), points)
                        )
                    }

                    allTransactions.add(
                        TransactionHistory(title, formattedDate, amountText, points)
                    )
                }
            }
        }
        refreshTransactionList()
    }

    fun refreshTransactionList() {
        val currentList = when (selectedFilter) {
            "earned" -> earnedTransactions
            "redeemed" -> redeemedTransactions
            else -> allTransactions
        }

        // The flag, not the list size, decides between the two empty states, so an empty list can
        // still show "none found" when the server says items exist.
        val shouldShowList = when (selectedFilter) {
            "earned" -> hasEarned
            "redeemed" -> hasRedeemed
            else -> hasTransactions
        }

        when {
            // Exactly one of the three views is visible after this block: the list, the "none
            // found" layout or the "no transactions" layout.
            shouldShowList -> {
                when {
                    currentList.size > 0 -> {
                        findViewById<LinearLayout>(R.id.ln_no_transaction).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ln_no_transaction_found).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recycler_transaction).visibility = View.VISIBLE
                    }
                    else -> {
                        findViewById<LinearLayout>(R.id.ln_no_transaction).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ln_no_transaction_found).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycler_transaction).visibility = View.GONE
                    }
                }
            }
            else -> {
                findViewById<LinearLayout>(R.id.ln_no_transaction).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ln_no_transaction_found).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_transaction).visibility = View.GONE
            }
        }

        // The adapter and layout manager are replaced on every call, so each filter change or
        // fetch rebuilds the list from the top.
        findViewById<RecyclerView>(R.id.recycler_transaction).apply {
            adapter = null
            layoutManager = LinearLayoutManager(context)
            adapter = TransactionHistoryAdapter(currentList, this@TransactionHistoryActivity)
        }
    }

    fun showDatePicker(dateType: String) {
        // With no stored date the picker opens on today; Calendar.MONTH is zero-based, which is
        // what DatePickerDialog expects.
        val calendar = Calendar.getInstance()
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        var year = calendar.get(Calendar.YEAR)

        // Open the picker on the date already stored in the view's tag, if any.
        if (dateType == "start" && findViewById<TextView>(R.id.txt_transaction_start_date).tag != null && findViewById<TextView>(R.id.txt_transaction_start_date).tag.toString() != ""
            || (dateType == "end" && findViewById<TextView>(R.id.txt_transaction_end_date).tag != null && findViewById<TextView>(R.id.txt_transaction_end_date).tag.toString() != "")) {
            val existingDate = Calendar.getInstance()
            existingDate.time = parseIsoDate(findViewById<TextView>(if (dateType == "start") R.id.txt_transaction_start_date else R.id.txt_transaction_end_date).tag.toString())
            month = existingDate.get(Calendar.MONTH)
            day = existingDate.get(Calendar.DAY_OF_MONTH)
            year = existingDate.get(Calendar.YEAR)
        }

        // The listener receives the activity and "start" or "end", so it knows which end of the
        // range was picked.
        DatePickerDialog(this, R.style.customDatePickerStyle, TransactionDateSetListener(this, dateType), year, month, day).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter was built with this activity, so clearing it here drops the RecyclerView's
        // link to that adapter.
        findViewById<RecyclerView>(R.id.recycler_transaction).adapter = null
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so coming back from another screen or the picker counts as
        // another view.
        logScreenView(firebaseAnalytics, "my_account_transaction_history");
    }
}
