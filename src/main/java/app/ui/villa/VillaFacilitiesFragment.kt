/*
 * Villa booking detail screen. It reads a villa id from its arguments, relabels the host
 * activity's header and builds a tab row of five sections. It then requests that villa from the
 * API and fills in the title, location, price, image slider, amenity grid and the HTML text for
 * each section. The section texts and amenity lists sit in fields that populateDetails writes and
 * that showDetailSection and setupAmenitiesGrid read later. Until the response arrives, a chosen
 * section shows empty text.
 */
package app.ui.villa

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.adapters.AmenitiesAdapter
import app.ui.adapters.FacilitiesSliderAdapter
import app.util.logScreenView
import app.util.setHtmlText
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.AmenitiesData
import com.galvovik.hometeamns.models.CategoryData
import com.galvovik.hometeamns.view.villa.VillaActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.VillaFacilitiesClickListener

class VillaFacilitiesFragment : Fragment() {

    /**
     * Comes from the VILLA_ID_PARAM argument written by newInstance and forms the last path
     * segment of the detail request in onCreateView.
     */
    @JvmField var villaId: String? = ""

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Filled from the item's images array and handed to the slider adapter. Its size drives the
     * "1/N" page counter.
     */
    @JvmField val imageUrls = mutableListOf<String>()

    private lateinit var viewPager: ViewPager2

    /**
     * Rebuilt in every onCreateView. The ids 1 to 5 become the tab tags and match the section ids
     * that showDetailSection handles.
     */
    private var categories:MutableList<CategoryData> = mutableListOf()
    /**
     * Holds one inflated tab per category, in category order. It is cleared before each rebuild so
     * that a recreated view does not keep stale tabs.
     */
    @JvmField var categoryViews:MutableList<View> = mutableListOf()

    /**
     * The amenity catalogue (id, name, icon) from data.amenities. It is passed to AmenitiesAdapter
     * together with amenityIds.
     */
    private var amenities = mutableListOf<AmenitiesData>()
    /**
     * The amenity ids listed under overview.amenities. The grid is sized by this list: all of it
     * when expanded, at most the first three when collapsed.
     */
    private var amenityIds: MutableList<Int> = mutableListOf()

    /**
     * Each of these HTML strings stays empty until populateDetails runs, so a tab picked before
     * the response arrives shows nothing.
     */
    private var description = ""
    private var promo = ""
    private var faqs = ""
    private var contacts = ""
    private var pricing = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment was not built through newInstance, arguments is null and villaId keeps
        // its empty default.
        arguments?.let {
            villaId = it.getString("VILLA_ID_PARAM")
        }

