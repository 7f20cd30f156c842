/*
 * Shows the share-access guests of one booking inside VillaAccessActivity. Each resume fetches the
 * list, turns every returned record into an entry with four labelled fields, pads the list to
 * three slots, and binds it to a RecyclerView through ShareAccessAdapter. Removing an entry in the
 * adapter posts all remaining filled entries back to the server and then fetches again. Both
 * requests use the guest token in the "guest" module. A guest auth failure clears the login state
 * and restarts at GuestHomeActivity.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.ShareAccessAdapter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.changeFontAndColor
import com.android.volley.AuthFailureError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ShareAccess
import com.galvovik.hometeamns.models.ShareAccessGuest
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.villa.access.InvitationSentActivity
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ShareAccessClickListener

class ShareAccessFragment : Fragment() {
    /**
     * Replaced by the raw "data" array on each successful fetch and handed to the adapter; it
     * keeps its previous value when a response has no "data".
     */
    var guestsJson = JSONArray()
    /**
     * One list instance is shared by handleResponse, the adapter, the removal listener and
     * saveShareAccessList. It is cleared and refilled on every fetch rather than replaced.
     */
    val shareAccesses = mutableListOf<ShareAccess>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val param1 = it.getString("param1")
            val param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootview = inflater.inflate(R.layout.fragment_share_access, container, false)
        // The fragment must be hosted by VillaAccessActivity; this hard cast, like the others in
        // this class, throws otherwise.
        val txtTitle = (activity as VillaAccessActivity).findViewById<TextView>(R.id.txt_villa_access_title)
        txtTitle.text = getString(R.string.share_access)
        val view = (activity as VillaAccessActivity).findViewById<View>(R.id.view_villa_access)
        view.visibility = View.GONE
        val rltToolbar = (activity as VillaAccessActivity).findViewById<RelativeLayout>(R.id.rlt_villa_access_toolbar)
        rltToolbar.visibility = View.VISIBLE

        val helveticaNeueMedium: Typeface = resources.getFont(R.font.helvetica_neue_medium)
        val helveticaNeueBold: Typeface = resources.getFont(R.font.helvetica_neue_bold)
        // The label's current text is passed together with the "(Max. 3)" suffix, two fonts, a
        // colour and a size; the limit of three matches the padding in handleResponse.
        rootview.findViewById<TextView>(R.id.txt_add_guest_share_access).changeFontAndColor(rootview.findViewById<TextView>(R.id.txt_add_guest_share_access).text.toString(), "(Max. 3)", helveticaNeueBold, helveticaNeueMedium, "#CDCDCD", 14)
        // Send and cancel share one listener class, told apart only by the integer code 0 or 1,
        // and each gets this fragment.
        rootview.findViewById<Button>(R.id.btn_send_email).setOnClickListener(ShareAccessClickListener(0, this))
        rootview.findViewById<Button>(R.id.btn_share_access_cancel).setOnClickListener(ShareAccessClickListener(1, this))

        return rootview
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()

        // The list is fetched again on every resume while the fragment is added, so coming back to
        // this screen reloads the entries.
        if(isAdded) {
            getShareAccessList()
        }
    }

    /**
     * The URL ends with the host's villaId. The signed-in token is used unless the module is
     * "guest", in which case the guest token replaces it.
     */
    fun getShareAccessList(){
        val api = ApiClient(activity)
        val url = "/villa_access/get_villa_access_by_booking_id/" + (activity as VillaAccessActivity).villaId
        var accessToken = SharedPrefManager.getInstance(requireContext()).accessToken
        val isGuest = (activity as VillaAccessActivity).module == "guest"
        if(isGuest){
            accessToken = (activity as VillaAccessActivity).guestAccessToken
        }

        // Only the "success" and "error" outcomes are handled; a success with a null response does
        // nothing.
        api.get(accessToken, url, true, false, true) { success, response, error ->
            when (success) {
                "success" -> {
                    if (response != null) {
                        try {
                            val responseBody = JSONObject(response)
                            // optBoolean gives false when "is_success" is missing, so such a reply
                            // shows response_message, which is empty if that key is missing too.
                            val isSuccess = responseBody.optBoolean("is_success")
                            val message = responseBody.optString("response_message")
                            if (isSuccess) {
                                handleResponse(responseBody)
                            } else {
                                showDismissableAlert(activity, "", message)
                            }
                        }catch (e: JSONException){
                            e.printStackTrace()
                            showDismissableAlert(activity, "", getString(R.string.general_api_error_message))
                        }
                    }
                }

                "error" -> {
                    // Only a guest hitting AuthFailureError is handled: the login state is
                    // blanked, the in-progress flag is reset and GuestHomeActivity starts as a
                    // fresh task. Other errors are ignored.
                    if ((activity as? VillaAccessActivity)?.module == "guest") {
                        if (error is AuthFailureError) {
                            GlobalApp.saveLoginState("", "", "")
                            GlobalApp.requestInProgress = false
                            val intent = Intent(requireContext(), GuestHomeActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            requireActivity().startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * The list is cleared and the adapter detached first, because the adapter holds this same list
     * and must not be bound while it changes.
     */
    fun handleResponse(jsonObject: JSONObject){
        shareAccesses.clear()
        view?.findViewById<RecyclerView>(R.id.recycler_share_access)?.adapter = null

        val data = jsonObject.optJSONArray("data")
        data?.run{
            this@ShareAccessFragment.guestsJson = this
            for(i in 0 until length()) {
                val accessObj = optJSONObject(i)
                // Missing keys fall back to 0 for the id and to empty strings for the text fields.
                val id = accessObj.optInt("id")
                val name = accessObj.optString("name")
                val email = accessObj.optString("email")
                val contact = accessObj.optString("mobile")
                val dob = accessObj.optString("Dob")

                val guests = mutableListOf<ShareAccessGuest>()
                // The order Name, Email, Mobile, Date of Birth is relied on by
                // saveShareAccessList, which reads positions 0 to 3.
                guests.add(ShareAccessGuest("Full Name:", name))
                guests.add(ShareAccessGuest("Email:", email))
                guests.add(ShareAccessGuest("Mobile No.:", contact))
                guests.add(ShareAccessGuest("Date of Birth:", dob))
                shareAccesses.add(ShareAccess(id, "Guest ${i + 1}", guests))
            }
        }

        view?.findViewById<Button>(R.id.btn_send_email)?.run {
            // This is checked before padding, so send is enabled only when the server returned at
            // least one guest; after padding the size is always at least three.
            isEnabled = shareAccesses.size > 0
        }

        // Empty slots are added up to three. For example, one returned guest gives diff 2, which
        // adds "Guest 2" and "Guest 3" with empty field lists. Four or more returned guests add
        // nothing.
        if(shareAccesses.size < 3){
            val diff = 3 - shareAccesses.size
            for(index in 0 until diff){
                shareAccesses.add(ShareAccess(defaultIndex, "Guest ${shareAccesses.size + 1}", mutableListOf()))
            }
        }

        // If the fragment is no longer attached to VillaAccessActivity when the reply arrives,
        // binding stops here.
        val host = activity as? VillaAccessActivity ?: return
        val adapter = ShareAccessAdapter(shareAccesses, host, this.guestsJson, host.villaId, host.guestAccessToken, host.module)
        // The index is found with ==, and the loop keeps the last match. That index is then left
        // out of a full save: removing "Guest 2" of three filled entries posts Guest 1 and Guest
        // 3.
        adapter.selectionListener = fun(access: ShareAccess){
            var index = -1
            for ((p, shareAccess) in shareAccesses.withIndex()) {
                if(shareAccess == access){
                    index = p
                }
            }

            if(index != -1){
                saveShareAccessList("remove", index)
            }
        }

        // A new LinearLayoutManager and adapter are set on every fetch.
        view?.findViewById<RecyclerView>(R.id.recycler_share_access)?.run {
            layoutManager = LinearLayoutManager(this.context)
            this.adapter = adapter
        }
    }

    /**
     * The whole list is posted except excludedIndex; passing -1 keeps every entry. A type of
     * "remove" refetches afterwards, and any other type opens the invitation-sent screen.
     */
    fun saveShareAccessList(type: String, excludedIndex: Int){
        val api = ApiClient(activity)
        var accessToken = SharedPrefManager.getInstance(requireContext()).accessToken
        val isGuest = (activity as VillaAccessActivity).module == "guest"
        if(isGuest){
            accessToken = (activity as VillaAccessActivity).guestAccessToken
        }

        val params = HashMap<String, Any>()
        val guests = JSONArray()

        for(index in this.shareAccesses.indices){
            // Padding slots have empty field lists and are skipped. Filled entries must have at
            // least four fields, read by position.
            if(index != excludedIndex && this.shareAccesses[index].guestList.size > 0) {
                val guestJson = JSONObject()
                guestJson.put("Name", this.shareAccesses[index].guestList[0].content)
                guestJson.put("Email", this.shareAccesses[index].guestList[1].content)
                guestJson.put("Mobile", this.shareAccesses[index].guestList[2].content)
                guestJson.put("Dob", this.shareAccesses[index].guestList[3].content)
                guests.put(guestJson)
            }
        }

        params["guests"] = guests
        // The same villaId that is used in the fetch URL is sent here as an Int booking_id.
        params["booking_id"] = (activity as VillaAccessActivity).villaId.toInt()
        api.post(accessToken, "/villa_access/save_villa_access2", true, params, false, true) { success, response, error ->
            when (success) {
                "success" -> {
                    if (response != null) {
                        try {
                            val responseBody = JSONObject(response)
                            val isSuccess = responseBody.optBoolean("is_success")
                            val message = responseBody.optString("response_message")
                            if (isSuccess) {
                                when(type){
                                    "remove" -> {
                                        // Refetching rebuilds the list and the adapter from the
                                        // server's new state.
                                        this.getShareAccessList()
                                    }
                                    else -> {
                                        // The isGuest extra is added only in the guest module, and
                                        // the flags start the screen as a new task.
                                        val invitationSentActivityIntent = Intent(this.requireContext(), InvitationSentActivity::class.java)
                                        if ((activity as VillaAccessActivity).module == "guest") {
                                            invitationSentActivityIntent.putExtra(
                                                "isGuest",
                                                true
                                            )
                                        }
                                        invitationSentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        this.requireActivity().startActivity(invitationSentActivityIntent)
                                    }
                                }
                            } else {
                                showDismissableAlert(activity, "", message)
                            }
                        }catch (e: JSONException){
                            e.printStackTrace()
                            showDismissableAlert(activity, "", getString(R.string.general_api_error_message))
                        }
                    }
                }

                "error" -> {
                    // This is the same guest auth-failure handling as in getShareAccessList.
                    if ((activity as? VillaAccessActivity)?.module == "guest") {
                        if (error is AuthFailureError) {
                            GlobalApp.saveLoginState("", "", "")
                            GlobalApp.requestInProgress = false
                            val intent = Intent(requireContext(), GuestHomeActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            requireActivity().startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * This is the id given to every padding slot created in handleResponse.
         */
        const val defaultIndex = 0
    }

}
