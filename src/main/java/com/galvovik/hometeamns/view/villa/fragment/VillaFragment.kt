/*
 * Shows a two-column grid of villas for optional check-in and check-out dates, fetched from the
 * villa API and parsed into villa and amenity lists. onCreate sets up analytics and registers a
 * local broadcast receiver. onCreateView inflates the layout, adjusts the host VillaActivity's
 * header and wires the search, date and calendar listeners. It then calls fetchVillas, whose
 * callback hands the JSON to parseVillaResponse to rebuild the lists and toggle the result or
 * empty views. checkInDate and checkOutDate are shared with VillaActivity through its lastTag and
 * bookingInfo properties.
 */
package com.galvovik.hometeamns.view.villa.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.storage.SharedPrefManager
import app.ui.adapters.VillaAdapter2
import app.ui.villa.SearchFacilitiesClickListener
import app.ui.villa.SearchFacilitiesTextWatcher
import app.ui.villa.VillaCalendarListener
import app.network.ApiClient
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.AmenitiesData
import com.galvovik.hometeamns.models.VillaData
import com.galvovik.hometeamns.utility.CustomScrollCalendar
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.villa.VillaActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.VillaClickListener

class VillaFragment : Fragment() {
    /**
     * Cleared and refilled on each successful response; handed by reference to VillaAdapter2.
     */
    private val villaList = mutableListOf<VillaData>()
    private val amenitiesList = mutableListOf<AmenitiesData>()
    /**
     * -1 means no limit has been read yet, so the calendar is configured at most once per fragment
     * instance.
     */
    private var advanceBookingDays = -1

    /**
     * Used in the request query only when both dates are non-null.
     */
    var checkInDate: String? = null
    var checkOutDate: String? = null

    // Pushes the fragment's selected dates back to the activity
    private val bookingReceiver = object : BroadcastReceiver() {
        // Copies the current dates into VillaActivity whenever a "villa_booking_homepage"
        // broadcast arrives.
        override fun onReceive(context: Context?, intent: Intent?) {
            // Without this check, a detached fragment would have a null activity and the cast
            // would throw.
            if (!isAdded) return

            (activity as VillaActivity).lastTag = checkInDate
            (activity as VillaActivity).bookingInfo = checkOutDate
        }
    }

    /**
     * Both lists are cleared first, so a response without a "data" object leaves them empty
     * without updating any views.
     */
    private fun parseVillaResponse(fragment: VillaFragment, json: JSONObject) {
        fragment.villaList.clear()
        fragment.amenitiesList.clear()

        val data = json.optJSONObject("data") ?: return

        // Advance booking limit
        if (fragment.advanceBookingDays == -1) {
            // A response that lacks "advance_booking" keeps the value at -1, so a later response
            // can still set up the calendar.
            fragment.advanceBookingDays = data.optInt("advance_booking", -1)
            if (fragment.advanceBookingDays != -1) {
                (fragment.activity as VillaActivity).findViewById<CustomScrollCalendar>(R.id.custom_villa_scroll_calendar).setupMonthDayLayout(fragment.advanceBookingDays)
            }
        }

        // ----------------- Amenities -----------------
        data.optJSONArray("amenities")?.let { amenitiesArray ->
            for (i in 0 until amenitiesArray.length()) {
                // Each amenity keeps its numeric id, which villa entries refer to in their own
                // "amenities" arrays.
                val obj = amenitiesArray.optJSONObject(i)
                fragment.amenitiesList.add(
                    AmenitiesData(
                        id = obj.optInt("id"),
                        name = obj.optString("name"),
                        icon = obj.optString("icon")
                    )
                )
            }
        }

        // ----------------- Villa items -----------------
        data.optJSONArray("items")?.let { items ->
            for (i in 0 until items.length()) {
                // Villas are grouped by category in the response; this loop flattens every
                // category's "items" into one list.
                val categoryObj = items.optJSONObject(i)
                categoryObj.optJSONArray("items")?.let { villaItems ->
                    for (j in 0 until villaItems.length()) {
                        val villaObj = villaItems.optJSONObject(j)
                        val amenityIds = ArrayList<Int>()
                        villaObj.optJSONArray("amenities")?.let { arr ->
                            for (k in 0 until arr.length()) {
                                // Amenity ids are copied in response order; duplicates are kept.
                                amenityIds.add(arr.optInt(k))
                            }
                        }
                        // Fields go to VillaData by position; a missing price becomes -1.0, and
                        // missing strings become empty.
                        fragment.villaList.add(
                            VillaData(
                                villaObj.optString("id"),
                                villaObj.optString("image"),
                                villaObj.optString("name"),
                                villaObj.optDouble("price", -1.0),
                                villaObj.optString("location"),
                                villaObj.optString("promo"),
                                amenityIds
                            )
                        )
                    }
                }
            }

            // ----------------- Setup RecyclerView -----------------
            if (fragment.villaList.size > 0) {
                // The visibility switch and adapter setup run only when the response carries an
                // "items" array.
                fragment.view?.findViewById<LinearLayout>(R.id.ln_no_result_found)?.visibility = View.GONE
                fragment.view?.findViewById<LinearLayout>(R.id.ln_villa_list)?.visibility = View.VISIBLE

                fragment.view?.findViewById<RecyclerView>(R.id.recycler_view_facilities)?.apply {
                    // Two villas per row; a new adapter is built on every successful parse.
                    layoutManager = GridLayoutManager(context, 2)
                    adapter = VillaAdapter2(
                        fragment.villaList, fragment.requireActivity().supportFragmentManager,
                        fragment.requireActivity(),
                    )
                }
            } else {
                fragment.view?.findViewById<LinearLayout>(R.id.ln_no_result_found)?.visibility = View.VISIBLE
                fragment.view?.findViewById<LinearLayout>(R.id.ln_villa_list)?.visibility = View.GONE
            }
        }
    }