        // Must be set here because onResume logs through this lateinit field, and the fragment
        // lifecycle always runs onCreate before onResume.
        firebaseAnalytics = Firebase.analytics
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_villa_detail, container, false)

        //change header title
        (activity as VillaActivity).findViewById<TextView>(R.id.txt_facilities_title).text = "Villa Booking"
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).visibility = View.GONE
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_share).visibility = View.GONE
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.VISIBLE

        // The expand row starts visible. populateDetails hides it again unless more than three
        // amenity ids arrive.
        view.findViewById<RelativeLayout>(R.id.rlt_facilities_amenities_view).visibility = View.VISIBLE
        view.findViewById<RelativeLayout>(R.id.rlt_facilities_amenities_view).setOnClickListener(VillaFacilitiesClickListener(0, this, view))

        view.findViewById<Button>(R.id.btn_book_villa).setOnClickListener(VillaFacilitiesClickListener(1, this, view))

        // onCreateView can run again on the same fragment instance, for example after returning
        // from the back stack, while its fields survive. Without these clears the tabs and the
        // category list would be duplicated.
        categoryViews.clear()
        categories.clear()
        view.findViewById<LinearLayout>(R.id.ln_facilities_category).removeAllViews()
        categories.add(CategoryData(1, "Overview"))
        categories.add(CategoryData(2, "Pricing"))
        categories.add(CategoryData(3, "Promo"))
        categories.add(CategoryData(4, "FAQs"))
        categories.add(CategoryData(5, "Contact"))

        // These four colours are handed to every tab's click listener so that it can restyle the
        // tabs.
        val primaryColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
        val selectedColor = ContextCompat.getColor(requireContext(), R.color.colorSecondary)

        val unSelectedColor = ContextCompat.getColor(requireContext(), R.color.colorLightGrey2)
        val textColor = ContextCompat.getColor(requireContext(), R.color.colorDarkGrey)

        // categories always holds the five entries added just above at this point, so the divider
        // line is shown.
        if(categories.size > 0){
            view.findViewById<View>(R.id.view_line_facilities).visibility = View.VISIBLE
        }else{
            view.findViewById<View>(R.id.view_line_facilities).visibility = View.GONE
        }

        // Each tab is inflated with its own spacer, but a spacer is added only between tabs. Five
        // tabs therefore get four spacers.
        for (index in categories.indices) {
            val categoryWrapper = layoutInflater.inflate(R.layout.category_layout, null, false)
            val categorySpaceWrapper = layoutInflater.inflate(R.layout.category_space_layout2, null, false)

            categoryWrapper.findViewById<TextView>(R.id.txt_faq_option).text = categories[index].name

            // The category id stored as the tag is the same number showDetailSection takes as its
            // sectionId.
            categoryWrapper.findViewById<RelativeLayout>(R.id.rlt_faq_option).tag = categories[index].id

            // Only the first tab (Overview) starts selected: it gets bold text and keeps its
            // layout colours. Every other tab gets the unselected underline colour, dark text and
            // normal weight.
            if(index != 0){
                categoryWrapper.findViewById<View>(R.id.view_faq_option).setBackgroundColor(unSelectedColor)
                categoryWrapper.findViewById<TextView>(R.id.txt_faq_option).setTextColor(textColor)
                categoryWrapper.findViewById<TextView>(R.id.txt_faq_option).setTypeface((resources.getFont(R.font.helvetica_neue_medium)), Typeface.NORMAL)
            }else{
                categoryWrapper.findViewById<TextView>(R.id.txt_faq_option).setTypeface((resources.getFont(R.font.helvetica_neue_medium)), Typeface.BOLD)
            }

            categoryWrapper.findViewById<RelativeLayout>(R.id.rlt_faq_option).setOnClickListener(
                FaqOptionClickListener(
                    this,
                    categoryWrapper,
                    primaryColor,
                    selectedColor,
                    unSelectedColor,
                    textColor,
                    view))

            view.findViewById<LinearLayout>(R.id.ln_facilities_category).addView(categoryWrapper)

            // The spacer is skipped after the last tab. With five tabs, indices 0 to 3 get one and
            // index 4 does not.
            if(index + 1 != categories.size){
                view.findViewById<LinearLayout>(R.id.ln_facilities_category).addView(categorySpaceWrapper)
            }

            categoryViews.add(categoryWrapper)
        }

        // Opens on Overview to match the bold first tab. description is still empty here, so
        // populateDetails also writes the details text directly.
        showDetailSection(view, 1)

        val apiClient = ApiClient(activity)
        val url = "/villas/get_by_villa_id/" + villaId
        // The callback may fire after the user has left the screen. isAdded stops populateDetails
        // from reaching requireActivity on a detached fragment, where it would throw.
        apiClient.get(SharedPrefManager.getInstance(requireContext()).getToken(), url, true, false) { result, response, _ ->
            if (result == "success" && response != null && isAdded) {
                // Only the JSONObject constructor can throw here, on malformed text. Everything
                // inside populateDetails reads with opt methods, which return defaults instead of
                // throwing.
                try { populateDetails(this, JSONObject(response), view) } catch (e: JSONException) { e.printStackTrace() }
            }
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs the screen view again and hides
        // the host's bottom layout again.
        firebaseAnalytics.logScreenView("villa_booking_detail")
        (activity as VillaActivity).hideBottomLayout()
    }

    /**
     * A flag of 1 shows every amenity id; any other value shows at most the first three, which is
     * one row of the three-column grid. For example, with seven ids, flag 0 passes the first three
     * ids and flag 1 passes all seven. With three or fewer ids, both modes pass the full list.
     */
    fun setupAmenitiesGrid(view: View, flag: Int){
        if(flag == 1){
            view.findViewById<RecyclerView>(R.id.recycler_facilities_amenities_grid).apply {
                layoutManager = GridLayoutManager(context, 3)
                adapter = AmenitiesAdapter(amenityIds, amenities, requireActivity())
            }
        }else{
            if (amenityIds.size > 3) {
                val newAmenities = mutableListOf<Int>()

                for (index in 0 until 3) {
                    newAmenities.add(index, amenityIds[index])
                }

                view.findViewById<RecyclerView>(R.id.recycler_facilities_amenities_grid).apply {
                    layoutManager = GridLayoutManager(context, 3)
                    adapter = AmenitiesAdapter(newAmenities, amenities, requireActivity())
                }
            } else {
                view.findViewById<RecyclerView>(R.id.recycler_facilities_amenities_grid).apply {
                    layoutManager = GridLayoutManager(context, 3)
                    adapter = AmenitiesAdapter(amenityIds, amenities, requireActivity())
                }
            }
        }
    }

    /**
     * Section 1 shows the amenity block and its grid and hides the spacer. Sections 2 to 5 hide
     * both and show the spacer instead. All five write their stored HTML into the same details
     * view, and an id outside 1 to 5 changes nothing.
     */
    fun showDetailSection(view: View, sectionId: Int){
        when(sectionId){
            1 -> {
                view.findViewById<RelativeLayout>(R.id.rlt_facilities_amenities).visibility = View.VISIBLE
                view.findViewById<RecyclerView>(R.id.recycler_facilities_amenities_grid).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.txt_facilities_details).setHtmlText(description)
                view.findViewById<RelativeLayout>(R.id.txt_facilities_details_space).visibility = View.GONE
            }
            2 -> {
                view.findViewById<RelativeLayout>(R.id.rlt_facilities_amenities).visibility = View.GONE
                view.findViewById<RecyclerView>(R.id.recycler_facilities_amenities_grid).visibility = View.GONE
                view.findViewById<TextView>(R.id.txt_facilities_details).setHtmlText(pricing)
                view.findViewById<RelativeLayout>(R.id.txt_facilities_details_space).visibility = View.VISIBLE
            }
            3 -> {
                view.findViewById<RelativeLayout>(R.id.rlt_facilities_amenities).visibility = View.GONE
                view.findViewById<RecyclerView>(R.id.recycler_facilities_amenities_grid).visibility = View.GONE
                view.findViewById<TextView>(R.id.txt_facilities_details).setHtmlText(promo)
                view.findViewById<RelativeLayout>(R.id.txt_facilities_details_space).visibility = View.VISIBLE
            }
            4 -> {
                view.findViewById<RelativeLayout>(R.id.rlt_facilities_amenities).visibility = View.GONE
                view.findViewById<RecyclerView>(R.id.recycler_facilities_amenities_grid).visibility = View.GONE
                view.findViewById<TextView>(R.id.txt_facilities_details).setHtmlText(faqs)
                view.findViewById<RelativeLayout>(R.id.txt_facilities_details_space).visibility = View.VISIBLE
            }
            5 -> {
                view.findViewById<RelativeLayout>(R.id.rlt_facilities_amenities).visibility = View.GONE
                view.findViewById<RecyclerView>(R.id.recycler_facilities_amenities_grid).visibility = View.GONE
                view.findViewById<TextView>(R.id.txt_facilities_details).setHtmlText(contacts)
                view.findViewById<RelativeLayout>(R.id.txt_facilities_details_space).visibility = View.VISIBLE
            }
        }
    }

    companion object {
        @JvmStatic
        fun populateDetails(villaFacilityFragment: VillaFacilitiesFragment, jsonObject: JSONObject, wrapper: View){
            villaFacilityFragment.amenities.clear()
            villaFacilityFragment.imageUrls.clear()
            villaFacilityFragment.amenityIds.clear()

            var promo: String?
            var faqs: String?
            var contacts: String?
            var pricing: String?

            val populateObject = jsonObject.optJSONObject("data")
            // When the response has no "data" object, nothing is updated and the screen keeps its
            // placeholders.
            populateObject?.let {object_json ->
                val amenityObj = object_json.optJSONArray("amenities")
                amenityObj?.let {
                    (0 until it.length()).forEach { index ->
                        val item = it.optJSONObject(index)
                        // optInt yields 0 when an entry has no id.
                        val id = item.optInt("id")
                        val name = item.optString("name")
                        val icon = item.optString("icon")

                        villaFacilityFragment.amenities.add(AmenitiesData(id, name, icon))
                    }
                }

                val itemObj = object_json.optJSONObject("item")
                itemObj?.let { obj ->
                    val name = obj.optString("name")
                    // -1.0 marks a missing or non-numeric price and is shown as "$-". Otherwise
                    // two decimals are used, so 1250.5 shows as "$1250.50".
                    val price = obj.optDouble("price", -1.0)
                    // Stored on the fragment rather than in a local because showDetailSection
                    // shows it again whenever the Overview tab is chosen.
                    villaFacilityFragment.description = obj.optString("description")
                    val location = obj.optString("location")
                    val imageArray = obj.optJSONArray("images")

                    imageArray?.let {
                        (0 until it.length()).forEach { index ->
                            villaFacilityFragment.imageUrls.add(it.optString(index))
                        }
                    }

                    wrapper.findViewById<TextView>(R.id.txt_facilities_title).text = name
                    wrapper.findViewById<TextView>(R.id.txt_facilities_location).text = location
                    wrapper.findViewById<TextView>(R.id.txt_facilities_details).setHtmlText(villaFacilityFragment.description)
                    if(price == -1.0){
                        wrapper.findViewById<TextView>(R.id.txt_facilities_price).text = "$-"
                    }else{
                        wrapper.findViewById<TextView>(R.id.txt_facilities_price).text = "$" + "%.2f".format(price)
                    }
                }

                // Despite the variable name, this object supplies the amenity ids for the grid,
                // not the price.
                val priceObj = object_json.optJSONObject("overview")
                priceObj?.let { villa_overview ->
                    val aminitiesArray = villa_overview.optJSONArray("amenities")
                    aminitiesArray?.let { amenities ->
                        (0 until amenities.length()).forEach { index ->
                            villaFacilityFragment.amenityIds.add(amenities.optInt(index))
                        }
                    }
                }

                // optString returns an empty string for a missing key, never null, so the non-null
                // assertions below always hold.
                populateObject.optString("promo").also {
                    promo = it
                }

                populateObject.optString("faqs").also {
                    faqs = it
                }

                populateObject.optString("contacts").also {
                    contacts = it
                }

                populateObject.optString("pricing").also {
                    pricing = it
                }

                villaFacilityFragment.promo = promo!!
                villaFacilityFragment.faqs = faqs!!
                villaFacilityFragment.contacts = contacts!!
                villaFacilityFragment.pricing = pricing!!

                // The amenities heading appears only when at least one amenity id arrived.
                if(villaFacilityFragment.amenityIds.size > 0){
                    wrapper.findViewById<TextView>(R.id.txt_facilities_amenities_title).visibility = View.VISIBLE
                }else{
                    wrapper.findViewById<TextView>(R.id.txt_facilities_amenities_title).visibility = View.GONE
                }

                // The expand row is needed only when the collapsed grid would hide something. Four
                // or more ids exceed the three that it shows.
                if(villaFacilityFragment.amenityIds.size > 3){
                    wrapper.findViewById<RelativeLayout>(R.id.rlt_facilities_amenities_view).visibility = View.VISIBLE
                }else{
                    wrapper.findViewById<RelativeLayout>(R.id.rlt_facilities_amenities_view).visibility = View.GONE
                }

                // Starts collapsed, so at most three amenities show at first.
                villaFacilityFragment.setupAmenitiesGrid(wrapper, 0)

                // This is the first assignment of the lateinit pager, so no other code can touch
                // it before a successful response.
                villaFacilityFragment.viewPager = wrapper.findViewById(R.id.viewPager_facilities_detail)
                val adapter = FacilitiesSliderAdapter(villaFacilityFragment.requireActivity(), villaFacilityFragment.imageUrls)
                villaFacilityFragment.viewPager.adapter = adapter

                if(villaFacilityFragment.imageUrls.size != 0){
                    wrapper.findViewById<RelativeLayout>(R.id.rlt_page_number).visibility = View.VISIBLE
                    // The counter starts at the first image, so four images show "1/4".
                    wrapper.findViewById<TextView>(R.id.txt_page_number).text = "1/" + villaFacilityFragment.imageUrls.size
                    villaFacilityFragment.viewPager.visibility = View.VISIBLE
                }else{
                    wrapper.findViewById<RelativeLayout>(R.id.rlt_page_number).visibility = View.GONE
                    villaFacilityFragment.viewPager.visibility = View.GONE
                }

                // Registered with the fragment and the root view so that page changes can reach
                // both.
                villaFacilityFragment.viewPager.registerOnPageChangeCallback(FaqPageChangeListener(villaFacilityFragment, wrapper))
            }
        }

        @JvmStatic
        fun newInstance(villaId: String) =
            VillaFacilitiesFragment().apply {
                arguments = Bundle().apply {
                    // The key must match the one onCreate reads, or villaId stays at its default.
                    putString("VILLA_ID_PARAM", villaId)
                }
            }
    }
}
