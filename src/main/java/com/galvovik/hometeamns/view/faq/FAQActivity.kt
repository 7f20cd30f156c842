/*
 * Fetches FAQ entries from the server and shows them in a list that can be filtered by category.
 * onCreate posts to "/common/get_faq". On a successful JSON reply, showFaqData rebuilds the faqs
 * and categories lists, inflates one clickable row per category into ln_faq_category, and then
 * calls filterByCategory("All") to fill recycler_faq. The categoryViews entries line up
 * index-for-index with categories, with "All" at index 0. filterByCategory reads faqs, so it only
 * has entries to show after showFaqData has run.
 */
package com.galvovik.hometeamns.view.faq

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.adapters.FaqAdapter
import app.network.ApiClient
import app.ui.MainActivity
import app.faq.FaqOptionClickListener
import app.faq.FaqSupportClickListener
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FAQData
import com.galvovik.hometeamns.utility.showDismissableAlert
import kotlinx.android.synthetic.main.activity_faq.*
import kotlinx.android.synthetic.main.category_layout.view.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FAQActivity : MainActivity() {

    /**
     * Every parsed entry, in response order; filtered lists copy references out of it.
     */
    val faqs = mutableListOf<FAQData>()
    /**
     * Always starts with "All", followed by each distinct faq_group_name in order of first
     * appearance. For example, groups A, B, A give All, A, B.
     */
    val categories = mutableListOf<String>()
    @JvmField
    val categoryViews = mutableListOf<View>()


    companion object {
        @JvmStatic
        fun showFaqData(activity: FAQActivity, response: JSONObject) {

            // Clearing first keeps a repeated response from duplicating rows, entries or
            // categories.
            activity.ln_faq_category.removeAllViews()
            activity.faqs.clear()
            activity.categories.clear()
            activity.categories.add("All")

            // optJSONArray yields null when "data" is missing or not an array. In that case only
            // "All" remains, no rows are built, filterByCategory is not called, and recycler_faq
            // keeps whatever adapter it had.
            val faqList: JSONArray? = response.optJSONArray("data")
            if (faqList != null) {
                for (i in 0 until faqList.length()) {
                    val element = faqList.optJSONObject(i)
                    // optString returns "" for missing keys, so an entry with no group name lands
                    // in a category whose name is empty.
                    val question = element.optString("question")
                    val answer = element.optString("answer")
                    val faqCategory = element.optString("faq_group_name")

                    // The linear contains check keeps categories unique while preserving
                    // first-seen order.
                    if (!activity.categories.contains(faqCategory)) {
                        activity.categories.add(faqCategory)
                    }
                    activity.faqs.add(FAQData(question, answer, faqCategory))
                }

                activity.categoryViews.clear()
                val colorSecondary = activity.getColor(R.color.colorSecondary)
                val colorPrimary = activity.getColor(R.color.colorPrimary)
                val colorLightGrey2 = activity.getColor(R.color.colorLightGrey2)
                val colorDarkGrey = activity.getColor(R.color.colorDarkGrey)

                if (activity.categories.size > 0)
                    activity.view_line.visibility = View.VISIBLE
                else
                    activity.view_line.visibility = View.GONE

                for (categorieIndex in 0 until activity.categories.size) {
                    val inflater = activity.layoutInflater
                    val view = inflater.inflate(R.layout.category_layout, null, false)
                    val verticalSpace = inflater.inflate(R.layout.category_space_layout, null, false)
                    view.txt_faq_option.text = activity.categories[categorieIndex]

                    // Row 0 is "All" and is drawn as the selected row, bold with default colors.
                    // Every other row starts grey with dark text and normal weight.
                    if (categorieIndex == 0) {
                        view.txt_faq_option.setTypeface(activity.resources.getFont(R.font.helvetica_neue_medium), Typeface.BOLD)
                    } else {
                        view.view_faq_option.setBackgroundColor(colorLightGrey2)
                        view.txt_faq_option.setTextColor(colorDarkGrey)
                        view.txt_faq_option.setTypeface(activity.resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
                    }

                    // Each row gets its own listener holding that row's view plus the four colors.
                    view.rlt_faq_option.setOnClickListener(
                        FaqOptionClickListener(
                            activity,
                            view,
                            colorPrimary,
                            colorSecondary,
                            colorLightGrey2,
                            colorDarkGrey
                        )
                    )
                    activity.ln_faq_category.addView(view)
                    // Spacer between categories, left out after the last one
                    if (categorieIndex + 1 != activity.categories.size) activity.ln_faq_category.addView(verticalSpace)
                    // Added after the view, so index i here matches categories[i].
                    activity.categoryViews.add(view)
                }
                // Starts with every entry shown, matching the bold "All" row.
                activity.filterByCategory("All")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        rlt_faq_back.setOnClickListener(FaqSupportClickListener(this))

        val apiClient = ApiClient(this)

        // The callback only handles the "success" response type; any other type falls through the
        // when and does nothing.
        apiClient.post(
            null, "/common/get_faq",
            true, hashMapOf<String, Any>(), false
        ) { responseType, responseData, volleyError ->
            when (responseType) {
                "success" -> if (responseData != null) {
                    try {
                        // Re-parses responseData from its string form so the opt* lookups work on
                        // a JSONObject.
                        val mainObject = JSONObject(responseData.toString())

                        val isSuccess = mainObject.optBoolean("is_success")
                        val responseMsg = mainObject.optString("response_message")

                        // If is_success is false or missing, response_message is shown in an alert
                        // instead.
                        if (isSuccess) {
                            showFaqData(this, mainObject)
                        } else
                            showDismissableAlert(this, "", responseMsg)

                    } catch (e: JSONException) {
                        // A malformed body ends here and shows the general error text rather than
                        // crashing.
                        e.printStackTrace()

                        showDismissableAlert(
                            this, "", getString(R.string.general_api_error_message)
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds a new adapter and layout manager on every call. "All" passes faqs itself; any other
     * name keeps only exact matches. For example, "Billing" keeps only entries whose category is
     * "Billing", and an unknown name yields an empty list.
     */
    fun filterByCategory(category: String) {
        val faqsByCategory = mutableListOf<FAQData>()
        var faqAdapter: FaqAdapter? = null
        if (category == "All") {
            faqAdapter = FaqAdapter(faqs, this)
            recycler_faq.layoutManager = LinearLayoutManager(recycler_faq.context)
            recycler_faq.adapter = faqAdapter
        } else {
            for (i in 0 until faqs.size) {
                if (faqs[i].category == category) faqsByCategory.add(faqs[i])
            }
            faqAdapter = FaqAdapter(faqsByCategory, this)
            recycler_faq.layoutManager = LinearLayoutManager(recycler_faq.context)
            recycler_faq.adapter = faqAdapter
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter means recycler_faq no longer holds it after the activity is
        // destroyed.
        recycler_faq.adapter = null
    }

}
