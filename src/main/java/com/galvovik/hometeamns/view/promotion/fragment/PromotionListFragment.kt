/*
 * Shows one category of promotion deals as a paged list under an auto-advancing banner carousel,
 * with the category number and heading taken from the arguments built by newInstance. onCreate
 * makes four list adapters over lists the fragment owns. onCreateView fills the carousel from
 * banner JSON kept in SharedPrefManager, starts a five-second auto-advance, wires the click and
 * bottom-of-scroll listeners, and requests page 1. loadDeals and loadSearchResults call the deals
 * endpoint and pass a successful response to populateDealsPage or populateSearchPage, which append
 * items to the list matching promotionListType and attach that list's adapter on page 1.
 * currentPage, totalPages, hasMorePages and requestMode are shared by the loaders, the populate
 * methods and the listener objects, and the populate methods keep requesting pages while the
 * content is shorter than the scroll view.
 */
package com.galvovik.hometeamns.view.promotion.fragment

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.adapters.FlashBenefitAdapter
import app.ui.adapters.PromoAdapter
import app.ui.adapters.PromotionAdapter
import app.ui.adapters.VoucherAdapter2
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.logScreenView
import promotion.deals.PromotionListPageListener
import promotion.deals.PromotionListScrollListener
import com.android.volley.VolleyError
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FlashBenefitData
import com.galvovik.hometeamns.models.PromoData
import com.galvovik.hometeamns.models.SliderData
import com.galvovik.hometeamns.models.VoucherData
import com.galvovik.hometeamns.utility.ResponsiveScrollView
import com.galvovik.hometeamns.utility.dpToPx
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.promotion.PromotionDealsActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.PromotionSearchClickListener2
import unnamed.PromotionSlideClickListener

class PromotionListFragment : Fragment() {

    /**
     * Category number read from the arguments. It is sent as category_id and decides which list
     * and adapter receive deals: 1 voucherList, 2 promoList, 3 flashBenefitList, 4 giveawayList.
     */
    var promotionListType: Int? = null
    /**
     * Heading from the arguments, possibly wrapped in <b>…</b>; it sets the activity's title view
     * and the analytics screen name.
     */
    var title: String? = null

    /**
     * Page to request next. It is reset to 1 in onCreateView and raised before each follow-on
     * request. If an appending request fails, it is lowered again so the same page is asked for
     * next time.
     */
    @JvmField
    var currentPage: Int = 1
    @JvmField
    var initialPage: Int = 1
    /**
     * Overwritten from total_pages in each response that has data; -1 until then, and 0 when the
     * field is absent.
     */
    @JvmField
    var totalPages: Int = -1
    /**
     * Set to currentPage < totalPages after a response that leaves at least one item in the lists;
     * the populate methods load further pages only while this is true.
     */
    @JvmField
    var hasMorePages = false

    private lateinit var viewPagerPromotions: ViewPager2

    /**
     * Holds "" after loadDeals and "search" after loadSearchResults, so follow-on pages in the
     * populate methods use the same kind of request.
     */
    @JvmField
    var requestMode = ""
    /**
     * Search text, URI-encoded into the search parameter by loadSearchResults.
     */
    @JvmField
    var searchQuery = ""

    /**
     * Sent as page_size on every request.
     */
    val pageSize = 5

    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Built once in onCreate over the lists below. The populate methods attach only the adapter
     * for promotionListType to the recycler view.
     */
    lateinit var voucherAdapter: VoucherAdapter2
    lateinit var promoAdapter: PromoAdapter
    lateinit var flashBenefitAdapter: FlashBenefitAdapter
    lateinit var giveawaysAdapter: FlashBenefitAdapter

    /**
     * Main-thread handler that runs the carousel auto-advance. stopSliderAutoScroll removes every
     * callback and message posted to it.
     */
    val sliderHandler = Handler(Looper.getMainLooper())
    var sliderRunnable: Runnable? = null
    /**
     * Index the auto-advance last moved to; starting at -1 makes the first tick land on 0.
     */
    @JvmField
    var currentSliderIndex = -1
    /**
     * Carousel entries; cleared and rebuilt in onCreateView, then passed to PromotionAdapter.
     */
    @JvmField
    val sliderList: MutableList<SliderData> = mutableListOf()

