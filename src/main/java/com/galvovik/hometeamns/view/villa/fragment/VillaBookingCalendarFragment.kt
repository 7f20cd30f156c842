/*
 * Lists the villas that are free for the dates last picked in VillaActivity, minus one villa.
 * newInstance stores that villa's id in the arguments, and onCreate reads it back. onCreateView
 * rewrites VillaActivity's header, builds the query from lastTag and bookingInfo and starts the
 * request. A successful reply goes to showVillas, which refills villaList and binds the grid; a
 * failed reply shows a dismissable alert. onDestroyView detaches the adapter again.
 */
package com.galvovik.hometeamns.view.villa.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.adapters.VillaAdapter2
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.VillaData
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.villa.VillaActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * "Explore other villas", opened from the booking step when the chosen villa has no free date.
 * It lists the other villas that are free for the range last picked in the booking calendar
 * (VillaActivity.lastTag / bookingInfo, dd/MM/yyyy), using the same endpoint and grid as
 * VillaFragment; the villa being booked is left out. Tapping a villa opens its details.
 */
class VillaBookingCalendarFragment : Fragment() {

    private var villaId: String? = null
    private val villaList = mutableListOf<VillaData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments villaId stays null, and since optString never returns null, no villa
        // is then left out.
        arguments?.let {
            villaId = it.getString(VILLA_ID_PARAM)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_villa_booking_calendar, container, false)

        // The cast ties this fragment to VillaActivity, so any other host throws
        // ClassCastException here. The title and header rows changed below belong to the activity,
        // not to this fragment's view.
        val villaActivity = activity as VillaActivity
        villaActivity.findViewById<TextView>(R.id.txt_facilities_title).text = "Villa Booking"
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_time_left).visibility = View.GONE
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_share).visibility = View.GONE
        villaActivity.findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.VISIBLE

        val checkIn = villaActivity.lastTag
        val checkOut = villaActivity.bookingInfo
        var endPoint = "/villas/get_Villa_by_date"
        // The query needs both dates. If either is null, the bare endpoint is requested and the
        // date label keeps its layout text.
        if (checkIn != null && checkOut != null) {
            view.findViewById<TextView>(R.id.txt_villa_booking_calendar_dates).text = "$checkIn - $checkOut"
            endPoint = "$endPoint?checkin=$checkIn&checkout=$checkOut"
        }

        ApiClient(activity).get(
            SharedPrefManager.getInstance(requireContext()).accessToken, endPoint, true, false
        ) { status, response, _ ->
            if (status == "success" && response != null) {
                try {
                    val json = JSONObject(response)
                    // optBoolean yields false when "is_success" is missing, so such a reply takes
                    // the alert branch, whose text is empty if "response_message" is missing too.
                    // The isAdded check keeps showVillas, which calls requireActivity, from
                    // running after the fragment has left its activity.
                    if (json.optBoolean("is_success")) {
                        if (isAdded) showVillas(json, view)
                    } else {
                        showDismissableAlert(activity, "", json.optString("response_message"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    showDismissableAlert(activity, "", getString(R.string.general_api_error_message))
                }
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter lets the RecyclerView drop VillaAdapter2, which holds villaList and
        // the activity.
        view?.findViewById<RecyclerView>(R.id.recycler_villa_booking_calendar)?.adapter = null
    }

    /**
     * "data.items" holds categories, each with its own "items"; the villas of all categories are
     * listed together, without the villa being booked.
     */
    private fun showVillas(json: JSONObject, view: View) {
        // The list is cleared first, so each reply replaces it instead of adding to it.
        villaList.clear()
        json.optJSONObject("data")?.optJSONArray("items")?.let { categories ->
            for (i in 0 until categories.length()) {
                // Entries that are not objects, or that have no "items" array, are skipped instead
                // of stopping the loop.
                val villaItems = categories.optJSONObject(i)?.optJSONArray("items") ?: continue
                for (j in 0 until villaItems.length()) {
                    val villaObj = villaItems.optJSONObject(j)
                    // Ids are compared as strings, so an id sent as the number 12 still matches
                    // the argument "12".
                    if (villaObj.optString("id") == villaId) continue
                    val amenityIds = ArrayList<Int>()
                    // optInt turns an amenity entry that is not a number into 0, and a missing
                    // array leaves the list empty.
                    villaObj.optJSONArray("amenities")?.let { arr ->
                        for (k in 0 until arr.length()) amenityIds.add(arr.optInt(k))
                    }
                    villaList.add(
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

        // With zero villas the empty panel shows, and the grid is still bound, with no items.
        view.findViewById<LinearLayout>(R.id.ln_villa_booking_calendar_empty).visibility =
            if (villaList.isEmpty()) View.VISIBLE else View.GONE
        view.findViewById<RecyclerView>(R.id.recycler_villa_booking_calendar).apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = VillaAdapter2(villaList, requireActivity().supportFragmentManager, requireActivity())
        }
    }

    companion object {
        private const val VILLA_ID_PARAM = "VILLA_ID_PARAM"

        @JvmStatic
        fun newInstance(villaId: String) =
            VillaBookingCalendarFragment().apply {
                arguments = Bundle().apply {
                    putString(VILLA_ID_PARAM, villaId)
                }
            }
    }
}
