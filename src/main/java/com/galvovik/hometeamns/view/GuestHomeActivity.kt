/*
 * Drives the guest home screen. On each resume it loads banners into an auto-advancing slider,
 * then settles location permission and loads home content with or without the device's
 * coordinates. requestDeviceLocation takes the last known fix or subscribes to live updates, and
 * its result goes to fetchHomeData. fetchHomeData posts the guest home request, renders the reply
 * through populateHomeData, and only then requests the sidebar items. The flags locationRequested,
 * permissionChecked and skipNextResume are shared by onResume, the sidebar Home item and the
 * location callbacks; they decide whether to prompt, check permission directly, or skip one
 * resume. The companion functions take the activity explicitly and write its private lists and
 * views.
 */
package com.galvovik.hometeamns.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.CategoryImageData
import com.galvovik.hometeamns.models.ClubhouseData
import com.galvovik.hometeamns.models.HomeEventsCourses
import com.galvovik.hometeamns.models.HomeFacilitiesVilla
import com.galvovik.hometeamns.models.HomeVillaData
import com.galvovik.hometeamns.models.SidebarItem
import com.galvovik.hometeamns.models.SliderData
import com.galvovik.hometeamns.utility.CustomTextField
import com.galvovik.hometeamns.utility.dpToPx
import com.galvovik.hometeamns.utility.showConfirmDialog
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.updatePageDots
import com.galvovik.hometeamns.view.login.LoginActivity
import app.ui.MainActivity
import app.ui.HelpLinkClickListener
import app.ui.GuestMenuClickListener
import app.ui.GuestPageChangeCallback
import app.biometric.PermissionHelper
import app.ui.adapters.SliderAdapter
import app.ui.adapters.HomeVillaAdapter
import app.ui.adapters.SidebarAdapter
import app.ui.adapters.ClubhouseAdapter2
import app.ui.adapters.HomeEventsAdapter
import app.ui.adapters.FacilitiesAdapter3
import app.util.changeFontAndColor
import app.util.loadImageBase64
import app.util.logPushNotificationTap
import app.util.logScreenView
import app.network.ApiClient
import app.storage.SharedPrefManager
import unnamed.GuestHomeClickListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GuestHomeActivity : MainActivity() {
    /**
     * Rebuilt from menu_items on each home response; its indices match the category row views and
     * the index given to each GuestMenuClickListener.
     */
    var categoryItems = mutableListOf<CategoryImageData>()
    private var sliderItems = mutableListOf<SliderData>()
    private lateinit var viewPagerGuest: ViewPager2
    /**
     * Kept so setupBannerSlider can unregister the previous callback before registering a new one.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * One dot view per home banner, in banner order.
     */
    var dotViews: MutableList<View> = mutableListOf()
    private var categoryViews: MutableList<View> = mutableListOf()

    private var facilityItems: MutableList<HomeFacilitiesVilla> = mutableListOf()
    private var villaItems: MutableList<HomeVillaData> = mutableListOf()
    private var clubhouseItems: MutableList<ClubhouseData> = mutableListOf()
    private var courseItems: MutableList<HomeEventsCourses> = mutableListOf()
    private var eventItems: MutableList<HomeEventsCourses> = mutableListOf()

    /**
     * handler runs the repeating slide step, while sliderHandler below holds only the delayed
     * first start of that step.
     */
    val handler = Handler(Looper.getMainLooper())
    private val sliderHandler = Handler(Looper.getMainLooper())
    /**
     * -1 means no auto-advance has happened yet, so the first step lands on page 0.
     */
    var currentSlide = -1

    private var sidebarItems: MutableList<SidebarItem> = mutableListOf()
    /**
     * Both stay 0.0 until a fix arrives, and fetchHomeData sends them only when called with true.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    /**
     * Set while a location lookup is under way, so repeated resumes or Home taps do not start
     * another one. fetchHomeData and the settings-dialog button clear it.
     */
    private var locationRequested = false

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var locationCallback: LocationCallback? = null
    /**
     * Copied into the module extra by the OTP request callbacks; it stays empty unless something
     * sets it.
     */
    var moduleName: String = ""
    private var locationManager: LocationManager? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * After the first permission result, later resumes check the granted state directly instead of
     * prompting again.
     */
    private var permissionChecked = false
    /**
     * Set on a permanent denial, so the following onResume skips banners and location once and
     * then clears the flag.
     */
    private var skipNextResume = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_home)

        // Clear the light status bar flag
        val window = window
        // Only the light-status-bar bit is cleared and every other system UI bit is kept, so the
        // status bar icons are drawn light.
        var flags = window.decorView.systemUiVisibility // get current flags
        flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() // clear the flag
        window.decorView.systemUiVisibility = flags
        // let the window extend beyond the screen limits
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // analytics
        firebaseAnalytics = Firebase.analytics
        // The four click targets share one listener class; each gets a distinct integer from 0 to
        // 3 along with this activity.
        findViewById<RelativeLayout>(R.id.rlt_menu_guest).setOnClickListener(GuestHomeClickListener(0, this))
        findViewById<RelativeLayout>(R.id.rlt_facilities_villa_view_guest).setOnClickListener(GuestHomeClickListener(1, this))
        findViewById<Button>(R.id.btn_guest_login_confirm).setOnClickListener(GuestHomeClickListener(2, this))
        findViewById<Button>(R.id.btn_guest_login_cancel).setOnClickListener(GuestHomeClickListener(3, this))

        // A change in either field reruns updateLoginButtonState, which needs both fields valid
        // before it enables login.
        findViewById<CustomTextField>(R.id.ed_guest_login_email).setListener {
            updateLoginButtonState(this)
        }

        findViewById<CustomTextField>(R.id.ed_guest_login_mobile).setListener {
            updateLoginButtonState(this)
        }

        // The toggle serves only as a drawer listener here. It logs guest_sidemenu on open and
        // guest_homepage on close, the same names onResume picks from the drawer state.
        val toggle: ActionBarDrawerToggle =
            object : ActionBarDrawerToggle(
                this,
                findViewById<DrawerLayout>(R.id.drawer_layout_guest),
                R.string.nav_open,
                R.string.nav_close,
            ) {
                override fun onDrawerOpened(drawerView: View) {
                    super.onDrawerOpened(drawerView)
                    firebaseAnalytics.logScreenView("guest_sidemenu")
                }

                override fun onDrawerClosed(drawerView: View) {
                    super.onDrawerClosed(drawerView)
                    firebaseAnalytics.logScreenView("guest_homepage")
                }
            }

        findViewById<DrawerLayout>(R.id.drawer_layout_guest).addDrawerListener(toggle)

        val fontBold = resources.getFont(R.font.helvetica_neue_bold)
        val txt_login_here = findViewById<TextView>(R.id.txt_home_team_ns_member_login)
        txt_login_here.changeFontAndColor(
            getString(R.string.homeTeamNS_member_login), "Login Here", fontBold, fontBold, "#275799", null
        )
    }

    /**
     * Gets one location fix and loads home data with it. If neither the GPS nor the network
     * provider is on, it asks the user to open location settings. Otherwise it uses the last known
     * location when there is one, or else subscribes to high-accuracy updates whose first result
     * triggers the location-based load. The missing-permission lint is suppressed; every caller in
     * this class reaches here only after a granted result or a check of both fine and coarse
     * permission.
     */
    @SuppressLint("MissingPermission")
    fun requestDeviceLocation() {
        locationRequested = true

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The last-location task is started before the provider check, but its result is read only
        // in the provider-enabled branch.
        val locationTask = fusedLocationClient.lastLocation

        // A fresh callback is built on each call. Its first result saves the coordinates, stops
        // further updates and reloads with location.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(p0: LocationResult) {
                latitude = p0.lastLocation!!.latitude
                longitude = p0.lastLocation!!.longitude

                // Removing updates here makes the callback fire fetchHomeData(true) once per
                // request instead of at every update interval.
                if (this@GuestHomeActivity::fusedLocationClient.isInitialized && locationCallback != null) {
                    try {
                        fusedLocationClient.removeLocationUpdates(locationCallback!!)
                    }catch (e: SecurityException){
                        e.printStackTrace()
                    }
                }

                fetchHomeData(true)
            }
        }

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // The dialog appears only when both GPS and network are off; either one on is enough to go
        // ahead.
        if (!gpsEnabled && !locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            val btnPostiveText = getString(R.string.positive_button_3)
            val btnNegativeText = getString(R.string.negative_button)
            // LocationDialogListener type 0 is the positive button and opens settings; type 1 is
            // the negative button and loads without location.
            showConfirmDialog(
                this,
                "Location Permission",
                "Open Location Permission",
                btnPostiveText,
                btnNegativeText,
                LocationDialogListener(0, this),
                LocationDialogListener(1, this)
            )
        } else {
            // Completion listeners added this way run on the main thread. A successful task with a
            // non-null location loads at once; a failed task or a null result (no cached fix)
            // falls through to live updates.
            locationTask.addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) {
                    latitude = task.result.latitude
                    longitude = task.result.longitude

                    if (this::fusedLocationClient.isInitialized && locationCallback != null) {
                        try {
                            fusedLocationClient.removeLocationUpdates(locationCallback!!)
                        }catch (e: SecurityException){
                            e.printStackTrace()
                        }
                    }

                    fetchHomeData(true)
                } else {
                    val locationRequest = LocationRequest.create()
                    locationRequest.interval = 10000 // 10 seconds
                    locationRequest.fastestInterval = 5000 // 5 seconds
                    locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

                    // A null looper delivers results on the calling thread, which here is the main
                    // thread that runs this listener.
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback!!, null)
                    // Home data loads without location meanwhile, and again with it on the first
                    // fix; the updates stay requested, so resumes do not request them again.
                    fetchHomeData(false)
                    locationRequested = true
                }
            }
        }
    }

    /**
     * Logs the screen name first. Then it either forwards a url notification to a WebViewActivity
     * and stops, or, unless this resume is skipped, requests banners and runs the permission flow
     * that ends in a home data load. The banner request goes out before any early return below, so
     * it is sent on every resume that is not skipped.
     */
    override fun onResume() {
        super.onResume()

        val screenName = if (findViewById<DrawerLayout>(R.id.drawer_layout_guest).isDrawerOpen(GravityCompat.START)) {
            "guest_sidemenu"
        } else {
            "guest_homepage"
        }

        firebaseAnalytics.logScreenView(screenName)

        // The extra is removed before the page opens, so a later resume with this same intent does
        // not open the page again.
        if (this.intent?.getStringExtra("notification_type") == "url") {
            this.intent.removeExtra("notification_type")

            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("firebase_module", "notifications")
            // The type defaults to 2 when absent; title and url may be null and are passed on as
            // they are.
            intent.putExtra("type", this.intent.getIntExtra("webView_type", 2))
            intent.putExtra("title", this.intent.getStringExtra("webView_title"))
            intent.putExtra("url", this.intent.getStringExtra("webView_url"))
            startActivity(intent)

            logPushNotificationTap(firebaseAnalytics, "url:${this.intent.getStringExtra("webView_url")}")
        } else {

            if (!skipNextResume) {
                // A success with a banners array replaces the stored banner list and rebuilds the
                // slider. A reply with no data object ends the callback without any message.
                ApiClient(this).get(null, "/app_banner/get_all", true, false, false) { result, response, error ->
                    if (result == "success" && response != null) {
                        try {
                            val responseObj = JSONObject(response)
                            val isSuccess = responseObj.optBoolean("is_success")
                            val responseMessage = responseObj.optString("response_message")

                            if (isSuccess) {
                                val dataObj = responseObj.optJSONObject("data") ?: return@get

                                val bannerArray = dataObj.optJSONArray("banners")
                                if (bannerArray != null) {
                                    // The stored copy is cleared and then set to the raw array
                                    // text before the slider is rebuilt from the same array.
                                    SharedPrefManager.getInstance(this).clearBanners()
                                    SharedPrefManager.getInstance(this).setBannerList(bannerArray.toString())
                                    setupBannerSlider(this, bannerArray)
                                }
                            } else {
                                showDismissableAlert(this, "", responseMessage)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            val message = getString(R.string.general_api_error_message)
                            showDismissableAlert(this, "", message)
                        }
                    }
                }

                // A permanent denial, stored in the permission prefs, skips any prompt and loads
                // home data without location.
                if(SharedPrefManager.getInstance(this).permissionPrefs.getBoolean("isPermissionPermanentlyDenied", false)) {
                    fetchHomeData(false)
                } else {
                    // On the first resume the activity asks through PermissionHelper and returns;
                    // the helper's callback then chooses between a location lookup and a plain
                    // load.
                    if(!permissionChecked) {
                        val permissionHelper = PermissionHelper(this) { isGranted, isPermanentlyDenied ->
                            permissionChecked = true

                            if(isGranted) {
                                // Permission was granted now
                                if (!locationRequested)
                                    requestDeviceLocation() // only once
                            } else {
                                // Only a permanent denial sets skipNextResume. A plain denial
                                // still loads without location, and later resumes will not prompt
                                // again because permissionChecked is now true.
                                if (isPermanentlyDenied)
                                    skipNextResume = true

                                //denied
                                fetchHomeData(false)  // Calls the API that fetches the home data with location permission NOT granted
                            }
                        }
                        permissionHelper.requestLocationPermission()
                        // Returning here leaves the load to the helper's callback, so
                        // fetchHomeData is not called twice for this resume.
                        return
                    } else {
                        // Both fine and coarse permission must be granted; if either is missing,
                        // control falls through to the load without location below.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            if (!locationRequested)
                                requestDeviceLocation() // only once

                            // This returns even when locationRequested is already true, because a
                            // lookup in progress, such as pending updates, will run the load
                            // itself.
                            return
                        }
                    }

                    fetchHomeData(false)
                }
            } else {
                // A skipped resume only resets the flag, so the next resume runs the full flow.
                skipNextResume = false
            }

        }
    }

    /**
     * Posts the guest home request and renders a successful reply through populateHomeData. The
     * sidebar request is sent from inside the home callback, so it goes out once that callback
     * runs, whatever its result was.
     */
    fun fetchHomeData(hasLocation: Boolean) {
        locationRequested = false // allows the location to be requested again

        val apiClient = ApiClient(this)

        val params = HashMap<String, Any>()

        val userLocation = JSONObject()
        if (hasLocation) {
            userLocation.put("lat", latitude)
            userLocation.put("lng", longitude)
        }
        // Example: with a fix at 1.35, 103.8 this sends user_location {"lat":1.35,"lng":103.8};
        // without location it sends {}.
        params["user_location"] = userLocation

        apiClient.post(null, "/homepage/get_by_guest", true, params, false, false) { result, response, error ->
            if (result == "success" && response != null) {
                try {
                    val responseObj = JSONObject(response)
                    val isSuccess = responseObj.optBoolean("is_success")
                    val responseMessage = responseObj.optString("response_message")

                    if (isSuccess) {
                        populateHomeData(this, responseObj, hasLocation)
                    } else {
                        showDismissableAlert(this, "", responseMessage)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    val message = getString(R.string.general_api_error_message)
                    showDismissableAlert(this, "", message)
                }
            }

            // A sidebar reply with is_success false shows its message; unparseable JSON shows the
            // general error.
            ApiClient(this).get(null, "/common/get_menu_items", true, false, false) { result2, response2, error ->
                if (result2 == "success" && response2 != null) {
                    try {
                        val responseObj = JSONObject(response2)
                        val successFlag = responseObj.optBoolean("is_success")
                        val responseMessage = responseObj.optString("response_message")

                        if(successFlag) {
                            populateSidebar(this, responseObj)
                        } else {
                            showDismissableAlert(this, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        val message = getString(R.string.general_api_error_message)
                        showDismissableAlert(this, "", message)
                    }
                }
            }
        }
    }

    /**
     * Handles a url notification delivered while this activity already exists, using the same
     * extras and default type as onResume. Any other intent is ignored here. The incoming intent
     * is not passed to setIntent, so onResume keeps reading the earlier one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && intent.getStringExtra("notification_type") == "url") {
            intent.removeExtra("notification_type")

            val intentApp = Intent(this, WebViewActivity::class.java)
            intentApp.putExtra("firebase_module", "notifications")
            intentApp.putExtra("type", intent.getIntExtra("webView_type", 2))
            intentApp.putExtra("title", intent.getStringExtra("webView_title"))
            intentApp.putExtra("url", intent.getStringExtra("webView_url"))
            startActivity(intentApp)

            logPushNotificationTap(firebaseAnalytics, "url:${intent.getStringExtra("webView_url")}")
        }
    }

    /**
     * Cancels any running slide loop. If there are banners, it waits 5 s on sliderHandler, then
     * starts a step on handler that advances one page and reposts itself every 5 s. The step wraps
     * to 0 after the last item: with 3 banners and currentSlide at -1, the steps go 0, 1, 2, 0,
     * because at 2 the test (2 + 2) > 3 holds. If the list is later emptied, paging stops but the
     * 5 s repost continues.
     */
    fun startAutoSlide() {
        handler.removeCallbacksAndMessages(null)
        sliderHandler.removeCallbacksAndMessages(null)

        if (sliderItems.size > 0) {
            sliderHandler.postDelayed({
                handler.post(object : Runnable {
                    override fun run() {
                        if (sliderItems.size > 0) {
                            currentSlide =
                                if ((currentSlide + 2) > sliderItems.size) 0 else currentSlide + 1
                            viewPagerGuest.currentItem = currentSlide
                            updatePageDots(currentSlide, dotViews)
                        }

                        handler.postDelayed(this, 5000)
                    }
                })
            }, 5000)
        }
    }

    /**
     * Stops the repeating slide step. sliderHandler is cleared only in startAutoSlide and
     * onDestroy, and paging restarts when a later banner load calls startAutoSlide.
     */
    override fun onPause() {
        super.onPause()

        // Remove pending slide callbacks when user leaves this screen
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()

        handler.removeCallbacksAndMessages(null)
        sliderHandler.removeCallbacksAndMessages(null)

        // fusedLocationClient is lateinit and is set only once requestDeviceLocation has run;
        // reading it before then would throw, hence the isInitialized check.
        if (this::fusedLocationClient.isInitialized && locationCallback != null) {
            try {
                fusedLocationClient.removeLocationUpdates(locationCallback!!)
            }catch (e: SecurityException){
                e.printStackTrace()
            }
        }

        findViewById<RecyclerView>(R.id.recycler_view_sidebar_guest).adapter = null
        findViewById<RecyclerView>(R.id.recycler_facilities_villa_guest).adapter = null
        findViewById<RecyclerView>(R.id.recycler_villa_for_you_guest).adapter = null
        findViewById<RecyclerView>(R.id.recycler_home_courses_guest).adapter = null
        findViewById<RecyclerView>(R.id.recycler_home_events_guest).adapter = null
    }

    /**
     * Back does not call super. It starts LoginActivity in a new task and clears the existing
     * task, which removes this screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this, LoginActivity::class.java)
        // Start LoginActivity in a fresh task
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    companion object {
        /**
         * Used as the image resource of category items built here, so their icon string is loaded
         * instead of a drawable.
         */
        const val DEFAULT_VALUE = 0

        /**
         * Enables login only when both the email and mobile fields report valid.
         */
        fun updateLoginButtonState(activity: GuestHomeActivity) {
            val btnLogin = activity.findViewById<Button>(R.id.btn_guest_login_confirm)
            val emailField = activity.findViewById<CustomTextField>(R.id.ed_guest_login_email)
            val mobileField = activity.findViewById<CustomTextField>(R.id.ed_guest_login_mobile)

            btnLogin.isEnabled = emailField.valid && mobileField.valid
        }

        /**
         * Rebuilds the home sections from the data object: chat button, category row, facilities,
         * villas, clubhouses, and one events card and one courses card. Each array section is
         * rebuilt only when its array is present. An absent array leaves that section's views as
         * they were, although its list has already been cleared. hasLocation picks the facilities
         * header text and is passed to FacilitiesAdapter3.
         */
        fun populateHomeData(activity: GuestHomeActivity, responseObj: JSONObject, hasLocation: Boolean) {
            // Facilities
            activity.categoryItems.clear()
            activity.facilityItems.clear()
            activity.villaItems.clear()
            activity.clubhouseItems.clear()

            // A response without data still empties these four lists but leaves every view
            // unchanged.
            val dataObj = responseObj.optJSONObject("data") ?: return

            val chatBotObj = dataObj.optJSONObject("chat_bot")
            if (chatBotObj != null) {
                val icon = chatBotObj.optString("icon")
                val chatURL = chatBotObj.optString("url")
                // optString returns the text null for a JSON null, so a null icon hides the chat
                // button. Any other value, even an empty one, shows it.
                if (icon == "null") {
                    val rltChat = activity.findViewById<RelativeLayout>(R.id.rlt_chat_guest)
                    rltChat.visibility = View.GONE
                } else {
                    val rltChat = activity.findViewById<RelativeLayout>(R.id.rlt_chat_guest)
                    rltChat.visibility = View.VISIBLE
                    val chatImage = activity.findViewById<ImageView>(R.id.img_home_chat)
                    chatImage.loadImageBase64(icon)

                    // The listener is bound again on each response, so it always carries the
                    // latest chat url.
                    activity.findViewById<RelativeLayout>(R.id.rlt_chat_guest).setOnClickListener(HelpLinkClickListener(activity, chatURL))
                }
            }

            val menuItemsArray = dataObj.optJSONArray("menu_items")
            if (menuItemsArray != null) {
                for (i in 0 until menuItemsArray.length()) {
                    val menuItem = menuItemsArray.optJSONObject(i)
                    val id = menuItem.optInt("id")
                    val menu = menuItem.optString("menu")
                    val iconURL = menuItem.optString("icon")

                    // Every item gets DEFAULT_VALUE as its image, so the base64 branch below runs
                    // whenever the icon string is non-empty.
                    activity.categoryItems.add(CategoryImageData(id, menu, DEFAULT_VALUE, iconURL))
                }

                // The row and the view list are emptied before new views are inflated, so repeated
                // responses do not stack duplicates.
                activity.findViewById<LinearLayout>(R.id.ln_guest_home_category).removeAllViews()
                activity.categoryViews.clear()

                for (i in 0 until activity.categoryItems.size) {
                    val layoutInflater: LayoutInflater = activity.layoutInflater

                    val view : View = layoutInflater.inflate(R.layout.item_facilities_category, null, false)
                    // Weight 1 on each wrap_content item splits the leftover row width evenly
                    // among the categories.
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, // width
                        LinearLayout.LayoutParams.WRAP_CONTENT, // height
                        1.0f // weight
                    )

                    view.findViewById<TextView>(R.id.txt_facilities_category).setTextColor(
                        Color.parseColor("#898989")
                    )
                    view.findViewById<TextView>(R.id.txt_facilities_category).text = activity.categoryItems[i].name

                    if(activity.categoryItems[i].image == DEFAULT_VALUE && activity.categoryItems[i].base64 != "") {
                        view.findViewById<ImageView>(R.id.img_facilities_category).loadImageBase64(activity.categoryItems[i].base64)
                    } else {
                        view.findViewById<ImageView>(R.id.img_facilities_category).setImageResource(activity.categoryItems[i].image)
                    }

                    // SRC_IN paints every opaque pixel of the icon in colorPrimary, keeping only
                    // its shape.
                    view.findViewById<ImageView>(R.id.img_facilities_category).setColorFilter(
                        activity.getColor(R.color.colorPrimary),
                        PorterDuff.Mode.SRC_IN
                    )

                    view.findViewById<RelativeLayout>(R.id.rlt_facilities_category).layoutParams = params

                    //click listener
                    view.findViewById<RelativeLayout>(R.id.rlt_facilities_category).setOnClickListener(
                        GuestMenuClickListener(activity, i)
                    )

                    // Views are added in list order, so the row position, the categoryViews index
                    // and the index given to GuestMenuClickListener all match.
                    activity.findViewById<LinearLayout>(R.id.ln_guest_home_category).addView(view)
                    activity.categoryViews.add(view)
                }

                // Visibility toggle based on item count
                val itemCount = activity.categoryViews.size
                // An empty menu_items array hides the whole row.
                activity.findViewById<LinearLayout>(R.id.ln_guest_home_category).visibility =
                    if (itemCount > 0) View.VISIBLE else View.GONE
            }

            activity.findViewById<TextView>(R.id.txt_facilities_header_guest).text = activity.getString(if (hasLocation) R.string.facilities_villa_near else R.string.facilities_all)

            val facilitiesArray = dataObj.optJSONArray("facilities")
            if (facilitiesArray != null) {
                for (i in 0 until facilitiesArray.length()) {
                    val facilityObj = facilitiesArray.optJSONObject(i)
                    val id = facilityObj.optString("id")
                    val image = facilityObj.optString("image")
                    val facilityName = facilityObj.optString("facility_name")
                    // optDouble gives NaN when distance is missing or not numeric, and that shows
                    // as "NaN KM".
                    val distance = facilityObj.optDouble("distance")
                    val detail = facilityObj.optString("detail")

                    // Format to 2 decimal places
                    val formattedDistance = String.format("%.2f", distance)

                    // Example: 1.2345 becomes "1.23 KM". String.format uses the default locale, so
                    // the decimal separator follows the device.
                    activity.facilityItems.add(
                        HomeFacilitiesVilla(
                            id = id,
                            image = image,
                            distance = "$formattedDistance KM",
                            location = facilityName,
                            detail = detail
                        )
                    )
                }

                // Visibility toggle based on item count
                val itemCount = activity.facilityItems.size
                // The header and the list are shown or hidden together.
                val visibility = if (itemCount > 0) View.VISIBLE else View.GONE

                activity.findViewById<RelativeLayout>(R.id.rlt_facilities_near_you_guest).visibility = visibility
                activity.findViewById<RecyclerView>(R.id.recycler_facilities_villa_guest).visibility = visibility

                val layoutManager = LinearLayoutManager(
                    activity, LinearLayoutManager.HORIZONTAL, false
                )
                activity.findViewById<RecyclerView>(R.id.recycler_facilities_villa_guest).layoutManager = layoutManager

                val adapter = FacilitiesAdapter3(activity.facilityItems, activity, hasLocation)

                activity.findViewById<RecyclerView>(R.id.recycler_facilities_villa_guest).adapter = adapter
            }

            // Villas
            val villaArray = dataObj.optJSONArray("villa")
            if (villaArray != null) {
                for (i in 0 until villaArray.length()) {
                    val villaObj = villaArray.optJSONObject(i)

                    val id = villaObj.optString("id")
                    val name = villaObj.optString("name")
                    val image = villaObj.optString("image")
                    val location = villaObj.optString("location")

                    activity.villaItems.add(HomeVillaData(id, image, name, location))
                }

                // An empty villa array hides the section; the adapter is still replaced.
                activity.findViewById<LinearLayout>(R.id.ln_home_villa_you_guest).visibility = if (activity.villaItems.size > 0) View.VISIBLE else View.GONE

                val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                activity.findViewById<RecyclerView>(R.id.recycler_villa_for_you_guest).layoutManager = layoutManager

                val adapter = HomeVillaAdapter(activity.villaItems, activity)
                activity.findViewById<RecyclerView>(R.id.recycler_villa_for_you_guest).adapter = adapter
            }

            // Clubhouses
            val clubHouseArray = dataObj.optJSONArray("clubHouses")
            if (clubHouseArray != null) {
                for (i in 0 until clubHouseArray.length()) {
                    val clubHouseObj = clubHouseArray.optJSONObject(i)

                    val id = clubHouseObj.optString("id")
                    val name = clubHouseObj.optString("club_house_name")
                    val image = clubHouseObj.optString("image")

                    // Clubhouse items carry an empty fourth field.
                    activity.clubhouseItems.add(ClubhouseData(id, image, name, ""))
                }

                activity.findViewById<LinearLayout>(R.id.ln_home_clubhouse_guest).visibility = if (activity.clubhouseItems.size > 0) View.VISIBLE else View.GONE

                val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                activity.findViewById<RecyclerView>(R.id.recycler_home_clubhouse_guest).layoutManager = layoutManager

                val adapter = ClubhouseAdapter2(activity.clubhouseItems, activity)
                activity.findViewById<RecyclerView>(R.id.recycler_home_clubhouse_guest).adapter = adapter
            }

            // A missing key gives an empty string for either url.
            val eventsURL = dataObj.optString("events")
            val coursesURL = dataObj.optString("courses")

            // Events
            activity.eventItems.clear()
            // Events show one fixed card, visible whenever data is present, whatever the url
            // holds.
            activity.eventItems.add(HomeEventsCourses(R.drawable.ic_home_event_new, "Look out for exciting events all-year round", eventsURL))

            activity.findViewById<TextView>(R.id.txt_home_events).visibility = View.VISIBLE
            activity.findViewById<RecyclerView>(R.id.recycler_home_events_guest).visibility = View.VISIBLE

            // Events and courses use vertical lists, unlike the horizontal sections above.
            activity.findViewById<RecyclerView>(R.id.recycler_home_events_guest).layoutManager = LinearLayoutManager(activity.findViewById<RecyclerView>(R.id.recycler_home_events_guest).context)
            activity.findViewById<RecyclerView>(R.id.recycler_home_events_guest).adapter = HomeEventsAdapter(activity.eventItems, activity, "event", "Events")

            // Courses
            activity.courseItems.clear()
            // Courses mirror events, with their own list and tag strings.
            activity.courseItems.add(HomeEventsCourses(R.drawable.ic_home_course, "Enriching courses await you at HomeTeamNS", coursesURL))

            activity.findViewById<TextView>(R.id.txt_home_courses).visibility = View.VISIBLE
            activity.findViewById<RecyclerView>(R.id.recycler_home_courses_guest).visibility = View.VISIBLE

            activity.findViewById<RecyclerView>(R.id.recycler_home_courses_guest).layoutManager = LinearLayoutManager(activity.findViewById<RecyclerView>(R.id.recycler_home_courses_guest).context)
            activity.findViewById<RecyclerView>(R.id.recycler_home_courses_guest).adapter = HomeEventsAdapter(activity.courseItems, activity, "course", "Courses")
        }

        /**
         * Builds the drawer list: Home first (id -6, passed true), then each server item whose
         * is_visible is true in server order, then Exit last (id -5). Example: server items A
         * visible and B hidden give Home, A, Exit. The greeting text is always the guest greeting.
         */
        fun populateSidebar(activity: GuestHomeActivity, responseObj: JSONObject) {
            activity.sidebarItems.clear()

            val homeText = activity.getString(R.string.home)
            activity.sidebarItems.add(SidebarItem(-6, R.drawable.ic_home, homeText, "", true, ""))

            activity.findViewById<TextView>(R.id.txt_sidebar_username).text = activity.getString(R.string.hello_guest)

            val dataArray = responseObj.optJSONArray("data")
            if(dataArray != null) {
                for(i in 0 until dataArray.length()) {
                    val menuItemObj = dataArray.optJSONObject(i)

                    val menuId = menuItemObj.optInt("menu_item_id")
                    val menuItemName = menuItemObj.optString("menu_item_name")
                    val menuIcon = menuItemObj.optString("icon")
                    val isVisible = menuItemObj.optBoolean("is_visible")
                    val referenceStr = menuItemObj.optString("reference_string")

                    if(isVisible) {
                        activity.sidebarItems.add(SidebarItem(menuId, 0, menuItemName, menuIcon, false, referenceStr))
                    }
                }
            }

            val btnLogoutText = activity.getString(R.string.exit)
            activity.sidebarItems.add(SidebarItem(-5, R.drawable.ic_logout, btnLogoutText, "", false, ""))

            val adapter = SidebarAdapter(activity.sidebarItems, activity, "", "", "","")

            // Only Home (-6) is handled here. It closes the drawer and reruns the same
            // permission-and-location decision as onResume, ending in a home data load; unlike
            // onResume, a permanent denial here does not set skipNextResume.
            adapter.onItemClickListener = { item ->
                if (item.id == -6) {
                    if (activity.findViewById<DrawerLayout>(R.id.drawer_layout_guest).isDrawerOpen(GravityCompat.START)) {
                        activity.findViewById<DrawerLayout>(R.id.drawer_layout_guest).closeDrawer(GravityCompat.START)
                    }

                    if(SharedPrefManager.getInstance(activity).permissionPrefs.getBoolean("isPermissionPermanentlyDenied", false)) {
                        activity.fetchHomeData(false)
                    } else {
                        if (!activity.permissionChecked) {
                            val permissionHelper = PermissionHelper(activity) { isGranted, isPermanentlyDenied ->
                                activity.permissionChecked = true
                                if (isGranted) {
                                    if (!activity.locationRequested)
                                        activity.requestDeviceLocation() // only once
                                } else {
                                    activity.fetchHomeData(false) // Calls the API that fetches the home data with location permission NOT granted
                                }
                            }
                            permissionHelper.requestLocationPermission()
                        } else {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                if (!activity.locationRequested)
                                    activity.requestDeviceLocation() // only once
                            } else {
                                activity.fetchHomeData(false) // Calls the API that fetches the home data with location permission NOT granted
                            }
                        }
                    }

                }
            }

            activity.findViewById<RecyclerView>(R.id.recycler_view_sidebar_guest).layoutManager = LinearLayoutManager(activity.findViewById<RecyclerView>(R.id.recycler_view_sidebar_guest).context)
            activity.findViewById<RecyclerView>(R.id.recycler_view_sidebar_guest).adapter = adapter
        }

        /**
         * Type 0, the positive button built in requestDeviceLocation, opens the system location
         * settings and clears locationRequested, so a later resume or Home tap can try again. No
         * load happens on that path until one of them runs. Type 1 loads home data without
         * location.
         */
        private class LocationDialogListener(private val type: Int, private val activity: GuestHomeActivity) : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, pos: Int) {
                if (type == 0) {
                    di.dismiss()
                    // Open location settings screen
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    activity.startActivity(intent)

                    activity.locationRequested = false
                } else {
                    di.dismiss()
                    activity.fetchHomeData(false)
                }
            }
        }

        /**
         * Rebuilds the slider from scratch. It clears items, dots and the pager adapter, and keeps
         * only banners whose banner_type_name is home in any letter case. It then sets a fresh
         * SliderAdapter, sizes the pager from the screen width, adds one dot per banner and swaps
         * in a single page-change callback. Auto-slide starts only if at least one banner remains;
         * otherwise the pager and dots are hidden.
         */
        fun setupBannerSlider(activity: GuestHomeActivity, bannerArray: JSONArray) {
            activity.sliderItems.clear()
            activity.findViewById<LinearLayout>(R.id.ln_dot_layout_home_guest).removeAllViews()
            activity.findViewById<ViewPager2>(R.id.viewPager_home_guest).adapter = null
            activity.dotViews.clear()
            activity.viewPagerGuest = activity.findViewById<ViewPager2>(R.id.viewPager_home_guest)

            for (i in 0 until bannerArray.length()) {
                val bannerObj = bannerArray.optJSONObject(i)
                val url = bannerObj.optString("url")
                val ctaURL = bannerObj.optString("cta_url")
                val bannerTypeName = bannerObj.optString("banner_type_name")
                if(bannerTypeName.equals("home", ignoreCase = true)) {
                    activity.sliderItems.add(SliderData(url, ctaURL))
                }
            }

            // Define a custom adapter for the ViewPager2
            val sliderAdapter = SliderAdapter(activity, activity.sliderItems, activity.firebaseAnalytics)
            activity.viewPagerGuest.adapter = sliderAdapter

            activity.viewPagerGuest.clipToPadding = false
            activity.viewPagerGuest.clipChildren = false
            activity.viewPagerGuest.offscreenPageLimit = 3
            // getChildAt(0) is ViewPager2's internal RecyclerView; turning its overscroll off
            // removes the edge glow.
            activity.viewPagerGuest.getChildAt(0).overScrollMode = RecyclerView.OVER_SCROLL_NEVER

            val metrics =
                DisplayMetrics()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and above the activity display's real metrics are used; older versions
                // fall back to the deprecated default display metrics.
                activity.display?.getRealMetrics(metrics)
            } else {
                @Suppress("DEPRECATION")
                activity.windowManager.defaultDisplay.getMetrics(metrics)
            }

            // Height is pagerWidth × 2.5 / 8. If 20 dp comes to 55 px on a 1080 px wide screen,
            // pagerWidth is 970 and the height is 303 (970 × 2.5 / 8 = 303.125, truncated).
            var pageMarginPx = dpToPx(activity, 20F).toInt()
            var pagerWidth = metrics.widthPixels - pageMarginPx - pageMarginPx
            // calculate the viewpager height from the available width
            var pageHeightNew = (pagerWidth * 2.5 / 8).toInt()
            val pagerLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                pageHeightNew
            )
            pagerLayoutParams.topMargin = dpToPx(activity, 10F).toInt()
            activity.viewPagerGuest.layoutParams = pagerLayoutParams

            val compositePageTransformer = CompositePageTransformer()
            // Adds a 30 px gap between pages as they scroll.
            compositePageTransformer.addTransformer(MarginPageTransformer(30))
            activity.viewPagerGuest.setPageTransformer(compositePageTransformer)

            // dots
            for (i in 0 until activity.sliderItems.size) {
                val layoutInflater: LayoutInflater = activity.layoutInflater

                val view: View = layoutInflater.inflate(R.layout.dot_layout, null, false)
                // The first dot starts selected, matching page 0.
                view.findViewById<ImageView>(R.id.img_dot_layout).setImageResource(
                    if (i == 0) {
                        R.drawable.selected_dot_2
                    } else {
                        R.drawable.default_dot_2
                    }
                )

                activity.findViewById<LinearLayout>(R.id.ln_dot_layout_home_guest).addView(view)
                activity.dotViews.add(view)
            }

            // Register a callback to listen to page swipes
            activity.pageChangeCallback?.let { activity.viewPagerGuest.unregisterOnPageChangeCallback(it) }
            // Any earlier callback was unregistered just above, so rebuilding on each resume
            // leaves exactly one callback on the pager.
            val pageCallback = GuestPageChangeCallback(activity)
            activity.pageChangeCallback = pageCallback
            activity.viewPagerGuest.registerOnPageChangeCallback(pageCallback)

            if (activity.sliderItems.size > 0) {
                activity.findViewById<ViewPager2>(R.id.viewPager_home_guest).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.ln_dot_layout_home_guest).visibility = View.VISIBLE

                activity.startAutoSlide() // start AFTER we are sure the slider items is not empty
            } else {
                activity.findViewById<ViewPager2>(R.id.viewPager_home_guest).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ln_dot_layout_home_guest).visibility = View.GONE
            }
        }
    }
}