    /**
     * Runs from onCreateView, and may also run from other holders of this fragment after the dates
     * change.
     */
    fun fetchVillas() {
        val apiCall = ApiClient(activity)
        var endPoint = "/villas/get_Villa_by_date"
        if (checkInDate != null && checkOutDate != null) {
            // For example, dates "a" and "b" give
            // "/villas/get_Villa_by_date?checkin=a&checkout=b"; if either date is null, the bare
            // path asks for villas without a date filter.
            endPoint  =   endPoint + "?checkin="+checkInDate+"&checkout="+checkOutDate
        }
        // The access token saved by SharedPrefManager authorises the request.
        val token = SharedPrefManager.getInstance(requireContext()).accessToken
        (activity as VillaActivity).lastTag =  checkInDate
        (activity as VillaActivity).bookingInfo = checkOutDate

        // The callback acts only on the "success" status; any other status produces no alert or
        // view change here.
        apiCall.get(
            token = token,
            path = endPoint,
            isDialogShow = true,
            isRetry = false

        ) { status, response, _ ->
            when (status) {
                "success" -> {
                    response?.let {
                        try {
                            val json = JSONObject(it)
                            // A transport success can still carry is_success false, in which case
                            // the server's response_message is shown.
                            val isSuccess = json.optBoolean("is_success")
                            val msg = json.optString("response_message")
                            if (isSuccess) {
                                // The response arrives asynchronously, so the fragment may no
                                // longer be attached; parsing touches its views and activity.
                                if (isAdded)
                                    parseVillaResponse(this, json)
                            }else{
                                showDismissableAlert(activity, "", msg)
                            }

                        }
                        catch (e: JSONException) {
                            e.printStackTrace()
                            if (isAdded) {
                                // Malformed JSON shows the generic API error, and only while
                                // attached, because getString needs a context.
                                val errorMessageApiCall = getString(R.string.general_api_error_message)
                                showDismissableAlert(activity, "", errorMessageApiCall)
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The header views are found in VillaActivity, not this layout, so this fragment retitles
        // the shared header and hides its timer and share areas.
        val view = inflater.inflate(R.layout.fragment_villa, container, false)
        (activity as VillaActivity).findViewById<TextView>(R.id.txt_facilities_title).text =
            "Villa Booking"
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_time_left).visibility =
            View.GONE
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_share).visibility =
            View.GONE
        (activity as VillaActivity).findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility =
            View.VISIBLE

        view.findViewById<RelativeLayout>(R.id.rlt_search_facilities)
            .setOnClickListener(SearchFacilitiesClickListener(this, view))
        // The same listener class serves both the bookings link and the date picker, told apart by
        // the first argument, 0 or 1.
        view.findViewById<LinearLayout>(R.id.ln_my_villa_booking)
            .setOnClickListener(VillaClickListener(0, this))
        view.findViewById<LinearLayout>(R.id.ln_date_selection)
            .setOnClickListener(VillaClickListener(1, this))

        (activity as VillaActivity).findViewById<CustomScrollCalendar>(R.id.custom_villa_scroll_calendar)
            .setOnCloseEventListener(VillaCalendarListener(this, view))

        // Search text filtering is handled by SearchFacilitiesTextWatcher against the inflated
        // view.
        view.findViewById<EditText>(R.id.ed_search_facilities).addTextChangedListener(SearchFacilitiesTextWatcher(view))
        // The fetch starts before the view is returned, so parseVillaResponse can only find the
        // views once it is attached to the fragment.
        fetchVillas()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching adapters lets the RecyclerViews release their adapters when the view is
        // destroyed while the fragment lives on.
        view?.findViewById<RecyclerView>(R.id.recycler_view_facilities)?.adapter = null
        view?.findViewById<RecyclerView>(R.id.recycler_facilities_category)?.adapter = null

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the receiver is held only for the fragment's
        // lifetime.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(bookingReceiver)
    }

    override fun onResume() {
        super.onResume()
        // firebaseAnalytics is set in onCreate, which always runs before onResume.
        logScreenView(firebaseAnalytics, "villa_booking_homepage")
        (activity as VillaActivity).referrerTag = "villa_home"
        (activity as VillaActivity).showBottomLayout()
    }

    lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = Firebase.analytics
        // Registered once per instance; the action string matches the screen name logged in
        // onResume.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                bookingReceiver,
                IntentFilter("villa_booking_homepage")
            )
    }
}
