/*
 * Shows promotion search results as a paged list of card groups, under a banner slider that
 * rotates on its own and is built from cached banner JSON. onCreate reads the search argument and
 * builds the group adapter. onCreateView sizes and fills the slider, wires the paging and search
 * controls and fires the first search. searchPromotion sends each request, and its success
 * callback passes the JSON to handlePromoSearchResponse, which appends groups to the shared
 * promotionCardGroups list and updates totalPages and hasMorePages. Every paging path changes
 * pageNumber before it requests, and the slider timer runs on one main-thread Handler that is
 * stopped and restarted with the lifecycle.
 */
package com.galvovik.hometeamns.view.promotion.fragment

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.adapters.PromotionAdapter
import app.ui.adapters.PromotionGroupAdapter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FlashBenefitData
import com.galvovik.hometeamns.models.PromoData
import com.galvovik.hometeamns.models.PromotionCardGroup2
import com.galvovik.hometeamns.models.SliderData
import com.galvovik.hometeamns.models.VoucherData
import com.galvovik.hometeamns.utility.dpToPx
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.ResponsiveScrollView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds two separate states: the slider position, list and timer, and the search paging fields
 * with the group list that the adapter renders by reference.
 */
internal class PromotionSearchFragment : Fragment() {
    private var searchParams: String? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * -1 means no slide is selected yet; the first auto-scroll tick turns it into 0.
     */
    @JvmField var currentSliderPosition: Int = -1
    /**
     * Filled only in onCreateView from the cached banner JSON, then read by the pager adapter, the
     * arrow buttons and the timer.
     */
    @JvmField var sliderList = ArrayList<SliderData>()
    /**
     * Bound to the main looper so the slide changes it posts run on the UI thread.
     */
    private val sliderHandler = Handler(Looper.getMainLooper())
    private var sliderRunnable: Runnable? = null
    lateinit var viewPagerPromotions: ViewPager2

    private lateinit var promotionDealAdapter: PromotionGroupAdapter
    /**
     * Passed to the adapter in onCreate, so the adapter sees every clear and add made here; each
     * change must be followed by a notify call.
     */
    private var promotionCardGroups = ArrayList<PromotionCardGroup2>()

    /**
     * 1-based page sent to the server; each caller adjusts it before calling searchPromotion.
     */
    @JvmField var pageNumber = 1
    /**
     * Compared with pageNumber in the response handler: on this page the adapter is attached fresh
     * instead of being notified per insert.
     */
    @JvmField var initialPageNumber = 1
    /**
     * -1 until the first response sets it from total_pages; optInt gives 0 when the key is absent.
     */
    @JvmField var totalPages = -1
    @JvmField var searchQuery = ""
    /**
     * Number of items requested per page in the query string.
     */
    private val pageSize = 5
    /**
     * Set true only after a non-empty response whose pageNumber is below totalPages; gates both
     * the scroll-to-bottom load and the fill-the-screen load.
     */
    @JvmField var hasMorePages = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are optional; without them searchParams stays null.
        arguments?.let {
            searchParams = it.getString(ARG_SEARCH_PARAMS)
        }

        firebaseAnalytics = Firebase.analytics
        // Created here rather than in onCreateView, so a recreated view reuses the same adapter
        // and group list.
        promotionDealAdapter = PromotionGroupAdapter(
            promotionCardGroups,
            requireActivity(),
            false,
            firebaseAnalytics
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
        Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_promotion_search, container, false)