    /**
     * These vals are cleared and appended to in place; they are the list objects handed to the
     * adapters in onCreate.
     */
    val voucherList: MutableList<VoucherData> = mutableListOf()
    val promoList: MutableList<PromoData> = mutableListOf()
    val flashBenefitList: MutableList<FlashBenefitData> = mutableListOf()
    val giveawayList: MutableList<FlashBenefitData> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys match those written by newInstance. Without arguments, promotionListType and title
        // stay null, and no branch of the populate methods adds deals.
        arguments?.let {
            promotionListType = it.getInt("PROMOTION_LIST_TYPE")
            title = it.getString("TITLE_PARAM")
        }

        firebaseAnalytics = Firebase.analytics

        // The adapters need the activity, so they are made here, where requireActivity succeeds,
        // and they live as long as the fragment rather than the view.
        voucherAdapter = VoucherAdapter2(voucherList, requireActivity(), firebaseAnalytics)
        promoAdapter = PromoAdapter(promoList, requireActivity(), firebaseAnalytics)
        flashBenefitAdapter = FlashBenefitAdapter(flashBenefitList, requireActivity(), firebaseAnalytics)
        giveawaysAdapter = FlashBenefitAdapter(giveawayList, requireActivity(), firebaseAnalytics)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_promotion_list, container, false)

        // The non-null assertion throws if inflation returned null.
        viewPagerPromotions = view!!.findViewById(R.id.viewPager_promotion_deal)

        val displayMetrics = DisplayMetrics()
        // From API 30 the real metrics of the activity's display are read; earlier versions use
        // defaultDisplay. Only widthPixels is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = requireActivity().display
            display?.getRealMetrics(displayMetrics)
        } else {
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        val screenWidth = displayMetrics.widthPixels

        // Worked example: if the screen is 1080 px wide and dpToPx(22f) gives 66, imageWidth is
        // 1014 and imageHeight is (1014 − 66) × 2.5 / 8 = 296.25, truncated to 296 px below.
        val imageWidth = screenWidth - requireContext().dpToPx(22f).toInt()

        val imageHeight = (imageWidth - requireContext().dpToPx(22f).toInt()) * 2.5 / 8f

        // The carousel fills the parent's width less 22dp on each side, and its height is the
        // computed imageHeight.
        viewPagerPromotions.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            imageHeight.toInt()
        ).apply {
            leftMargin  = requireContext().dpToPx(22f).toInt()
            rightMargin = requireContext().dpToPx(22f).toInt()
        }

        if (isAdded) {
            sliderList.clear()

            // Drops any earlier adapter before the rebuilt sliderList gets a new PromotionAdapter.
            view.findViewById<ViewPager2>(R.id.viewPager_promotion_deal).adapter = null

            // Only banners whose banner_type_name equals "promotion", ignoring case, become
            // slides, with url as the image and cta_url as the link. A JSONException ends the loop
            // but keeps slides already added.
            val bannerListJson = SharedPrefManager.getInstance(requireContext()).getBannerList()
            if (bannerListJson != null) {
                try {
                    val bannerListArr = JSONArray(bannerListJson)
                    for (i in 0 until bannerListArr.length()) {
                        val sliderObj = bannerListArr.optJSONObject(i)
                        val sliderImgUrl = sliderObj!!.optString("url")
                        val sliderCtaUrl = sliderObj!!.optString("cta_url")
                        if (sliderObj!!.optString("banner_type_name")?.equals("promotion", true) == true) {
                            val sliderData: SliderData = SliderData(sliderImgUrl, sliderCtaUrl)
                            sliderList.add(sliderData)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            val adapter = PromotionAdapter(requireActivity(), sliderList, firebaseAnalytics)
            viewPagerPromotions.adapter = adapter
            viewPagerPromotions?.registerOnPageChangeCallback(PromotionListPageListener(this))

            val sliderContainer: RelativeLayout = view.findViewById(R.id.rlt_promotion_deal_slider)
            // With no promotion banners, the whole carousel container, arrows included, is removed
            // from layout.
            if (sliderList.size > 0) {
                sliderContainer.visibility = View.VISIBLE
            } else {
                sliderContainer.visibility = View.GONE
            }

            // Does nothing when sliderList is empty; otherwise the first advance comes after five
            // seconds.
            startSliderAutoScroll()
        }

        val scrollView: ResponsiveScrollView = view.findViewById(R.id.scroll_promotion_list)
        // The listener gets this fragment so it can reach the paging fields and loaders when the
        // scroll view reports its bottom.
        scrollView.setBottomReachesListener(PromotionListScrollListener(this))

        // The previous and next arrows share one listener class, told apart by mode 0 and 1.
        view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider_prev).setOnClickListener(PromotionSlideClickListener(0, this))
        view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider_next).setOnClickListener(PromotionSlideClickListener(1, this))

        // The search button and the previous and next page buttons share one listener class with
        // modes 0, 1 and 2, and each gets the root view for later loads.
        view.findViewById<RelativeLayout>(R.id.rlt_search_promotion).setOnClickListener(PromotionSearchClickListener2(0, this, view))

        view.findViewById<RelativeLayout>(R.id.rlt_page_previous).setOnClickListener(PromotionSearchClickListener2(1, this, view))
        view.findViewById<RelativeLayout>(R.id.rlt_page_next).setOnClickListener(PromotionSearchClickListener2(2, this, view))

        // Page 1 in replace mode: a successful reply clears all four lists, and populateDealsPage
        // attaches the adapter afresh.
        currentPage = 1
        loadDeals(view,true)

        // REPLACING TITLE
        if (title != null && title!!.contains("<b>") && title!!.contains("</b>")) {
            // Keeps the text before the first </b> and drops its first three characters; for
            // "<b>Vouchers</b> near you" the title shows "Vouchers". Without both tags, the raw
            // title is shown.
            var titleList = title!!.split("</b>")
            (activity as PromotionDealsActivity).findViewById<TextView>(R.id.txt_promotions_title).text = titleList[0]?.substring(3)
        } else {
            (activity as PromotionDealsActivity).findViewById<TextView>(R.id.txt_promotions_title).text = title.toString()
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Screen-view name built the same way as the title. For "<b>Vouchers</b>" it is
        // "member_promotion_view_all_Vouchers"; for a title without tags, the suffix is empty.
        var titleText: String = ""
        if (title != null && title!!.contains("<b>") && title!!.contains("</b>")) {
            var titleList = title!!.split("</b>")
            titleText = titleList[0].substring(3, titleList[0].length)
        }
        logScreenView(firebaseAnalytics, "member_promotion_view_all_"+titleText)

        // Restarts the auto-advance stopped in onPause, continuing from currentSliderIndex.
        if (isAdded && sliderList.size > 0) {
            startSliderAutoScroll()
        }
    }

    override fun onPause() {
        super.onPause()
        stopSliderAutoScroll()
    }

    override fun onDestroyView() {
        stopSliderAutoScroll()
        // Runs before super while getView still returns the view, so the adapters made in onCreate
        // are unhooked from this recycler view before it is dropped.
        view?.findViewById<RecyclerView>(R.id.recycler_view_promotion_list)?.adapter = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Requests one page of the category and leaves parsing to populateDealsPage. With replaceMode
     * true, a successful reply first clears the lists. With false, items are appended, and any
     * failure undoes the caller's currentPage increment.
     */
    fun loadDeals(view: View, replaceMode: Boolean): Unit {
        requestMode = ""

        val apiClient = ApiClient(activity)
        // For promotionListType 2 and currentPage 3, the path is
        // "/deals_promo_voucher/v5?category_id=2&page_size=5&page_number=3".
        apiClient.get(SharedPrefManager.getInstance(requireContext()).getAccessToken(),
            "/deals_promo_voucher/v5?category_id=${promotionListType}&page_size=${pageSize}&page_number=${currentPage}",
            true, false) { result: String, jsonObj: String?, err: VolleyError? ->
            if (result == "success" && jsonObj != null) {
                // Only a "success" result with a body is parsed. The server's is_success flag then
                // decides between updating the list and showing response_message.
                try {
                    val jsonResp = JSONObject(jsonObj)

                    val isSuccess = jsonResp.optBoolean("is_success")
                    val responseMessage = jsonResp.optString("response_message")

                    if (isSuccess) {
                        // PROCESSING JSON
                        if (replaceMode) {
                            // Clearing waits for a successful reply, so a failed refresh leaves
                            // the old items on screen.
                            voucherList?.clear()
                            promoList?.clear()
                            flashBenefitList?.clear()
                            giveawayList?.clear()
                        }

                        // PAGING
                        if (isAdded) {
                            // The reply can arrive after the fragment is detached.
                            // populateDealsPage calls requireContext, which throws then, so it
                            // runs only while attached.
                            populateDealsPage(this, view, jsonResp)
                        }
                    } else {
                        // Undoes the caller's page increment so the same page is requested again;
                        // on page 1 in replace mode nothing is lowered.
                        if (!replaceMode) currentPage--
                        showDismissableAlert(activity, "", responseMessage)
                    }
                } catch (ex: JSONException) {
                    // A malformed body shows the generic error alert; currentPage is left as it
                    // is.
                    ex.printStackTrace()
                    val errorMessage = getString(R.string.general_api_error_message)
                    showDismissableAlert(activity, "", errorMessage)
                }
            } else if (!replaceMode) {
                // Transport failure or empty body is silent. Only append mode rolls back the page.
                currentPage--
            }
        }
    }

    /**
     * Same flow as loadDeals, but it sends searchQuery and marks requestMode "search". For "free
     * coffee" the parameter becomes search=free%20coffee.
     */
    fun loadSearchResults (view: View, replaceMode: Boolean): Unit {
        requestMode = "search"

        val apiClient = ApiClient(activity)
        apiClient.get(SharedPrefManager.getInstance(requireContext()).getAccessToken(),
            "/deals_promo_voucher/v5?search=${Uri.encode(searchQuery)}&category_id=${promotionListType}&page_size=${pageSize}&page_number=${currentPage}",
            true, false) { result: String, jsonObj: String?, err: VolleyError? ->
            if (result == "success" && jsonObj != null) {
                try {
                    val jsonResp = JSONObject(jsonObj.toString());

                    // Parsing follows loadDeals; a successful reply goes to populateSearchPage
                    // instead.
                    val isSuccess = jsonResp!!.optBoolean("is_success")
                    val respMessage = jsonResp!!.optString("response_message")
                    if (isSuccess) {
                        if (replaceMode) {
                            voucherList?.clear()
                            promoList?.clear()
                            flashBenefitList?.clear()
                            giveawayList?.clear()
                        }

                        if (isAdded) {
                            populateSearchPage(this, view, jsonResp)
                        }
                    } else {
                        // Undoes the caller's page increment, as in loadDeals.
                        if (!replaceMode) currentPage--
                        showDismissableAlert(activity, "", respMessage)
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                    val errorMessage = getString(R.string.general_api_error_message)
                    showDismissableAlert(activity, "", errorMessage)
                }
            } else if (!replaceMode) {
                // Transport failure or empty body is silent; only append mode rolls back the page.
                currentPage--
            }
        }
    }

    companion object {
        /**
         * Stores the category number and title under the keys that onCreate reads back.
         */
        fun newInstance(promotionListType: Int, title: String): PromotionListFragment {
            val fragment = PromotionListFragment()
            val args = Bundle()
            args.putInt("PROMOTION_LIST_TYPE", promotionListType)
            args.putString("TITLE_PARAM", title)
            fragment.arguments = args
            return fragment
        }

        /**
         * Reads data.items, an array of categories that each carry their own items, and appends
         * every deal to the fragment's list for promotionListType. On page 1 it attaches that
         * list's adapter, then requests more pages while the content does not fill the scroll
         * view. Nothing happens when data is absent.
         */
        fun populateDealsPage (promotionListFragment: PromotionListFragment, view: View, jsonResp: JSONObject?) {
            // PROCESSING JSON
            val respData = jsonResp!!.optJSONObject("data")

            if (respData != null) {
                // Read before the items so hasMorePages below compares against this response's
                // page count.
                promotionListFragment!!.totalPages = respData!!.optInt("total_pages")

                val respItemsArr = respData!!.optJSONArray("items")
                if (respItemsArr != null) {
                    for (x in 0..(respItemsArr.length() - 1)) {
                        val item = respItemsArr!!.optJSONObject(x)
                        // The enclosing category's id is stored on every deal taken from its items
                        // array.
                        val categoryId = item!!.optInt("id")

                        val categoryItemsArr = item!!.optJSONArray("items")
                        if (categoryItemsArr != null) {
                            for (y in 0..(categoryItemsArr.length() - 1)) {
                                val categoryItem = categoryItemsArr!!.optJSONObject(y)
                                // opt gives null when id is absent, and that becomes "" below; a
                                // numeric id becomes its string form.
                                val dealId = categoryItem!!.opt("id")
                                val dealImage = categoryItem!!.optString("image")
                                val dealTitle = categoryItem!!.optString("name")
                                val description = categoryItem!!.optString("description")
                                val discount = categoryItem!!.optString("discount")
                                val promoCode = categoryItem!!.optString("promo_code")
                                val dealType = categoryItem!!.optString("deal_type")

                                // Types other than 1 to 4 fall through, so their deals are parsed
                                // but not kept. Promos take promo_code where the other kinds take
                                // discount.
                                when (promotionListFragment!!.promotionListType) {
                                    1 -> {
                                        promotionListFragment.voucherList.add(VoucherData(dealId?.toString() ?: "", dealImage, dealTitle, description, discount, categoryId, dealType))

                                        // On page 1 the adapter is attached after this loop and
                                        // binds the whole list then. Later pages report each
                                        // appended row, whose index is size − 1.
                                        if (promotionListFragment!!.currentPage != 1) {
                                            promotionListFragment.voucherAdapter.notifyItemInserted(promotionListFragment!!.voucherList!!.size - 1)
                                        }
                                    }
                                    2 -> {
                                        promotionListFragment.promoList.add(PromoData(dealId?.toString() ?: "", dealImage, dealTitle, description, promoCode, categoryId, dealType))

                                        if (promotionListFragment!!.currentPage != 1) {
                                            promotionListFragment.promoAdapter.notifyItemInserted(promotionListFragment!!.promoList!!.size - 1)
                                        }
                                    }
                                    3 -> {
                                        promotionListFragment.flashBenefitList.add(FlashBenefitData(dealId?.toString() ?: "", dealImage, dealTitle, description, discount, categoryId, dealType))

                                        if (promotionListFragment!!.currentPage != 1) {
                                            promotionListFragment.flashBenefitAdapter.notifyItemInserted(promotionListFragment!!.flashBenefitList!!.size - 1)
                                        }
                                    }
                                    4 -> {
                                        promotionListFragment.giveawayList.add(FlashBenefitData(dealId?.toString() ?: "", dealImage, dealTitle, description, discount, categoryId, dealType))

                                        if (promotionListFragment!!.currentPage != 1) {
                                            promotionListFragment.giveawaysAdapter.notifyItemInserted(promotionListFragment!!.giveawayList!!.size - 1)
                                        }
                                    }
                                }
                            } // END PROCESSING DEALS
                        }
                    } // END PROCESSING PROMO CATEGORY
                }

                // hasMorePages is updated only when some list has items. With all four empty, the
                // recycler view is hidden and hasMorePages keeps its earlier value.
                if (promotionListFragment!!.promoList!!.size > 0 || promotionListFragment!!.voucherList!!.size > 0 || promotionListFragment!!.flashBenefitList!!.size > 0 || promotionListFragment!!.giveawayList!!.size > 0) {
                    view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list).visibility = View.VISIBLE
                    promotionListFragment!!.hasMorePages = promotionListFragment!!.currentPage < promotionListFragment!!.totalPages
                } else {
                    view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list).visibility = View.GONE
                }

                // Only page 1 swaps in a fresh LinearLayoutManager and the category's adapter.
                // Later pages rely on the notifyItemInserted calls above.
                when (promotionListFragment!!.promotionListType) {
                    1 -> {
                        if (promotionListFragment!!.currentPage == 1) {
                            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list)
                            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                            recyclerView.adapter = promotionListFragment!!.voucherAdapter
                        }
                    }
                    2 -> {
                        if (promotionListFragment!!.currentPage == 1) {
                            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list)
                            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                            recyclerView.adapter = promotionListFragment!!.promoAdapter
                        }
                    }
                    3 -> {
                        if (promotionListFragment!!.currentPage == 1) {
                            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list)
                            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                            recyclerView.adapter = promotionListFragment!!.flashBenefitAdapter
                        }
                    }
                    4 -> {
                        if (promotionListFragment!!.currentPage == 1) {
                            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list)
                            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                            recyclerView.adapter = promotionListFragment!!.giveawaysAdapter
                        }
                    }
                }

                // ADJUST DEALS PAGING ACCORDING TO DEALS CONTAINER SIZE
                if (promotionListFragment!!.hasMorePages == true) {
                    // A width measured EXACTLY with an UNSPECIFIED height gives the recycler
                    // view's full content height as measuredHeight, even when only part of it is
                    // on screen.
                    view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list).measure(
                        View.MeasureSpec.makeMeasureSpec(view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list).width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.UNSPECIFIED
                    )

                    // The search bar's laid-out height plus 41dp.
                    val promoItemListSearchHeight = view.findViewById<RelativeLayout>(R.id.rlt_promotion_list_search).height.toFloat() + promotionListFragment!!.requireContext().dpToPx(41f)

                    // The carousel counts, plus 31dp, only while visible; when hidden it adds
                    // nothing.
                    val promoItemSliderHeight = if (view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider).visibility == View.VISIBLE) {
                        view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider).height + promotionListFragment!!.requireContext().dpToPx(31f).toInt()
                    } else {
                        0
                    }

                    // Worked example: recycler 600 px, carousel 300 + 93 px, search bar 150 + 123
                    // px gives 1266. In a 1800 px scroll view that is ≤ 1800, so the next page is
                    // requested.
                    val thresholdBottom = view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list).measuredHeight + promoItemSliderHeight + promoItemListSearchHeight

                    if (thresholdBottom <= view.findViewById<ResponsiveScrollView>(R.id.scroll_promotion_list).height) {
                        // When the content fits without scrolling, the bottom-of-scroll listener
                        // cannot fire, so the next page is requested here in append mode. Its
                        // reply runs this check again, repeating until the content overflows or
                        // hasMorePages is false.
                        promotionListFragment!!.currentPage++

                        if (promotionListFragment!!.requestMode == "search") {
                            promotionListFragment!!.loadSearchResults(view, false)
                        } else {
                            promotionListFragment!!.loadDeals(view, false)
                        }
                    }
                }
            }
        }

        /**
         * Same parsing, routing and paging as populateDealsPage. Here, however, the visibility,
         * adapter and fill checks also run when data is absent, so an empty search page 1 hides
         * the recycler view.
         */
        fun populateSearchPage (promotionListFragment: PromotionListFragment, view: View, jsonResp: JSONObject?) {
            // PROCESSING JSON
            val respData = jsonResp!!.optJSONObject("data")

            if (respData != null) {
                // Read before the items so hasMorePages below uses this response's page count.
                promotionListFragment!!.totalPages = respData!!.optInt("total_pages")

                val respItemsArr = respData!!.optJSONArray("items")
                if (respItemsArr != null) {
                    for (x in 0..(respItemsArr.length() - 1)) {
                        val item = respItemsArr!!.optJSONObject(x)
                        val categoryId = item!!.optInt("id")

                        val categoryItemsArr = item!!.optJSONArray("items")
                        if (categoryItemsArr != null) {
                            for (y in 0..(categoryItemsArr.length() - 1)) {
                                val categoryItem = categoryItemsArr!!.optJSONObject(y)
                                val dealId = categoryItem!!.opt("id")
                                val dealImage = categoryItem!!.optString("image")
                                val dealTitle = categoryItem!!.optString("name")
                                val description = categoryItem!!.optString("description")
                                val discount = categoryItem!!.optString("discount")
                                val promoCode = categoryItem!!.optString("promo_code")
                                val dealType = categoryItem!!.optString("deal_type")

                                // Types other than 1 to 4 drop the deal; promos keep promo_code
                                // instead of discount.
                                when (promotionListFragment!!.promotionListType) {
                                    1 -> {
                                        promotionListFragment.voucherList.add(VoucherData(dealId?.toString() ?: "", dealImage, dealTitle, description, discount, categoryId, dealType))

                                        // Page 1 binds everything when the adapter is attached
                                        // below; later pages report each appended row.
                                        if (promotionListFragment!!.currentPage != 1) {
                                            promotionListFragment.voucherAdapter.notifyItemInserted(promotionListFragment!!.voucherList!!.size - 1)
                                        }
                                    }
                                    2 -> {
                                        promotionListFragment.promoList.add(PromoData(dealId?.toString() ?: "", dealImage, dealTitle, description, promoCode, categoryId, dealType))

                                        if (promotionListFragment!!.currentPage != 1) {
                                            promotionListFragment.promoAdapter.notifyItemInserted(promotionListFragment!!.promoList!!.size - 1)
                                        }
                                    }
                                    3 -> {
                                        promotionListFragment.flashBenefitList.add(FlashBenefitData(dealId?.toString() ?: "", dealImage, dealTitle, description, discount, categoryId, dealType))

                                        if (promotionListFragment!!.currentPage != 1) {
                                            promotionListFragment.flashBenefitAdapter.notifyItemInserted(promotionListFragment!!.flashBenefitList!!.size - 1)
                                        }
                                    }
                                    4 -> {
                                        promotionListFragment.giveawayList.add(FlashBenefitData(dealId?.toString() ?: "", dealImage, dealTitle, description, discount, categoryId, dealType))

                                        if (promotionListFragment!!.currentPage != 1) {
                                            promotionListFragment.giveawaysAdapter.notifyItemInserted(promotionListFragment!!.giveawayList!!.size - 1)
                                        }
                                    }
                                }
                            } // END PROCESSING DEALS
                        }
                    } // END PROCESSING PROMO CATEGORY
                }
            }

            // Reached whether or not data was present. With all lists empty, the recycler view is
            // hidden and hasMorePages is not updated.
            if (promotionListFragment!!.promoList!!.size > 0 || promotionListFragment!!.voucherList!!.size > 0 || promotionListFragment!!.flashBenefitList!!.size > 0 || promotionListFragment!!.giveawayList!!.size > 0) {
                view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list).visibility = View.VISIBLE
                promotionListFragment!!.hasMorePages = promotionListFragment!!.currentPage < promotionListFragment!!.totalPages
            } else {
                view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list).visibility = View.GONE
            }

            // Only page 1 attaches a new layout manager and the category's adapter.
            when (promotionListFragment!!.promotionListType) {
                1 -> {
                    if (promotionListFragment!!.currentPage == 1) {
                        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list)
                        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                        recyclerView.adapter = promotionListFragment!!.voucherAdapter
                    }
                }
                2 -> {
                    if (promotionListFragment!!.currentPage == 1) {
                        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list)
                        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                        recyclerView.adapter = promotionListFragment!!.promoAdapter
                    }
                }
                3 -> {
                    if (promotionListFragment!!.currentPage == 1) {
                        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list)
                        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                        recyclerView.adapter = promotionListFragment!!.flashBenefitAdapter
                    }
                }
                4 -> {
                    if (promotionListFragment!!.currentPage == 1) {
                        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list)
                        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                        recyclerView.adapter = promotionListFragment!!.giveawaysAdapter
                    }
                }
            }

            // ADJUST DEALS PAGING ACCORDING TO DEALS CONTAINER SIZE
            if (promotionListFragment!!.hasMorePages == true) {
                // Measures the full content height of the list at its current width.
                view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list).measure(
                    View.MeasureSpec.makeMeasureSpec(view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list).width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.UNSPECIFIED
                )

                val promoItemListSearchHeight = view.findViewById<RelativeLayout>(R.id.rlt_promotion_list_search).height.toFloat() + promotionListFragment!!.requireContext().dpToPx(41f)

                val promoItemSliderHeight = if (view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider).visibility == View.VISIBLE) {
                    view.findViewById<RelativeLayout>(R.id.rlt_promotion_deal_slider).height + promotionListFragment!!.requireContext().dpToPx(31f).toInt()
                } else {
                    0
                }

                // Sum of the list content, the visible carousel plus 31dp and the search bar plus
                // 41dp, compared with the scroll view's height below.
                val thresholdBottom = view.findViewById<RecyclerView>(R.id.recycler_view_promotion_list).measuredHeight + promoItemSliderHeight + promoItemListSearchHeight

                if (thresholdBottom <= view.findViewById<ResponsiveScrollView>(R.id.scroll_promotion_list).height) {
                    // The content fits, so the next page is requested in append mode using
                    // requestMode; that reply repeats this check.
                    promotionListFragment!!.currentPage++

                    if (promotionListFragment!!.requestMode == "search") {
                        promotionListFragment!!.loadSearchResults(view, false)
                    } else {
                        promotionListFragment!!.loadDeals(view, false)
                    }
                }
            }
        }
    }

    /**
     * Stops any running loop first, so calls from both onCreateView and onResume leave one loop.
     * Each tick moves the ViewPager2 one slide on and reposts itself after 5000 ms.
     */
    fun startSliderAutoScroll(): Unit {
        stopSliderAutoScroll()
        if (isAdded && sliderList.size > 0) {
            sliderRunnable = object : Runnable {
                override fun run() {
                    if (isAdded) {
                        if (sliderList.size > 0) {
                            // Wraps to 0 once the next index would pass the end. With 3 slides,
                            // the index goes −1→0, 0→1, 1→2, then 2→0, since 2 + 2 > 3.
                            currentSliderIndex = (if ((currentSliderIndex + 2) > sliderList.size) 0 else (currentSliderIndex + 1))

                            getViewPagerPromotions().currentItem = currentSliderIndex
                        }

                        // Reposts only while attached. After detachment the tick posts nothing, so
                        // the loop ends by itself.
                        sliderHandler.postDelayed(this, 5000)
                    }
                }
            }
            sliderHandler.postDelayed(sliderRunnable!!, 5000)
        }
    }

    fun stopSliderAutoScroll(): Unit {
        // Removing the runnable and then all callbacks and messages with a null token empties the
        // handler, so no tick survives onPause or onDestroyView.
        sliderRunnable?.also { sliderHandler.removeCallbacks(it) }
        sliderHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Used by the auto-advance tick. The property is lateinit, so calling this before onCreateView
     * has run throws UninitializedPropertyAccessException.
     */
    fun getViewPagerPromotions () : ViewPager2 {
        return this.viewPagerPromotions
    }
}
