/*
 * Loads villa search results and shows them in a list. onCreateView sets the activity's title and
 * header views, then starts an API GET whose reply goes to SearchResultsResponseListener.
 * onSearchResponse takes this fragment and its root view, parses the JSON into the villa and
 * amenity lists, and binds a VillaAdapter. The two lists are fields of the fragment that are
 * cleared and refilled on each response, and the adapter is given those same list objects.
 */
package app.ui.villa

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.adapters.VillaAdapter
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.AmenitiesData
import com.galvovik.hometeamns.models.VillaData
import com.galvovik.hometeamns.view.villa.VillaActivity
import com.galvovik.hometeamns.view.villa.fragment.SearchResultsResponseListener
import org.json.JSONArray
import org.json.JSONObject

class VillaSearchResultFragment : Fragment() {
    /**
     * Search term from SEARCH_PARAM1; a null value is interpolated into the request path as the
     * text null.
     */
    private var searchParam: String? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Backing lists for VillaAdapter, mutated in place so an adapter built on them sees the same
     * objects.
     */
    private val villas = mutableListOf<VillaData>()
    private val amenities = mutableListOf<AmenitiesData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            searchParam = it.getString("SEARCH_PARAM1")
        }
        //Firebase Analytics
        firebaseAnalytics = Firebase.analytics
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The request is sent on every view creation, so returning from the back stack searches
        // again; the root view goes to the listener so the reply can reach its RecyclerView and
        // count label.
        val view = inflater.inflate(R.layout.fragment_villa_search, container, false)

        (activity as VillaActivity).findViewById<TextView>(R.id.txt_facilities_title).apply { text = "Villa Booking" }

        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).apply { visibility = View.GONE }
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_share).apply { visibility = View.GONE }
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_back_parent).apply { visibility = View.VISIBLE }

        //Get search result
        ApiClient(activity).get(
            SharedPrefManager.getInstance(requireContext()).accessToken,
            "/villas/get_by_search/$searchParam/10/1",
            true,
            false,
            completionHandler = SearchResultsResponseListener(this, view)
        )

        return view
    }

    companion object {
        fun onSearchResponse(
            fragment: VillaSearchResultFragment,
            response: JSONObject,
            view: View
        ) {
            // Clearing first keeps a second response from appending to the first.
            fragment.villas.clear()
            fragment.amenities.clear()
            val amenityArray: JSONArray?

            val dataObj = response.optJSONObject("data")

            // With no data object nothing below runs, so the count label is not updated.
            if (dataObj != null) {
                amenityArray = dataObj.optJSONArray("amenities")

                if (amenityArray != null) {
                    val n = amenityArray.length()

                    var i = 0
                    while (i < n) {
                        val amenityObject = amenityArray.optJSONObject(i)

                        // Missing fields fall back to optInt's 0 and optString's empty string.
                        val id = amenityObject.optInt("id")
                        val name = amenityObject.optString("name")
                        val icon = amenityObject.optString("icon")

                        fragment.amenities.add(AmenitiesData(id, name, icon))
                        i++
                    }
                }

                val villaArray = dataObj.optJSONArray("items")

                if (villaArray != null) {
                    val n = villaArray.length()

                    var i = 0
                    while (i < n) {
                        val villaObject = villaArray.optJSONObject(i)

                        // The villa id is read as a string, while amenity ids are read as ints.
                        val id = villaObject.optString("id")
                        val name = villaObject.optString("name")
                        val image = villaObject.optString("image")
                        val location = villaObject.optString("location")
                        // A missing or non-numeric price becomes -1.0; a numeric string such as
                        // "12.5" parses to 12.5.
                        val price = villaObject.optDouble("price", -1.0)
                        val promo = villaObject.optString("promo")

                        val amenitiesArray = villaObject.optJSONArray("amenities")

                        val amenitiesList = mutableListOf<Int>()

                        // Each entry is an amenity id kept as an int, and a non-numeric entry
                        // becomes 0; for [2, 5] the list is [2, 5].
                        if (amenitiesArray != null) {
                            val m = amenitiesArray.length()

                            var j = 0
                            while (j < m) {
                                amenitiesList.add(amenitiesArray.optInt(j))
                                j++
                            }
                        }

                        fragment.villas.add(
                            VillaData(
                                id,
                                image,
                                name,
                                price,
                                location,
                                promo,
                                amenitiesList
                            )
                        )
                        i++
                    }

                    // A new adapter is built on each response, but only when items exists; without
                    // it the RecyclerView keeps whatever adapter it had.
                    val adapter = VillaAdapter(
                        fragment.villas,
                        fragment.amenities,
                        fragment.requireActivity().supportFragmentManager,
                        fragment.requireActivity(),
                        3
                    )


                    view.findViewById<RecyclerView>(R.id.recycler_facilities_search).apply {
                        layoutManager = LinearLayoutManager(context)
                        this.adapter = adapter
                    }
                }

                // Runs whenever data exists, even without items, so 3 villas show "3 " followed by
                // the result_found string, and no items shows 0.
                view.findViewById<TextView>(R.id.txt_total_search_results).text =
                    StringBuilder()
                        .append(fragment.villas.size).append(" ")
                        .append(fragment.requireActivity().getString(R.string.result_found))
                        .toString()
            }
        }
    }

    /**
     * Detaching the adapter drops the RecyclerView's reference to it and, through it, to the
     * fragment's lists and activity.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<RecyclerView>(R.id.recycler_facilities_search)?.apply {
            adapter = null
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Each resume logs the search screen, sets villa_search as the referrer tag on VillaActivity
     * and calls its showBottomLayout.
     */
    override fun onResume() {
        super.onResume()
        firebaseAnalytics.logScreenView("villa_booking_search")
        (activity as VillaActivity).referrerTag = "villa_search"

        (activity as VillaActivity).showBottomLayout()
    }
}
