/*
 * Shows the user's loyalty points balance and a points history filtered by a date range. onCreate
 * builds the footer links, sizes and loads the banner, and seeds the date range into the tags of
 * the two date TextViews. It then calls getMyPointsAPI, which on success binds the balance and
 * only then chains to getPointTransactionAPI. The history request reads the date tags, and
 * bindPointsHistory relies on the hasPointsEarned flag that the balance step set. The date tags
 * are the shared state between the default range, the history request and showDatePicker.
 */
package com.galvovik.hometeamns.view.points

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.MainActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.PointsHistoryAdapter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.points.PointsDateListener
import app.util.formatDateSlash
import app.util.formatIso
import app.util.formatMonthShortYear
import app.util.loadImage
import app.util.logScreenView
import app.util.makeTextLinks
import app.util.parseIsoDate
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.PointsHistory
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.WebViewActivity
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyPointsActivity : MainActivity() {

    /**
     * Assigned in onCreate, so it is initialised before onResume logs the screen view.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * The same list instance is cleared before each fetch and handed to the adapter, so the
     * adapter sees whatever the latest history response appended.
     */
    private val pointsHistory = mutableListOf<PointsHistory>()
    /**
     * Stays false until a balance response sets it. It picks the empty-state panel in
     * bindPointsHistory and is returned to the caller on back.
     */
    private var hasPointsEarned = false

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_points)
        firebaseAnalytics = Firebase.analytics

        // Any of these extras may be missing. A missing or empty URL makes its link do nothing.
        val faqURL = intent.getStringExtra("faq_url")
        val faqTitle = intent.getStringExtra("faq_title")
        val feedbackURL = intent.getStringExtra("feedback_url")
        val feedbackTitle = intent.getStringExtra("feedback_title")

        val txtMyPointsFooter = findViewById<TextView>(R.id.txt_my_points_footer)
        val txtMyPointsFooterText = "If you have questions, visit our FAQ Page.\nIf you need assistance, please submit your request here. "
        txtMyPointsFooter.text = txtMyPointsFooterText

        // The labels "FAQ Page" and "here." appear word for word in the footer text set just
        // above.
        txtMyPointsFooter.makeTextLinks(
            this,
            Triple(
                true,
                Triple("FAQ Page", "#2265E8", R.font.helvetica_neue_medium),
                View.OnClickListener {
                    if (faqURL != null && faqURL.isNotEmpty()) {
                        val intent = Intent(this, WebViewActivity::class.java)
                        intent.putExtra("firebase_module", "faq")
                        intent.putExtra("title", faqTitle)
                        intent.putExtra("url", faqURL)
                        startActivity(intent)
                    }
                }
            ),
            Triple(
                true,
                Triple("here.", "#2265E8", R.font.helvetica_neue_medium),
                View.OnClickListener {
                    if (feedbackURL != null && feedbackURL.isNotEmpty()) {
                        val intent = Intent(this, WebViewActivity::class.java)
                        intent.putExtra("firebase_module", "feedback")
                        intent.putExtra("title", feedbackTitle)
                        intent.putExtra("url", feedbackURL)
                        startActivity(intent)
                    }
                }
            ),
        )

        val displayMetrics = DisplayMetrics()
        // API 30 and later read the display's real metrics, and older versions use the deprecated
        // default display. If display is null, widthPixels stays 0 and the banner height becomes
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        val screenWidth = displayMetrics.widthPixels
        // Banner height keeps a 375:200 ratio to the screen width
        val height = (screenWidth * 200 / 375f).toInt()

        // For a 1080 px wide screen the banner is 1080 * 200 / 375 = 576 px tall.
        findViewById<RelativeLayout>(R.id.rlt_my_points_bg).layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            height
        )

        try {
            // A null stored banner list skips the banner entirely. Malformed JSON is caught below
            // and also leaves the default background.
            val bannerJSON = SharedPrefManager.getInstance(this).getBannerList()
            if (bannerJSON != null) {
                val bannerArray = JSONArray(bannerJSON)
                var isBannerLoaded = false
                for (i in 0 until bannerArray.length()) {
                    val banner = bannerArray.optJSONObject(i)

                    // The match ignores case. Only the first "Loyalty Points" entry loads, because
                    // isBannerLoaded blocks later matches.
                    if (banner.optString("banner_type_name").equals("Loyalty Points", true) && !isBannerLoaded) {
                        val url = banner.optString("url")
                        val myPointsBG = findViewById<ImageView>(R.id.img_my_points_bg)
                        myPointsBG.loadImage(url, this)
                        isBannerLoaded = true
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The result carries hasPointsEarned, so the caller learns whether the balance response
        // reported earned points.
        findViewById<RelativeLayout>(R.id.rlt_my_points_back).setOnClickListener {
            val intent = Intent()
            intent.putExtra("has_points_earned", hasPointsEarned)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        findViewById<RelativeLayout>(R.id.rlt_points_start_date).setOnClickListener {
            showDatePicker("start")
        }
        findViewById<RelativeLayout>(R.id.rlt_points_end_date).setOnClickListener {
            showDatePicker("end")
        }

        // The default range runs from 90 days before today up to today. The visible text uses the
        // short month-year format, while the tag holds the ISO string that the request and the
        // date picker parse.
        try {
            val currentDate = Date()
            val currentDateShort = currentDate.formatMonthShortYear()
            val currentDateIso = currentDate.formatIso()

            val c = Calendar.getInstance()
            c.time = currentDate
            c.add(Calendar.DAY_OF_MONTH, -90)
            val startDateShort = c.time.formatMonthShortYear()
            val startDateIso = c.time.formatIso()

            val txtPointsStartDate = findViewById<TextView>(R.id.txt_points_start_date)
            txtPointsStartDate.text = startDateShort
            txtPointsStartDate.tag = startDateIso

            val txtPointsEndDate = findViewById<TextView>(R.id.txt_points_end_date)
            txtPointsEndDate.text = currentDateShort
            txtPointsEndDate.tag = currentDateIso

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Starts the request chain. The history is fetched only after a successful balance
        // response.
        getMyPointsAPI()
    }

    /**
     * Sends a GET for the balance with the stored access token. Only a "success" result with a
     * non-null body is parsed. is_success false shows the server's message, and unparsable JSON
     * shows the generic error. Any other result passes silently.
     */
    private fun getMyPointsAPI() {
        pointsHistory.clear()
        val apiClient = ApiClient(this)
        val deviceToken = SharedPrefManager.getInstance(this).getAccessToken()
        apiClient.get(
            deviceToken,
            "/profile/get_points_balance",
            true,
            false
        ) { result, response, _ ->
            if (result == "success") {
                if (response != null) {
                    try {
                        val jsonObject = JSONObject(response)

                        val isSuccess = jsonObject.optBoolean("is_success")
                        val responseMessage = jsonObject.optString("response_message")

                        if (isSuccess) {
                            // The balance must be bound first, because bindPointsHistory reads the
                            // hasPointsEarned value it sets.
                            bindPointsBalance(this, jsonObject)
                            getPointTransactionAPI(this)
                        } else {
                            showDismissableAlert(this, "", responseMessage)
                        }
                    } catch (je: JSONException) {
                        je.printStackTrace()
                        showDismissableAlert(
                            this,
                            "",
                            getString(R.string.general_api_error_message)
                        )
                    }
                }
            }
        }
    }

    /**
     * Without a "data" object nothing is bound and hasPointsEarned keeps its earlier value. The
     * points, dollar and promo strings are shown exactly as the server sends them.
     */
    private fun bindPointsBalance(activity: Activity, jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data")
        if (data != null) {
            val profilePoint = data.optString("available")
            val dollarPoint = data.optString("dollar_available")
            val promoText = data.optString("promo_text")
            hasPointsEarned = data.optBoolean("has_points_earned")

            activity.findViewById<TextView>(R.id.txt_my_points).text = profilePoint
            activity.findViewById<TextView>(R.id.txt_my_points_promo).text = promoText
            activity.findViewById<TextView>(R.id.txt_my_points_price).text = dollarPoint
        }
    }

    /**
     * Clears the list itself, so it can run on its own as well as after the balance call. The tag
     * set from ISO strings is converted to the slash format before posting. If parsing fails, the
     * raw tag text goes to the server. When only the end date fails, the start is already
     * converted and the end stays raw.
     */
    fun getPointTransactionAPI(activity: Activity) {
        pointsHistory.clear()
        val apiClient = ApiClient(activity)
        val deviceToken = SharedPrefManager.getInstance(activity).getAccessToken()

        val dataMap = HashMap<String, String>()
        val txtPointsStartDate = findViewById<TextView>(R.id.txt_points_start_date)
        var startDate = txtPointsStartDate.tag.toString()
        val txtPointsEndDate = findViewById<TextView>(R.id.txt_points_end_date)
        var endDate = txtPointsEndDate.tag.toString()
        try {
            startDate = parseIsoDate(startDate).formatDateSlash()
            endDate = parseIsoDate(endDate).formatDateSlash()
        } catch (pe: ParseException) {
            pe.printStackTrace()
        }
        // Both keys are always sent, whether converted or not.
        dataMap["start_date"] = startDate
        dataMap["end_date"] = endDate

        // Uses the same handling as the balance call: only "success" with a body is parsed, and
        // is_success false or bad JSON raises an alert.
        apiClient.post(
            deviceToken,
            "/profile/get_points_history",
            true,
            dataMap,
            false
        ) { result, response, _ ->
            if (result == "success") {
                if (response != null) {
                    try {
                        val jsonObject = JSONObject(response)

                        val isSuccess = jsonObject.optBoolean("is_success")
                        val responseMessage = jsonObject.optString("response_message")

                        if (isSuccess) {
                            bindPointsHistory(activity, jsonObject)
                        } else {
                            showDismissableAlert(activity, "", responseMessage)
                        }
                    } catch (je: JSONException) {
                        je.printStackTrace()
                        showDismissableAlert(
                            activity,
                            "",
                            activity.getString(R.string.general_api_error_message)
                        )
                    }
                }
            }
        }
    }

    /**
     * Appends one entry per array element and then picks exactly one panel to show. With
     * hasPointsEarned true and three entries, the list is shown. With true and zero entries, "no
     * points found" is shown. With false, "no points earned" is shown whatever the entry count. A
     * missing "data" array leaves all views unchanged.
     */
    private fun bindPointsHistory(activity: Activity, jsonObject: JSONObject) {
        val data = jsonObject.optJSONArray("data")
        if (data != null) {
            for (i in 0 until data.length()) {
                val pointsHistoryJSONObject = data.optJSONObject(i)
                val month = pointsHistoryJSONObject.optString("month")
                val expiry = pointsHistoryJSONObject.optString("expiry")
                val status = pointsHistoryJSONObject.optString("status")
                pointsHistory.add(PointsHistory(month, expiry, status))
            }

            // The list is hidden first, so only the non-empty earned branch makes it visible
            // again.
            activity.findViewById<RecyclerView>(R.id.recycler_points_history).visibility =
                View.GONE
            if (hasPointsEarned) {
                if (pointsHistory.size > 0) {
                    activity.findViewById<LinearLayout>(R.id.ln_no_points_found).visibility =
                        View.GONE
                    activity.findViewById<LinearLayout>(R.id.ln_no_points_earned).visibility =
                        View.GONE
                    activity.findViewById<RecyclerView>(R.id.recycler_points_history).visibility =
                        View.VISIBLE

                    // A new layout manager and adapter are attached on each successful fetch, both
                    // over the shared list.
                    val recyclerView = activity.findViewById<RecyclerView>(R.id.recycler_points_history)
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                    recyclerView.adapter = PointsHistoryAdapter(pointsHistory, this)
                } else {
                    activity.findViewById<LinearLayout>(R.id.ln_no_points_found).visibility =
                        View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.ln_no_points_earned).visibility =
                        View.GONE
                }
            } else {
                activity.findViewById<LinearLayout>(R.id.ln_no_points_found).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ln_no_points_earned).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Opens the dialog on today's date unless the chosen field's tag holds a date, in which case
     * the dialog starts on that date. A type other than "start" or "end" always starts on today.
     */
    fun showDatePicker(type: String) {
        val c = Calendar.getInstance()

        var month = c.get(Calendar.MONTH)
        var day = c.get(Calendar.DAY_OF_MONTH)
        var year = c.get(Calendar.YEAR)

        val startDateTag = findViewById<TextView>(R.id.txt_points_start_date).tag?.toString()
        val endDateTag = findViewById<TextView>(R.id.txt_points_end_date).tag?.toString()

        val componentViewID = if (type == "start" && !startDateTag.isNullOrEmpty()) {
            R.id.txt_points_start_date
        } else if (type == "end" && !endDateTag.isNullOrEmpty()) {
            R.id.txt_points_end_date
        } else {
            null
        }

        if (componentViewID != null) {
            val textViewDate = findViewById<TextView>(componentViewID).tag.toString()
            c.time = parseIsoDate(textViewDate)
            month = c.get(Calendar.MONTH)
            day = c.get(Calendar.DAY_OF_MONTH)
            year = c.get(Calendar.YEAR)
        }

        // PointsDateListener receives this activity and the type, so a picked date can be tied to
        // the start or end field.
        val dateDialog =
            DatePickerDialog(this, R.style.customDatePickerStyle, PointsDateListener(this, type), year, month, day)

        // Only month and year are picked, so the day spinner is hidden
        val daySpinner: View =
            dateDialog.datePicker.findViewById(this.resources.getIdentifier("day", "id", "android"))
        // The dialog still passes a day, taken from today or the stored tag, to the listener even
        // though the day spinner is hidden.
        daySpinner.visibility = View.GONE

        dateDialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, including returns from the web view, not only when the screen is
        // first created.
        firebaseAnalytics.logScreenView("hometeamns_rewards_plus")
    }
}