        viewPagerPromotions = view.findViewById(R.id.viewPager_promotion_deal)
        // On API 30 and above the real display metrics are read, and below that the default
        // display metrics; either way the width is in pixels.
        val displayMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireActivity().display?.getRealMetrics(displayMetrics)
        } else {
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        // Example: if widthPixels is 1080 and dpToPx(22f) gives 66, screenWidth is 1014 and height
        // is (1014 - 66) * 2.5 / 8 = 296 pixels after truncation.
        val screenWidth = displayMetrics.widthPixels - requireContext().dpToPx(22f).toInt()
        val height = ((screenWidth - requireContext().dpToPx(22f).toInt()) * 2.5 / 8).toInt()
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, height
        )
        // The pager fills the parent width less a 22dp margin on each side.
        layoutParams.leftMargin = requireContext().dpToPx(22f).toInt()
        layoutParams.rightMargin = requireContext().dpToPx(22f).toInt()
        viewPagerPromotions.layoutParams = layoutParams

        if (isAdded) {

            // Cleared so that recreating the view does not append the cached banners a second
            // time.
            sliderList.clear()
            view.findViewById<ViewPager2>(R.id.viewPager_promotion_deal).adapter = null
            // The cached banner list is a JSON array string; null skips parsing and leaves the
            // slider empty.
            val sliderString: String? = SharedPrefManager.getInstance(requireContext()).getBannerList()

            if (sliderString != null) {
                try {
                    val sliderArray = JSONArray(sliderString)
                    for (i in 0 until sliderArray.length()) {
                        val sliderObj = sliderArray.optJSONObject(i)
                        val imgUrl = sliderObj.optString("url")
                        val ctaUrl = sliderObj.optString("cta_url")
                        // Only banners whose banner_type_name equals "promotion", ignoring case,
                        // reach the slider.
                        if (sliderObj.optString("banner_type_name").equals("promotion", true)) {
                            sliderList.add(SliderData(imgUrl, ctaUrl))
                        }
                    }
                } catch (e: JSONException) {
                    // A parse error stops the loop but keeps the banners added before it.
                    e.printStackTrace()
                }
            }

            val promotionAdapter =
                PromotionAdapter(requireActivity(), sliderList, firebaseAnalytics)
            viewPagerPromotions.adapter = promotionAdapter

            viewPagerPromotions.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Every slide the pager selects is recorded, including the first and the
                    // last.
                    if (position >= 0 && position < sliderList.size) {
                        currentSliderPosition = position
                    }
                }
            })

            // The slider container is hidden when no promotion banners were found; startAutoScroll
            // then posts nothing.
            if (sliderList.size > 0) {
                view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider).visibility =
                    View.VISIBLE
            } else {
                view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider).visibility =
                    View.GONE
            }
            startAutoScroll()
        }

        view.findViewById<ResponsiveScrollView>(R.id.scroll_promotion)
            .setBottomReachesListener(object : ResponsiveScrollView.BottomChangedListener {
                override fun onBottomReached(scrolled: View) {
                    // Loads the next page only when results are shown, more pages exist and a
                    // query was entered; isClear false appends to the current groups.
                    if (view.findViewById<RecyclerView>(R.id.recycler_view_promotion_search).visibility == View.VISIBLE && hasMorePages) {
                        if (searchQuery.isNotEmpty()) {
                            pageNumber++
                            searchPromotion(view, searchQuery, false)
                        }
                    }
                }
            })

        view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider_prev)
            .setOnClickListener {
                // Stays on the first slide when already there.
                if (currentSliderPosition > 0)
                    viewPagerPromotions.currentItem = currentSliderPosition - 1
            }

        view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider_next)
            .setOnClickListener {
                if (currentSliderPosition < sliderList.size) viewPagerPromotions.currentItem =
                    currentSliderPosition + 1
            }


        // Starts a fresh search from page 1 with the text typed in the box.
        view.findViewById<RelativeLayout>(R.id.rlt_search_promotion).setOnClickListener {
            handleSearchButtonClick(view)
        }

        view.findViewById<RelativeLayout>(R.id.rlt_page_previous).setOnClickListener {
            // The page buttons show one page at a time: the list is emptied and notified before
            // the request, so the new page replaces the old one instead of being appended.
            if (pageNumber > 1) {
                pageNumber--
                promotionCardGroups.clear()
                promotionDealAdapter.notifyDataSetChanged()
                searchPromotion(view, searchQuery, false)
            }
        }

        view.findViewById<RelativeLayout>(R.id.rlt_page_next).setOnClickListener {
            // Moves forward only while pageNumber is below the server's total_pages; before any
            // response totalPages is -1, so nothing happens.
            if (pageNumber < totalPages) {
                pageNumber++
                promotionCardGroups.clear()
                promotionDealAdapter.notifyDataSetChanged()
                searchPromotion(view, searchQuery, false)
            }
        }

        // The argument goes into the search box and becomes the first query, with isClear true so
        // any earlier groups are dropped.
        view.findViewById<EditText>(R.id.ed_search_promotion).setText(searchParams.toString())
        searchQuery = searchParams.toString()
        searchPromotion(view, searchQuery, true)


        return view
    }


    /**
     * Stops the timer so the runnable no longer moves the pager, and detaches the list adapter if
     * the view still exists.
     */
    override fun onDestroy() {
        stopAutoScroll()
        view?.findViewById<RecyclerView>(R.id.recycler_view_promotion_search)?.adapter = null
        super.onDestroy()
    }

    /**
     * Paired with onResume, which restarts the slider.
     */
    override fun onPause() {
        super.onPause()
        stopAutoScroll()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to this screen records another view.
        logScreenView(firebaseAnalytics, "member_promotion_search")
        if (isAdded) {
            if (sliderList.size > 0)
                startAutoScroll()
        }
    }

    // Method to stop auto-scrolling of the slider
    fun stopAutoScroll() {
        // removeCallbacksAndMessages(null) drops every pending post made through this Handler;
        // removing the stored runnable first is the narrower step.
        sliderRunnable?.let {
            sliderHandler.removeCallbacks(it)
        }
        sliderHandler.removeCallbacksAndMessages(null)
    }


    @SuppressLint("NotifyDataSetChanged")
    private fun handlePromoSearchResponse(view: View, responseObj: JSONObject) {

        // A missing data object skips parsing but still runs the visibility, listener and attach
        // steps below.
        val responseDataObj = responseObj.optJSONObject("data")

        if (responseDataObj != null) {
            // Stored on each response, so the page buttons and hasMorePages follow the latest
            // total.
            totalPages = responseDataObj.optInt("total_pages")
            val groupsArray = responseDataObj.optJSONArray("items")

            if (groupsArray != null) {
                for (i in 0 until groupsArray.length()) {
                    val groupObj = groupsArray.optJSONObject(i)
                    val groupId = groupObj.optInt("id")
                    val groupName = groupObj.optString("name")
                    val layoutStyle = groupObj.optInt("display_type")
                    val dealsPromoArray = groupObj.optJSONArray("items")

                    val vouchers = ArrayList<VoucherData>()
                    val promos = ArrayList<PromoData>()
                    val flashBenefits = ArrayList<FlashBenefitData>()
                    val giveaways = ArrayList<FlashBenefitData>()

                    if (dealsPromoArray != null) {
                        for (j in 0 until dealsPromoArray.length()) {
                            val dealsPromoItemObj = dealsPromoArray.optJSONObject(j)
                            // opt keeps the id whether the server sends a number or a string;
                            // toString gives its text form, and a missing id becomes an empty
                            // string.
                            val id = dealsPromoItemObj.opt("id")
                            val image = dealsPromoItemObj.optString("image")
                            val name = dealsPromoItemObj.optString("name")
                            val description = dealsPromoItemObj.optString("description")
                            val discount = dealsPromoItemObj.optString("discount")
                            val promoCode = dealsPromoItemObj.optString("promo_code")
                            val dealType = dealsPromoItemObj.optString("deal_type")

                            // groupId picks the list each item fills: 1 vouchers with discount, 2
                            // promos with promo_code, 3 flash benefits and 4 giveaways; items of
                            // any other id are dropped.
                            when (groupId) {
                                1 -> vouchers.add(
                                    VoucherData(
                                        id?.toString() ?: "",
                                        image,
                                        name,
                                        description,
                                        discount,
                                        groupId,
                                        dealType
                                    )
                                )

                                2 -> promos.add(
                                    PromoData(
                                        id?.toString()
                                            ?: "", image, name, description, promoCode, groupId,
                                        dealType
                                    )
                                )

                                3 -> flashBenefits.add(
                                    FlashBenefitData(
                                        id?.toString()
                                            ?: "", image, name, description, discount, groupId, dealType
                                    )
                                )

                                4 -> giveaways.add(
                                    FlashBenefitData(
                                        id?.toString()
                                            ?: "", image, name, description, discount, groupId, dealType
                                    )
                                )
                            }
                        }
                    }

                    // A group is kept only if its own list got at least one item, so empty groups
                    // and unknown ids never reach the adapter.
                    val shouldAddGroup = when (groupId) {
                        1 -> vouchers.isNotEmpty()
                        2 -> promos.isNotEmpty()
                        3 -> flashBenefits.isNotEmpty()
                        4 -> giveaways.isNotEmpty()
                        else -> false
                    }

                    if (shouldAddGroup) {
                        // All four lists are passed; for any one group, three of them are empty.
                        promotionCardGroups.add(
                            PromotionCardGroup2(
                                groupId,
                                groupName,
                                layoutStyle,
                                promos,
                                vouchers,
                                flashBenefits,
                                giveaways
                            )
                        )
                        // On the first page the adapter is attached below and binds everything at
                        // once; on later pages each appended group is announced at its index, e.g.
                        // the sixth group is reported at index 5.
                        if (pageNumber != initialPageNumber) {
                            promotionDealAdapter.notifyItemInserted(promotionCardGroups.size - 1)
                        }
                    }
                }
            }
        }

        // Slider visibility is reapplied from sliderList in both branches; only the list
        // visibility and hasMorePages differ.
        if (promotionCardGroups.size > 0) {
            view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider).visibility =
                if (sliderList.size > 0) View.VISIBLE else View.GONE
            view.findViewById<RecyclerView>(R.id.recycler_view_promotion_search).visibility =
                View.VISIBLE
            // Updated when at least one group exists. An empty response clears it.
            hasMorePages = pageNumber < totalPages
        } else {
            hasMorePages = false
            view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider).visibility =
                if (sliderList.size > 0) View.VISIBLE else View.GONE
            view.findViewById<RecyclerView>(R.id.recycler_view_promotion_search).visibility =
                View.GONE
        }

        // Reassigned on every response. Tapping a group replaces the fl_promotions_deals container
        // with a list fragment for that group's id and name, and the back stack entry lets Back
        // return here.
        promotionDealAdapter.onGroupSelected = { selectedGroup ->

            val promotionListFragment =
                PromotionListFragment.newInstance(selectedGroup.id, selectedGroup.name)

            requireActivity().supportFragmentManager.beginTransaction().apply {
                // The enter and exit animations for the forward move come first, then the pop
                // animations for going back.
                setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )
                replace(R.id.fl_promotions_deals, promotionListFragment)
                addToBackStack(null)
            }.commit()
        }

        // Attaching the adapter after the groups are added makes the first page render in full;
        // the new layout manager also resets the scroll position.
        if (pageNumber == initialPageNumber) {
            val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view_promotion_search)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = promotionDealAdapter
        }

        // Load the next page right away while the results do not fill the scroll view
        if (hasMorePages) {
            if (searchQuery.isNotEmpty()) {
                // The list is measured at its current width with unbounded height, so
                // measuredHeight is the full height of all loaded groups.
                view.findViewById<RecyclerView>(R.id.recycler_view_promotion_search).measure(
                    View.MeasureSpec.makeMeasureSpec(
                        view.findViewById<RecyclerView>(R.id.recycler_view_promotion_search).width,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.UNSPECIFIED
                )

                // Example: with a 150px search bar, 123px for 41dp, a hidden slider, a 900px list
                // and 93px for 31dp, the total is 1266 pixels, so a scroll view 1800 pixels high
                // triggers the next page.
                val totalViewHeight =
                    (view.findViewById<RelativeLayout>(R.id.rlt_promotions_search).height +
                            requireContext().dpToPx(41f)) + (if (view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider).visibility == View.VISIBLE) (view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider).height + requireContext().dpToPx(
                        24f
                    ).toInt()) else 0) + (view.findViewById<RecyclerView>(R.id.recycler_view_promotion_search).measuredHeight + requireContext().dpToPx(
                        31f
                    ).toInt())
                // Each response runs this check again, so pages keep loading until the content
                // overflows the scroll view or hasMorePages turns false.
                if (totalViewHeight <= view.findViewById<ResponsiveScrollView>(R.id.scroll_promotion).height) {
                    pageNumber++
                    searchPromotion(view, searchQuery, false)
                }
            }
        }
    }

    // Method to start auto-scrolling the slider
    @SuppressLint("NotifyDataSetChanged")
    fun startAutoScroll() {
        // Stopping first means repeated starts, as from onCreateView and then onResume, leave only
        // one runnable pending.
        stopAutoScroll() // Stop previous scrolling if any
        if (isAdded) {
            if (sliderList.size > 0) {
                sliderRunnable = object : Runnable {
                    override fun run() {
                        if (isAdded) {
                            // Example with three slides: -1 becomes 0, 0 becomes 1, 1 becomes 2,
                            // and 2 wraps to 0 because 2 + 2 > 3.
                            if (sliderList.size > 0) {
                                // Increment currentSliderPosition and reset to 0 if it reaches the end
                                currentSliderPosition =
                                    if (currentSliderPosition + 2 > sliderList.size) 0 else currentSliderPosition + 1

                                // Setting currentItem fires onPageSelected, which records the same
                                // position.
                                viewPagerPromotions.currentItem = currentSliderPosition
                            }
                            // Reposts itself only while the fragment is added; once it is
                            // detached, the chain ends after this tick.
                            sliderHandler.postDelayed(this, 5000) // Continue scrolling after 5 seconds
                        }
                    }
                }
                // The first slide change happens 5 seconds after starting.
                sliderHandler.postDelayed(sliderRunnable!!, 5000) // Start scrolling after 5 seconds
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun handleSearchButtonClick(view: View) {

        // The list is hidden and emptied before the request, so old results do not show while the
        // new query loads.
        view.findViewById<RecyclerView>(R.id.recycler_view_promotion_search).visibility =
            View.GONE
        promotionCardGroups.clear()
        promotionDealAdapter.notifyDataSetChanged()
        // Page 1 equals initialPageNumber, so the response handler reattaches the adapter for the
        // new results.
        pageNumber = 1
        searchQuery = view.findViewById<EditText>(R.id.ed_search_promotion).text.toString()
        searchPromotion(view, searchQuery, true)
    }

    fun searchPromotion(view: View, query: String, isClear: Boolean) {

        // The query text is URL-encoded; page_size and page_number take the field values at the
        // moment of the call.
        ApiClient(activity).get(
            SharedPrefManager.getInstance(requireContext()).getAccessToken(),
            "/deals_promo_voucher/v5?search=${Uri.encode(query)}&page_size=$pageSize&page_number=$pageNumber",
            true,
            false

        ) { status, response, _ ->
            when (status) {

                "success" -> if (response != null) {
                    // Only the "success" status with a body is handled; other statuses fall
                    // through the when with no action.
                    try {
                        val responseObj = JSONObject(response)
                        val isSuccess = responseObj.optBoolean("is_success")
                        val responseMessage = responseObj.optString("response_message")

                        if (isSuccess) {
                            // isClear empties the groups before the new ones are appended, so the
                            // first search of a query starts from an empty list.
                            if (isClear) promotionCardGroups.clear()

                            // The callback can arrive after the fragment is removed; the handler,
                            // which needs requireContext, is then skipped.
                            if (isAdded) {
                                handlePromoSearchResponse(view, responseObj)
                            }
                        } else {
                            // A response with is_success false shows its response_message and
                            // leaves the current groups unchanged.
                            showDismissableAlert(activity, "", responseMessage)
                        }

                    } catch (e: JSONException) {
                        // Malformed JSON shows the general error message instead of results.
                        e.printStackTrace()
                        showDismissableAlert(
                            activity,
                            "",
                            getString(R.string.general_api_error_message)
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Bundle key from which onCreate reads the search text.
         */
        private const val ARG_SEARCH_PARAMS = "SEARCH_PARAMS"
    }
}
