/*
 * Shows a booking's access screen with up to three tabs: villa door, swimming pool and gym. Each
 * tab is filled from its own GET request under /villa_access/, keyed by the activity's villaId.
 * onCreateView reads the access flags on VillaAccessActivity and reveals the allowed tabs. It
 * selects the first one in the order door, pool, gym and requests only that tab's data. The apply
 * methods parse the JSON "data" object into views. Door and pool each start a CountDownTimer plus
 * a main-looper Handler runnable toward an expiry time. Each request method, and each apply method
 * that starts a countdown, cancels both pairs first, so at most one pair is live. A local
 * broadcast receiver, registered only while the view exists, refreshes QR codes, shows
 * verification results or marks the gym as redeemed.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.android.volley.AuthFailureError
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.SliderData
import com.galvovik.hometeamns.utility.CustomSlideSeekBar
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showVerifyDialog
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.adapters.AccessDateAdapter
import app.ui.adapters.SliderAdapter3
import app.util.loadImage
import app.util.loadImageBase64
import app.util.formatTimeLocal
import app.util.formatTimeMdy
import app.util.makeTextLinks
import app.util.parseDateTimeSeconds
import app.util.parseTimeMdy
import app.util.setHtmlText
import app.villa.access2.BookingDetailsExpiryTimer
import app.villa.access2.BookingExpiryCountdownRunnable
import app.villa.access2.SlideSeekBarListener
import app.villa.access2.SwimmingPoolCountdownRunnable
import app.villa.access2.SwimmingPoolExpiryTimer
import app.villa.access2.TabConfigurator
import app.villa.access2.TabSelectClickListener
import java.text.ParseException
import java.time.LocalDateTime
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject
import unnamed.VillaAccessClickListener
import unnamed.VillaAccessClickListener3

/**
 * Owns its timers, handlers and tab mediator. onDestroyView and the logout and no-tab paths stop
 * both countdown pairs, so their callbacks end with the screen.
 */
class VillaAccessFragment : Fragment() {
    /**
     * Gym image pager, assigned in onCreateView, so applyGymInfo depends on onCreateView having
     * run first.
     */
    lateinit var viewPagerGym: ViewPager2
    lateinit var tabLayout: TabLayout
    /**
     * Remaining gym redemptions read from "gym_balance", defaulting to 0 when the key is missing.
     * It picks between the slide-to-redeem state and the fully-redeemed state, and it caps the
     * plus card in updateGymQuantityButtons.
     */
    @JvmField
    var gymBalance = 0

    /**
     * Door countdown: a CountDownTimer built with the milliseconds left until villaDoorExpiry.
     * Both it and the handler pair below are replaced on each door response that carries an
     * expiry.
     */
    var villaDoorTimer: CountDownTimer? = null
    /**
     * Main-looper handler that posts villaDoorRunnable. cancelHandlers removes the runnable's
     * pending posts only when both fields are set.
     */
    @JvmField
    var villaDoorHandler: Handler? = null
    var villaDoorRunnable: Runnable? = null

    /**
     * Pool countdown, built like the door timer but from poolExpiry. cancelTimers stops it
     * together with the door timer.
     */
    var poolTimer: CountDownTimer? = null
    @JvmField
    var poolHandler: Handler? = null
    var poolRunnable: Runnable? = null
    /**
     * Kept so the previous mediator can be detached before applyGymInfo attaches a new one to the
     * same pager and tab layout.
     */
    private var gymTabMediator: TabLayoutMediator? = null

    /**
     * Images for the gym pager. The list is cleared and refilled with the single "gym_img" entry
     * on each gym response.
     */
    val sliderItems: MutableList<SliderData> = ArrayList()
    /**
     * Titles of the gym category options, rebuilt per response. The order is Details, then Terms &
     * Conditions, and each title is present only when its text is not the JSON-null string.
     */
    var categoryTitles = mutableListOf<String>()
    /**
     * Option views inflated for categoryTitles, stored in the same order as the titles.
     */
    @JvmField
    var categoryViews = mutableListOf<View>()
    /**
     * Raw "gym_desc" text. optString reports a JSON null as the text "null", which is what the
     * checks in applyGymInfo exclude.
     */
    @JvmField
    var gymDescription = ""
    /**
     * Raw "gym_tnc" text, tested against "null" in the same way as gymDescription.
     */
    @JvmField
    var gymTerms = ""

    /**
     * Key of the shown tab: "access_room", "swimming_pool" or "gym". Because it starts as
     * "access_room", a first showTabContent call for that tab changes nothing, and the layout's
     * own visibility stays. The receiver also reads it to pick which QR code to refresh.
     */
    @JvmField
    var currentTab = "access_room"
    /**
     * Number of passes to redeem. requestGymInfo resets it to 1 and copies it to the activity. The
     * minus and plus cards and the slide label read it.
     */
    @JvmField
    var gymQuantity = 1

    /**
     * Raw "expiry_date" from the door response. The text "null" or an empty string means no
     * countdown, and the expiry row is hidden.
     */
    @JvmField
    var villaDoorExpiry = ""
    /**
     * Raw "expiry_date" from the pool response, with the same "null"/empty rule as
     * villaDoorExpiry.
     */
    @JvmField
    var poolExpiry = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val param1 = it.getString(ARG_PARAM1)
            val param2 = it.getString(ARG_PARAM2)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_villa_access, container, false)
        // Registered for "villa_access" each time the view is created and unregistered in
        // onDestroyView, so exactly one registration exists per view.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            villaAccessReceiver, IntentFilter("villa_access")
        )
        // Hard cast: outside VillaAccessActivity this throws ClassCastException, and every later
        // activity cast in the class makes the same assumption.
        val villaAccessActivity = activity as VillaAccessActivity

        // Sets the host activity's toolbar title and makes the toolbar and its divider visible
        // while this fragment is shown.
        villaAccessActivity.findViewById<TextView>(R.id.txt_villa_access_title).text =
             getString(R.string.villa_access)
        villaAccessActivity.findViewById<View>(R.id.view_villa_access).visibility = View.VISIBLE
        villaAccessActivity.findViewById<RelativeLayout>(R.id.rlt_villa_access_toolbar).visibility =
            View.VISIBLE

        view.findViewById<TextView>(R.id.txt_view_map).apply {
            // ORs the underline bit into the existing paint flags, so flags already set on the
            // text, such as antialiasing, are kept.
            paintFlags = view.findViewById<TextView>(R.id.txt_view_map).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        // The three tab rows and the gym minus and plus cards use VillaAccessClickListener3 with
        // distinct indexes plus this root view. The map, refresh and button controls use
        // VillaAccessClickListener with their own indexes.
        view.findViewById<LinearLayout>(R.id.ln_access_room).setOnClickListener(VillaAccessClickListener3(2, this, view))

        view.findViewById<LinearLayout>(R.id.ln_swimming_pool).setOnClickListener(VillaAccessClickListener3(3, this, view))

        view.findViewById<LinearLayout>(R.id.ln_gym).setOnClickListener(VillaAccessClickListener3(4, this, view))

        view.findViewById<RelativeLayout>(R.id.rlt_view_map).setOnClickListener(VillaAccessClickListener(2, this))
        view.findViewById<RelativeLayout>(R.id.rlt_booking_details_qr_refresh).setOnClickListener(VillaAccessClickListener(3, this))
        view.findViewById<RelativeLayout>(R.id.rlt_swimming_pool_qr_refresh).setOnClickListener(VillaAccessClickListener(4, this))

        view.findViewById<Button>(R.id.btn_booking_details_share_access).setOnClickListener(VillaAccessClickListener(5, this))
        view.findViewById<Button>(R.id.btn_booking_details_close).setOnClickListener(VillaAccessClickListener(6, this))

        view.findViewById<Button>(R.id.btn_swimming_pool_share_access).setOnClickListener(VillaAccessClickListener(7, this))
        view.findViewById<Button>(R.id.btn_swimming_pool_close).setOnClickListener(VillaAccessClickListener(0, this))

        view.findViewById<Button>(R.id.btn_booking_details_done).setOnClickListener(VillaAccessClickListener(1, this))

        view.findViewById<CardView>(R.id.card_gym_minus).setOnClickListener(VillaAccessClickListener3(0, this, view))

        view.findViewById<CardView>(R.id.card_gym_plus).setOnClickListener(VillaAccessClickListener3(1, this, view))

        // Kept in fields because applyGymInfo reaches them later, after the gym response arrives.
        viewPagerGym = view.findViewById(R.id.viewPager_gym)
        tabLayout = view.findViewById(R.id.tab_layout_gym)

        // A shared guest pass gets its own setup: the map link and helpline are shown, and share,
        // close and done are hidden. This branch returns early, so the general setup below never
        // runs for it.
        if (villaAccessActivity.module == "guest") {
            if (villaAccessActivity.shared) {
                view.findViewById<RelativeLayout>(R.id.rlt_view_map).visibility = View.VISIBLE
                view.findViewById<Button>(R.id.btn_booking_details_share_access).visibility = View.GONE
                view.findViewById<Button>(R.id.btn_booking_details_close).visibility = View.GONE
                view.findViewById<TextView>(R.id.txt_access_room_helpline).visibility = View.VISIBLE
                view.findViewById<Button>(R.id.btn_booking_details_done).visibility = View.GONE
                view.findViewById<TextView>(R.id.txt_access_room_helpline).text =
                    "Got issue? Call our hotline Bukit Batok Hotline - 6000 1111 / Bedok Reservoir Hotline - 6000 2222"
                // Each Triple pairs a number inside the helpline text with an orange color, a bold
                // font and a DialClickListener. Index 0 dials the first number and index 1 dials
                // the second.
                view.findViewById<TextView>(R.id.txt_access_room_helpline).makeTextLinks(requireContext(), Triple(false, Triple("6000 1111", "#FF7F3D", R.font.helvetica_neue_bold), DialClickListener(0, this)), Triple(false, Triple("6000 2222", "#FF7F3D", R.font.helvetica_neue_bold), DialClickListener(1, this)))

                // openTab records whether a tab is already selected. Only the first allowed tab
                // gets colors, content and a request; later ones are only revealed. Example: with
                // doorAccess false and poolAccess and gymAccess true, the pool tab is selected and
                // requestPoolQrCode runs, while the gym row is shown but requestGymInfo is not
                // called here.
                var openTab = false

                if (villaAccessActivity.doorAccess) {
                    openTab = true

                    view.findViewById<LinearLayout>(R.id.ln_villa_access_tab).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ln_access_room).visibility = View.VISIBLE

                    updateTabColors("access_room", view)
                    showTabContent("access_room", view)
                    // Booking texts are copied from the activity before the door QR request, so
                    // they appear without waiting for the response.
                    bindBookingDetails(view)
                    requestVillaDoorQrCode()
                }

                if (villaAccessActivity.poolAccess) {
                    view.findViewById<LinearLayout>(R.id.ln_villa_access_tab).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ln_swimming_pool).visibility = View.VISIBLE

                    if (!openTab) {
                        openTab = true

                        updateTabColors("swimming_pool", view)
                        showTabContent("swimming_pool", view)
                        requestPoolQrCode()
                    }
                }

                if (villaAccessActivity.gymAccess) {
                    view.findViewById<LinearLayout>(R.id.ln_villa_access_tab).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ln_gym).visibility = View.VISIBLE

                    if (!openTab) {
                        updateTabColors("gym", view)
                        showTabContent("gym", view)
                        requestGymInfo()
                    }

                    // Set after the gym check so the no-tab test below counts gym as an available
                    // tab.
                    openTab = true
                }

                // With none of the three flags set, stops the countdowns and opens
                // GuestHomeActivity. The new-task and clear-task flags drop this screen from the
                // back stack.
                if (!openTab) {
                    cancelTimers()
                    cancelHandlers()

                    val intent = Intent(requireContext(), GuestHomeActivity::class.java)
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )

                    requireActivity().startActivity(intent)
                }
                return view
            }
        }

        // General setup for non-guest modules and unshared guests: map, share and close are shown,
        // while the helpline and done button are hidden.
        view.findViewById<RelativeLayout>(R.id.rlt_view_map).visibility = View.VISIBLE
        view.findViewById<Button>(R.id.btn_booking_details_share_access).visibility = View.VISIBLE
        view.findViewById<Button>(R.id.btn_booking_details_close).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.txt_access_room_helpline).visibility = View.GONE
        view.findViewById<Button>(R.id.btn_booking_details_done).visibility = View.GONE

        // Same door, pool, gym priority as the shared guest branch. Only the first allowed tab
        // loads its data here.
        var openTab = false

        if (villaAccessActivity.doorAccess) {
            openTab = true

            view.findViewById<LinearLayout>(R.id.ln_villa_access_tab).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.ln_access_room).visibility = View.VISIBLE

            updateTabColors("access_room", view)
            showTabContent("access_room", view)
            bindBookingDetails(view)
            requestVillaDoorQrCode()
        }

        if (villaAccessActivity.poolAccess) {
            view.findViewById<LinearLayout>(R.id.ln_villa_access_tab).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.ln_swimming_pool).visibility = View.VISIBLE

            // When the door tab also exists, the pool tab hides its own share and close buttons.
            // It shows them only when it is the leading tab.
            if (villaAccessActivity.doorAccess) {
                view.findViewById<Button>(R.id.btn_swimming_pool_share_access).visibility = View.GONE
                view.findViewById<Button>(R.id.btn_swimming_pool_close).visibility = View.GONE
            } else {
                view.findViewById<Button>(R.id.btn_swimming_pool_share_access).visibility = View.VISIBLE
                view.findViewById<Button>(R.id.btn_swimming_pool_close).visibility = View.VISIBLE
            }

            if (!openTab) {
                openTab = true
                updateTabColors("swimming_pool", view)
                showTabContent("swimming_pool", view)
                requestPoolQrCode()
            }
        }

        if (villaAccessActivity.gymAccess) {
            view.findViewById<LinearLayout>(R.id.ln_villa_access_tab).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.ln_gym).visibility = View.VISIBLE

            if (!openTab) {
                updateTabColors("gym", view)
                showTabContent("gym", view)
                requestGymInfo()
            }

            openTab = true
        }

        // No tab is allowed: stops the countdowns and leaves through a back press instead of
        // opening the guest home screen.
        if (!openTab) {
            cancelTimers()
            cancelHandlers()
            requireActivity().onBackPressed()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters first so no further broadcast reaches this fragment once its view is gone,
        // then stops both countdown pairs.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(villaAccessReceiver)
        cancelTimers()
        cancelHandlers()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Removes pending posts of each runnable from its handler. A pair is skipped unless both
     * fields were set, which happens only after an expiry was applied. The fields are not cleared,
     * so later calls remove the same runnable again with no effect.
     */
    fun cancelHandlers() {
        if ((villaDoorHandler != null) && (villaDoorRunnable != null)) {
            villaDoorHandler!!.removeCallbacks(villaDoorRunnable!!)
        }
        if ((poolHandler != null) && (poolRunnable != null)) {
            poolHandler!!.removeCallbacks(poolRunnable!!)
        }
    }

    /**
     * Cancels both timers whatever tab is shown. Callers rely on this to stop the door and pool
     * countdowns together.
     */
    fun cancelTimers() {
        villaDoorTimer?.cancel()
        poolTimer?.cancel()
    }

    /**
     * Resolves the color resource, then replaces its alpha with ratio × 255, truncated. Example:
     * ratio 0.3 gives 76.5, stored as 76. A ratio outside 0..1 gives an alpha outside 0..255,
     * which ColorUtils.setAlphaComponent rejects with IllegalArgumentException.
     */
    fun colorWithAlpha(color: Int, ratio: Double): Int {
        // Calculate the alpha component
        val alpha = (ratio * 255).toInt()

        // Return the color resource with the alpha component set to the calculated value
        return ColorUtils.setAlphaComponent(ContextCompat.getColor(requireContext(), color), alpha)
    }

    fun requestPoolQrCode() {
        // Stops both countdowns before the request, so the old countdown does not keep running
        // while the new code loads. applyPoolInfo starts a fresh one.
        cancelTimers()
        cancelHandlers()

        val service = ApiClient(activity)

        val url = "/villa_access/get_pool_access_qr_code/${(activity as VillaAccessActivity).villaId}"

        // The default token is the stored login token. The guest module swaps in the activity's
        // guestAccessToken.
        var token = SharedPrefManager.getInstance(requireContext()).accessToken

        val guest = (activity as VillaAccessActivity).module == "guest"

        if (guest) {
            token = (activity as VillaAccessActivity).guestAccessToken
        }

        // On "success" with a body, the JSON is parsed. An is_success of true goes to
        // applyPoolInfo; false shows the server's response_message. Malformed JSON shows the
        // generic error text. A null body does nothing.
        service.get(token, url, true, false, true) { apiResult, apiResponse, errorData ->
            when (apiResult) {
                "success" -> {
                    if (apiResponse != null) {
                        try {
                            val rootObject = JSONObject(apiResponse)
                            val isSuccess = rootObject.optBoolean("is_success")
                            val responseMessage = rootObject.optString("response_message")

                            when (isSuccess) {
                                true -> {
                                    applyPoolInfo(rootObject)
                                }

                                false -> {
                                    showDismissableAlert(activity, "", responseMessage)
                                }
                            }
                        } catch (exception: JSONException) {
                            exception.printStackTrace()
                            showDismissableAlert(activity, "", getString(R.string.general_api_error_message))
                        }
                    }
                }

                "error" -> {
                    // Handled only for the guest module with an AuthFailureError. It clears the
                    // saved login, resets the in-progress flag, stops the countdowns and restarts
                    // guest home as a new task. Other errors get no handling in this callback.
                    if (((activity as? VillaAccessActivity)?.module == "guest") && (errorData is AuthFailureError)) {
                        GlobalApp.saveLoginState("", "", "")
                        GlobalApp.requestInProgress = false
                        cancelTimers()
                        cancelHandlers()

                        val intent = Intent(requireContext(), GuestHomeActivity::class.java)
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                        requireActivity().startActivity(intent)
                    }
                }
            }
        }
    }

    private fun applyPoolInfo(rootObject: JSONObject) {
        // A response without a "data" object leaves every pool view as it was.
        val dataObject = rootObject.optJSONObject("data")

        if (dataObject != null) {
            view?.findViewById<ImageView>(R.id.img_swimming_pool_qr)?.apply {
                // The QR arrives as base64 text, which loadImageBase64 decodes into the image
                // view.
                loadImageBase64(dataObject.optString("qr_string"))
            }

            // Empty-string defaults make a missing key count as absent in the card visibility
            // check below.
            val associateTitleText = dataObject.optString("pool_scan_balance_title", "")
            val associateDescriptionText = dataObject.optString("pool_scan_balance_description", "")
            val poolDescriptionJSONArray = dataObject.optJSONArray("pool_description")

            view?.findViewById<TextView>(R.id.txt_swimming_pool_name)?.text =
                dataObject.optString("pool_title")

            view?.findViewById<ImageView>(R.id.img_swimming_pool)
                ?.loadImage(dataObject.optString("pool_image_url" ), requireActivity())

            view?.findViewById<TextView>(R.id.txt_swimming_pool_access_title)?.text =
                associateTitleText
            view?.findViewById<TextView>(R.id.txt_swimming_pool_access_desc)?.text =
                associateDescriptionText

            val poolDescriptionStringList: MutableList<String> = mutableListOf()

            // Entries are turned into strings in array order. A missing array leaves the list
            // empty, and the recycler is then hidden.
            if (poolDescriptionJSONArray != null) {
                for (i in 0 until poolDescriptionJSONArray.length()) {
                    poolDescriptionStringList.add(poolDescriptionJSONArray.optString(i))
                }
            }
            if (poolDescriptionStringList.isNotEmpty()) {
                view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_swimming_pool_date)?.visibility =
                    View.VISIBLE

                // The adapter is cleared before a new layout manager and adapter are set, so the
                // list is rebuilt from the current strings.
                view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_swimming_pool_date)?.adapter =
                    null
                view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_swimming_pool_date)
                    ?.apply {
                        layoutManager = LinearLayoutManager(context)
                        adapter = AccessDateAdapter(poolDescriptionStringList)
                    }
            } else {
                view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_swimming_pool_date)?.visibility =
                    View.GONE
            }
            // The access card is hidden only when both the balance title and the description are
            // empty.
            view?.findViewById<CardView>(R.id.card_pool_access)?.visibility =
                if ((associateTitleText == "") && (associateDescriptionText == "")) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            view?.findViewById<TextView>(R.id.txt_swimming_pool_helpline)?.text =
                "Got issue? Call our hotline Bukit Batok Hotline - 6000 1111 / Bedok Reservoir Hotline - 6000 2222"

            view?.findViewById<TextView>(R.id.txt_swimming_pool_helpline)?.makeTextLinks(requireContext(), Triple(false, Triple("6000 1111", "#FF7F3D", R.font.helvetica_neue_bold), DialClickListener(0, this)), Triple(false, Triple("6000 2222", "#FF7F3D", R.font.helvetica_neue_bold), DialClickListener(1, this)))

            poolExpiry = dataObject.optString("expiry_date")

            // A countdown starts only when there is a real expiry and a live view; the text "null"
            // is how optString reports a JSON null.
            if ((poolExpiry != "null") && (poolExpiry != "") && (view != null)) {
                view?.findViewById<RelativeLayout>(R.id.rlt_expiry_time_swimming)?.visibility =
                    View.VISIBLE

                // Also stops the door pair, since these two helpers cover both countdowns.
                cancelTimers()
                cancelHandlers()

                poolHandler = Handler(Looper.getMainLooper())
                poolRunnable = SwimmingPoolCountdownRunnable(this@VillaAccessFragment)

                // The runnable first runs one second after posting, on the main thread; its later
                // behavior lives in SwimmingPoolCountdownRunnable.
                poolHandler!!.postDelayed(poolRunnable!!, 1000)

                val currentDateTime = LocalDateTime.now()
                // The current local time is formatted and re-parsed with the same parseTimeMdy
                // helper as the expiry, so both Dates come from the same format.
                val currentTime = parseTimeMdy(formatTimeLocal(currentDateTime))

                // Holds the remaining milliseconds. It stays 0 if the expiry text fails to parse.
                val timeDifference = Ref.LongRef()
                timeDifference.element = 0L

                try {
                    // The expiry goes through parseDateTimeSeconds, formatTimeMdy and parseTimeMdy
                    // to get a Date, and the difference is in milliseconds. Example: an expiry of
                    // 18:30:00 with a current time of 18:00:00 gives 1,800,000.
                    timeDifference.element = parseTimeMdy(formatTimeMdy(parseDateTimeSeconds(poolExpiry))).time - currentTime.time
                } catch (poolDateFormatParseException: ParseException) {
                    poolDateFormatParseException.printStackTrace()
                }

                // The timer receives the LongRef holder itself as well as its starting value, with
                // a 1000 ms tick. A zero or negative value makes CountDownTimer.start call
                // onFinish at once, with no ticks.
                poolTimer = SwimmingPoolExpiryTimer(
                    this@VillaAccessFragment,
                    timeDifference,
                    timeDifference.element,
                    1000
                )
                poolTimer!!.cancel()
                poolTimer!!.start()
            } else {
                view?.findViewById<RelativeLayout>(R.id.rlt_expiry_time_swimming)?.visibility =
                    View.GONE
            }
        }
    }

    fun requestVillaDoorQrCode() {
        cancelTimers()
        // Stops both countdowns before requesting, for the same reason as requestPoolQrCode.
        cancelHandlers()

        val service = ApiClient(activity)

        val url = "/villa_access/get_villa_access_qr_code/${(activity as VillaAccessActivity).villaId}"

        var token = SharedPrefManager.getInstance(requireContext()).accessToken

        val guest = (activity as VillaAccessActivity).module == "guest"

        if (guest) {
            token = (activity as VillaAccessActivity).guestAccessToken
        }

        // Same dispatch as the pool request, but a successful response goes to applyVillaDoorInfo.
        service.get(token, url, true, false, true) { apiResult, apiResponse, errorData->
            when (apiResult) {
                "success" -> {
                    if (apiResponse != null) {
                        try {
                            val rootObject = JSONObject(apiResponse)
                            val isSuccess = rootObject.optBoolean("is_success")
                            val responseMessage = rootObject.optString("response_message")

                            when (isSuccess) {
                                true -> {
                                    applyVillaDoorInfo(rootObject)
                                }

                                false -> {
                                    showDismissableAlert(activity, "", responseMessage)
                                }
                            }
                        } catch (exception: JSONException) {
                            exception.printStackTrace()
                            showDismissableAlert(activity, "", getString(R.string.general_api_error_message))
                        }
                    }
                }

                "error" -> {
                    // Same guest logout on an authentication failure as the pool request.
                    if (((activity as? VillaAccessActivity)?.module == "guest") && (errorData is AuthFailureError)) {
                        GlobalApp.saveLoginState("", "", "")
                        GlobalApp.requestInProgress = false
                        cancelTimers()
                        cancelHandlers()

                        val intent =
                            Intent(requireContext(), GuestHomeActivity::class.java)
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )

                        requireActivity().startActivity(intent)
                    }
                }
            }
        }
    }

    private fun applyVillaDoorInfo(rootObject: JSONObject) {
        // Without "data", the QR, the expiry and the activity's map field are all left unchanged.
        val dataObject = rootObject.optJSONObject("data")
        if (dataObject != null) {
            view?.findViewById<ImageView>(R.id.img_booking_detail_qr)?.apply {
                loadImageBase64(dataObject.optString("qr_string"))
            }
            // Read before the map value so the countdown check below can use it. The "villa_map"
            // string is then stored on the activity.
            villaDoorExpiry = dataObject.optString("expiry_date")

            (activity as VillaAccessActivity).pdf = dataObject.optString("villa_map")


            // Same rule as the pool: no countdown, and a hidden expiry row, when the text is
            // "null", empty, or the view is gone.
            if ((villaDoorExpiry != "null") && (villaDoorExpiry != "") && (view != null)) {
                view?.findViewById<RelativeLayout>(R.id.rlt_expiry_time)?.visibility =
                    View.VISIBLE

                // Also stops the pool pair, so only the door countdown runs after this.
                cancelTimers()
                cancelHandlers()

                villaDoorHandler = Handler(Looper.getMainLooper())
                villaDoorRunnable = BookingExpiryCountdownRunnable(this@VillaAccessFragment)

                villaDoorHandler!!.postDelayed(villaDoorRunnable!!, 1000)

                val currentDateTime = LocalDateTime.now()
                val currentTime = parseTimeMdy(formatTimeLocal(currentDateTime))

                val timeDifference = Ref.LongRef()
                timeDifference.element = 0L

                try {
                    // Same conversion chain as the pool, yielding the milliseconds from now until
                    // the door expiry; a parse failure leaves 0.
                    timeDifference.element = parseTimeMdy(formatTimeMdy(parseDateTimeSeconds(villaDoorExpiry))).time - currentTime.time
                } catch (villaDoorDateFormatParseException: ParseException) {
                    villaDoorDateFormatParseException.printStackTrace()
                }

                // Door timer with the same arguments as the pool timer. A non-positive value
                // finishes immediately.
                villaDoorTimer = BookingDetailsExpiryTimer(
                    this@VillaAccessFragment,
                    timeDifference,
                    timeDifference.element,
                    1000
                )
                villaDoorTimer!!.cancel()
                villaDoorTimer!!.start()
            } else {
                view?.findViewById<RelativeLayout>(R.id.rlt_expiry_time)?.visibility =
                    View.GONE
            }
        }
    }

    fun requestGymInfo() {
        cancelTimers()
        cancelHandlers()

        // Reset before each load, both here and on the activity, so every gym load starts at one
        // pass.
        gymQuantity = 1
        (activity as VillaAccessActivity).gymQuantity = 1

        view?.findViewById<TextView>(R.id.txt_gym_num)?.text =
            gymQuantity.toString()

        // Uses the balance from the previous response, which is 0 on the first load. applyGymInfo
        // redraws the cards once the new balance is read.
        updateGymQuantityButtons()

        val villaAccessActivity = activity as VillaAccessActivity

        val service = ApiClient(activity)

        val url = "/villa_access/get_gym_info_by_booking_id/${(activity as VillaAccessActivity).villaId}"

        var token = SharedPrefManager.getInstance(requireContext()).accessToken

        val guest = (activity as VillaAccessActivity).module == "guest"

        if (guest) {
            token = (activity as VillaAccessActivity).guestAccessToken
        }

        // Same dispatch as the other requests; a success goes to applyGymInfo.
        service.get(token, url, true, false, true) { apiResult, apiResponse, errorData ->
            when (apiResult) {
                "success" -> {
                    if (apiResponse != null) {
                        try {
                            val rootObject = JSONObject(apiResponse)
                            val isSuccess = rootObject.optBoolean("is_success")
                            val responseMessage = rootObject.optString("response_message")

                            when (isSuccess) {
                                true -> {
                                    applyGymInfo(rootObject)
                                }

                                false -> {
                                    showDismissableAlert(activity, "", responseMessage)
                                }
                            }
                        } catch (exception: JSONException) {
                            exception.printStackTrace()
                            showDismissableAlert(activity, "", getString(R.string.general_api_error_message))
                        }
                    }
                }

                "error" -> {
                    // Same guest logout on an authentication failure as the other requests.
                    if (((activity as? VillaAccessActivity)?.module == "guest") && (errorData is AuthFailureError)) {
                        GlobalApp.saveLoginState("", "", "")
                        GlobalApp.requestInProgress = false
                        cancelTimers()
                        cancelHandlers()

                        val intent =
                            Intent(requireContext(), GuestHomeActivity::class.java)
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )

                        requireActivity().startActivity(intent)
                    }
                }
            }
        }
    }

    private fun applyGymInfo(rootObject: JSONObject) {
        // Cleared before "data" is checked. When "data" is missing, nothing else in the method
        // runs.
        sliderItems.clear()
        val dataObject = rootObject.optJSONObject("data")
        if (dataObject != null) {
            gymDescription = dataObject.optString("gym_desc")
            gymTerms = dataObject.optString("gym_tnc")
            val imageURL = dataObject.optString("gym_img")
            // Balance defaults to 0, and the minus and plus cards are redrawn immediately with it.
            gymBalance = dataObject.optInt("gym_balance", 0)
            updateGymQuantityButtons()

            // Exactly one slide is added per response, so sliderItems always has size 1 below. The
            // slider is shown and the tab dots are hidden.
            sliderItems.add(SliderData(imageURL, ""))

            // On the JSON-null string, the content text view keeps whatever it showed before.
            if (gymDescription != "null") {
                view?.findViewById<TextView>(R.id.txt_gym_content)
                    ?.setHtmlText(gymDescription)
            }

            // Old options are removed before the rebuild, so repeated responses do not duplicate
            // tabs.
            categoryViews.clear()
            categoryTitles.clear()
            view?.findViewById<LinearLayout>(R.id.ln_tab_category)?.removeAllViews()

            if (gymDescription != "null") {
                categoryTitles.add("Details")
            }

            if (gymTerms != "null") {
                categoryTitles.add("Terms & Conditions")
            }

            // The first option keeps its layout colors. Later options get the grey underline and
            // dark text. All three colors are handed to TabSelectClickListener.
            val txtGrey = Color.parseColor("#282828")
            val green = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
            val grey = Color.parseColor("#E6E6E6")

            if (categoryTitles.size > 0) {
                view?.findViewById<View>(R.id.view_line)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<View>(R.id.view_line)?.visibility = View.GONE
            }


            // Each option is tagged with its index, with spacers only between options. Example
            // with both titles: Details (bold, tag 0), spacer, Terms & Conditions (normal, grey,
            // tag 1). A single title gets no spacer.
            for (i in categoryTitles.indices) {
                // Inflated without a parent, so the root's layout_ attributes are not applied.
                // addView then supplies default LinearLayout params.
                val categoryOption = layoutInflater.inflate(
                    R.layout.category_layout_2, null, false
                )

                val categoryOptionSpace = layoutInflater.inflate(
                    R.layout.category_space_layout_2, null, false
                )

                categoryOption.findViewById<TextView>(R.id.txt_option).text =
                    categoryTitles[i]

                categoryOption.findViewById<RelativeLayout>(R.id.rlt_option)
                    .tag = i

                if (i == 0) {
                    categoryOption.findViewById<TextView>(R.id.txt_option)
                        .setTypeface(
                            resources.getFont(R.font.helvetica_neue_medium),
                            Typeface.BOLD
                        )
                } else {
                    categoryOption.findViewById<View>(R.id.view_option)
                        .setBackgroundColor(grey)
                    categoryOption.findViewById<TextView>(R.id.txt_option)
                        .setTextColor(txtGrey)
                    categoryOption.findViewById<TextView>(R.id.txt_option)
                        .setTypeface(
                            resources.getFont(R.font.helvetica_neue_medium),
                            Typeface.NORMAL
                        )
                }

                categoryOption.findViewById<RelativeLayout>(R.id.rlt_option).setOnClickListener(
                    TabSelectClickListener(
                        this@VillaAccessFragment,
                        categoryOption,
                        green,
                        grey,
                        txtGrey
                    )
                )

                view?.findViewById<LinearLayout>(R.id.ln_tab_category)
                    ?.addView(categoryOption)

                // A spacer goes between options, not after the last one
                if (i + 1 != categoryTitles.size) {
                    view?.findViewById<LinearLayout>(R.id.ln_tab_category)
                        ?.addView(categoryOptionSpace)
                }

                categoryViews.add(categoryOption)
            }

            // A new adapter is made per response over the same sliderItems list.
            val sliderAdapter = SliderAdapter3(
                requireActivity(),
                sliderItems,
            )

            viewPagerGym.adapter = sliderAdapter

            view?.findViewById<ViewPager2>(R.id.viewPager_gym)?.let {
                // The old mediator is detached so only the newest one links the pager and the tab
                // layout.
                gymTabMediator?.detach()
                gymTabMediator = TabLayoutMediator(
                    tabLayout, it, TabConfigurator.instance
                )
                gymTabMediator!!.attach()
            }

            if (sliderItems.size > 0) {
                view?.findViewById<RelativeLayout>(R.id.rlt_slider_gym)
                    ?.apply {
                        visibility = View.VISIBLE
                    }

                if (sliderItems.size > 1) {
                    view?.findViewById<TabLayout>(R.id.tab_layout_gym)?.visibility =
                        View.VISIBLE
                } else {
                    view?.findViewById<TabLayout>(R.id.tab_layout_gym)?.visibility =
                        View.GONE
                }
            } else {
                view?.findViewById<RelativeLayout>(R.id.rlt_slider_gym)
                    ?.apply {
                        visibility = View.GONE
                    }
            }

            // With a balance, the seek bar is reset to 0 with the slide-right thumb, and the label
            // shows the quantity in 30% black. SlideSeekBarListener is attached and the quantity
            // row is shown. Without a balance, the fully-redeemed button replaces the slider, the
            // same state the receiver's fallback branch sets.
            if (gymBalance > 0) {
                view?.findViewById<TextView>(R.id.txt_seekBar)
                    ?.setTextColor(colorWithAlpha(R.color.black, 0.3))
                // The label shows 1 here, since requestGymInfo reset the quantity before this
                // response.
                view?.findViewById<TextView>(R.id.txt_seekBar)
                    ?.setText("Slide to Redeem ($gymQuantity)")

                view?.findViewById<CustomSlideSeekBar>(R.id.seekBar_gym_slide)
                    ?.progress = 0
                view?.findViewById<CustomSlideSeekBar>(R.id.seekBar_gym_slide)
                    ?.thumb =
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_slide_right)
                view?.findViewById<TextView>(R.id.txt_seekBar)?.visibility =
                    View.VISIBLE
                view?.findViewById<TextView>(R.id.txt_seekBar2)?.visibility =
                    View.GONE

                view?.findViewById<CustomSlideSeekBar>(R.id.seekBar_gym_slide)
                    ?.setOnSeekBarChangeListener(SlideSeekBarListener(this@VillaAccessFragment))

                view?.findViewById<MaterialCardView>(R.id.card_seekBar)?.visibility =
                    View.VISIBLE
                view?.findViewById<Button>(R.id.btn_fully_redeemed)?.visibility =
                    View.GONE
                view?.findViewById<RelativeLayout>(R.id.rlt_gym_quantity)?.visibility =
                    View.VISIBLE

                view?.findViewById<TextView>(R.id.txt_gym_detail_info)
                    ?.text = "Swipe only when you are at the outlet"
            } else {
                view?.findViewById<MaterialCardView>(R.id.card_seekBar)?.visibility =
                    View.GONE
                view?.findViewById<Button>(R.id.btn_fully_redeemed)?.visibility =
                    View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.rlt_gym_quantity)?.visibility =
                    View.GONE

                view?.findViewById<TextView>(R.id.txt_gym_detail_info)
                    ?.text = "Redeem only when you are at the outlet"
            }
        }
    }

    fun updateGymQuantityButtons() {
        // The minus card dims at quantity 1, and the plus card dims only when the quantity equals
        // the balance. Example with a balance of 3: quantity 1 dims minus only, and quantity 3
        // dims plus only. With a balance of 0 the plus card stays at full alpha, but applyGymInfo
        // hides the quantity row in that case.
        if (gymQuantity == 1) {
            view?.findViewById<CardView>(R.id.card_gym_minus)?.alpha = 0.15F
        } else {
            view?.findViewById<CardView>(R.id.card_gym_minus)?.alpha = 1F
        }

        if (gymQuantity == gymBalance) {
            view?.findViewById<CardView>(R.id.card_gym_plus)?.alpha = 0.15F
        } else {
            view?.findViewById<CardView>(R.id.card_gym_plus)?.alpha = 1F
        }
    }

    /**
     * Copies the booking's month, day, guest name and check-in/check-out values from the activity
     * into the door tab.
     */
    fun bindBookingDetails(view: View) {
        view.findViewById<TextView>(R.id.txt_booking_details_month).setText((activity as VillaAccessActivity).month)
        view.findViewById<TextView>(R.id.txt_booking_details_day).setText((activity as VillaAccessActivity).day)
        view.findViewById<TextView>(R.id.txt_booking_details_name).setText((activity as VillaAccessActivity).guestName)

        view.findViewById<TextView>(R.id.txt_booking_details_checkIn).setText((activity as VillaAccessActivity).checkIn)
        view.findViewById<TextView>(R.id.txt_booking_details_checkOut).setText((activity as VillaAccessActivity).checkOut)
    }

    /**
     * Highlights the chosen tab with orange bold text and its underline view, and greys the
     * others. The door and pool cases fall through to reset the gym tab after the when; the gym
     * case returns early after styling all three. An unknown key returns without changes.
     */
    fun updateTabColors(tab: String, view: View) {
        when (tab) {
            "access_room" -> {
                view.findViewById<TextView>(R.id.txt_access_room).setTextColor(Color.parseColor("#FF7F3D"))
                view.findViewById<TextView>(R.id.txt_access_room).setTypeface(resources.getFont(R.font.helvetica_neue_bold), Typeface.NORMAL)
                view.findViewById<View>(R.id.view_access_room).visibility = View.VISIBLE

                view.findViewById<TextView>(R.id.txt_swimming_pool).setTextColor(Color.parseColor("#282828"))
                view.findViewById<TextView>(R.id.txt_swimming_pool).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
                view.findViewById<View>(R.id.view_swimming_pool).visibility = View.INVISIBLE
            }
            "swimming_pool" -> {
                view.findViewById<TextView>(R.id.txt_access_room).setTextColor(Color.parseColor("#282828"))
                view.findViewById<TextView>(R.id.txt_access_room).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
                view.findViewById<View>(R.id.view_access_room).visibility = View.INVISIBLE

                view.findViewById<TextView>(R.id.txt_swimming_pool).setTextColor(Color.parseColor("#FF7F3D"))
                view.findViewById<TextView>(R.id.txt_swimming_pool).setTypeface(resources.getFont(R.font.helvetica_neue_bold), Typeface.NORMAL)
                view.findViewById<View>(R.id.view_swimming_pool).visibility = View.VISIBLE
            }
            "gym" -> {
                view.findViewById<TextView>(R.id.txt_access_room).setTextColor(Color.parseColor("#282828"))
                view.findViewById<TextView>(R.id.txt_access_room).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
                view.findViewById<View>(R.id.view_access_room).visibility = View.INVISIBLE

                view.findViewById<TextView>(R.id.txt_swimming_pool).setTextColor(Color.parseColor("#282828"))
                view.findViewById<TextView>(R.id.txt_swimming_pool).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
                view.findViewById<View>(R.id.view_swimming_pool).visibility = View.INVISIBLE

                view.findViewById<TextView>(R.id.txt_gym).setTextColor(Color.parseColor("#FF7F3D"))
                view.findViewById<TextView>(R.id.txt_gym).setTypeface(resources.getFont(R.font.helvetica_neue_bold), Typeface.NORMAL)
                view.findViewById<View>(R.id.view_gym).visibility = View.VISIBLE
                return
            }
            else -> return
        }

        view.findViewById<TextView>(R.id.txt_gym).setTextColor(Color.parseColor("#282828"))
        view.findViewById<TextView>(R.id.txt_gym).setTypeface(resources.getFont(R.font.helvetica_neue_medium), Typeface.NORMAL)
        view.findViewById<View>(R.id.view_gym).visibility = View.INVISIBLE
    }

    /**
     * Acts only when the tab differs from currentTab, which it records before branching. Door and
     * pool hide the gym content and bottom bar after the when; gym shows both and returns. An
     * unknown key still updates currentTab but changes no views.
     */
    fun showTabContent(tab: String, view: View) {
        if (currentTab != tab) {
            currentTab = tab

            when (tab) {
                "access_room" -> {
                    view.findViewById<LinearLayout>(R.id.ln_access_room_content).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ln_swimming_pool_content).visibility =  View.GONE
                }
                "swimming_pool" -> {
                    view.findViewById<LinearLayout>(R.id.ln_access_room_content).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ln_swimming_pool_content).visibility =  View.VISIBLE
                }
                "gym" -> {
                    view.findViewById<LinearLayout>(R.id.ln_access_room_content).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ln_swimming_pool_content).visibility =  View.GONE
                    view.findViewById<LinearLayout>(R.id.ln_gym_content).visibility =  View.VISIBLE
                    view.findViewById<RelativeLayout>(R.id.rlt_gym_bottom_bar).visibility =  View.VISIBLE
                    return
                }
                else -> return
            }

            view.findViewById<LinearLayout>(R.id.ln_gym_content).visibility =  View.GONE
            view.findViewById<RelativeLayout>(R.id.rlt_gym_bottom_bar).visibility =  View.GONE
        }
    }

    /**
     * Branches on the "action" extra: "timer", "verification", or anything else, including a null
     * intent.
     */
    private val villaAccessReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(context: Context, intent: Intent?) {
            // "timer" refreshes the QR code of the current tab. Any tab other than access_room,
            // gym included, requests the pool QR.
            if (intent?.getStringExtra("action") == "timer") {
                if (currentTab == "access_room") {
                    requestVillaDoorQrCode()
                } else {
                    requestPoolQrCode()
                }
            } else if (intent?.getStringExtra("action") == "verification") {
                // Handled only while attached, since the activity cast and requireActivity need a
                // host. Broadcasts for other booking ids are ignored.
                if (isAdded) {
                    val bookingId = intent?.getStringExtra("booking_id")

                    if (bookingId == (activity as VillaAccessActivity).villaId) {
                        // Status "1" shows a success dialog whose callback re-requests the pool QR
                        // when the pool tab is shown. Any other or missing status shows the
                        // failure dialog with an empty callback.
                        if (intent?.getStringExtra("status") == "1") {
                            showVerifyDialog(requireActivity(), "Verification Success!", null, true) {
                                if (currentTab == "swimming_pool") {
                                    requestPoolQrCode()
                                }
                            }
                        } else {
                            showVerifyDialog(requireActivity(), "Verification Failed", "Unauthorized check-in details, please try again.", false) {

                            }
                        }
                    }
                }
            } else {
                // Shows the gym as fully redeemed straight away, then reloads gym info. That
                // reload resets the quantity and redraws from the server's new balance.
                view?.findViewById<MaterialCardView>(R.id.card_seekBar)?.visibility = View.GONE
                view?.findViewById<Button>(R.id.btn_fully_redeemed)?.visibility = View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.rlt_gym_quantity)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.txt_gym_detail_info)?.text = "Redeem only when you are at the outlet"

                requestGymInfo()
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, and the user places the call, so no
     * CALL_PHONE permission is needed. An index other than 0 or 1 does nothing.
     */
    class DialClickListener(private val index: Int, private val fragment: VillaAccessFragment):
        View.OnClickListener {
        override fun onClick(view: View) {
            when (index) {
                0 -> {
                    //Call the hotline 1 number
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    callIntent.data = Uri.parse("tel:60001111")
                    fragment.startActivity(callIntent)
                }

                1 -> {
                    //Call the hotline 2 number
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    callIntent.data = Uri.parse("tel:60002222")
                    fragment.startActivity(callIntent)
                }
            }
        }
    }

    companion object {
        /**
         * Argument keys read in onCreate.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
