/*
 * Drives the signed-in home screen: it loads the profile, then banners, points and home sections,
 * and fills the drawer menu, banner slider, category row and horizontal lists from the JSON
 * replies. onResume and onNewIntent turn notification extras into either an immediate screen
 * launch or a pending promotion or villa flag that bindProfile acts on once the menu arrives.
 * Replies come back through callback classes that are handed this activity and call the companion
 * functions, so the view state lives in the activity's public fields and lists. The slider runs on
 * two main-thread handlers that onPause clears and startSliderAutoScroll restarts. fetchLocation
 * sets up the fused provider, and fetchHomePage sends the latitude and longitude fields when asked
 * for nearby results.
 */
package com.galvovik.hometeamns.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.ui.MainActivity
import app.ui.HomeLocationCallback
import app.ui.HomeLastLocationListener
import app.ui.HomeHelpClickListener
import app.ui.HomeMenuClickListener
import app.ui.HomePageChangeCallback
import app.ui.adapters.ClubhouseAdapter2
import app.ui.adapters.FacilitiesAdapter3
import app.ui.adapters.HomeEventsAdapter
import app.ui.adapters.HomeVillaAdapter
import app.ui.adapters.SidebarAdapter
import app.ui.adapters.SliderAdapter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.changeFontAndColor
import app.util.formatMonthYear
import app.util.loadImageBase64
import app.util.logNotificationInboxTap
import app.util.logPushNotificationTap
import app.util.logScreenView
import app.util.parseDateDashes
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.CategoryImageData
import com.galvovik.hometeamns.models.ClubhouseData
import com.galvovik.hometeamns.models.HomeEventsCourses
import com.galvovik.hometeamns.models.HomeFacilitiesVilla
import com.galvovik.hometeamns.models.HomeUpcomingData
import com.galvovik.hometeamns.models.HomeVillaData
import com.galvovik.hometeamns.models.SidebarItem
import com.galvovik.hometeamns.models.SliderData
import com.galvovik.hometeamns.models.WifiData
import com.galvovik.hometeamns.utility.buildProfileListJson
import com.galvovik.hometeamns.utility.dpToPx
import com.galvovik.hometeamns.utility.showConfirmDialog
import com.galvovik.hometeamns.utility.updatePageDots
import com.galvovik.hometeamns.view.facilities.MyBookingActivity
import com.galvovik.hometeamns.view.notification.NotificationsActivity
import com.galvovik.hometeamns.view.promotion.PromotionDealsActivity
import com.galvovik.hometeamns.view.promotion.PromotionDetailActivity
import com.galvovik.hometeamns.view.renew.RenewMembershipActivity
import com.galvovik.hometeamns.view.villa.VillaActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.Period
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import unnamed.HomeClickListener
import unnamed.HomeDialogClickListener

/**
 * Extends MainActivity; the companion functions take this activity as a parameter and reach its
 * views through findViewById, so the lists and flags below are public for them and for the
 * callback classes.
 */
class HomeActivity : MainActivity() {

    /**
     * Assigned only in bindBanners. slideRunnable reads it but moves pages only when sliderItems
     * is non-empty, and sliderItems is filled in that same call, so the pager is always assigned
     * by then.
     */
    lateinit var viewPagerHome: ViewPager2
    /**
     * Assigned in fetchLocation; onDestroy checks isInitialized before using it, and
     * requireFusedClient throws if it is called first.
     */
    lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Assigned in fetchLocation and used there to check whether the GPS or network provider is on.
     */
    lateinit var locationManager: LocationManager
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Created in fetchLocation and kept so onDestroy can remove location updates with the same
     * callback object.
     */
    var locationCallback: LocationCallback? = null
    /**
     * Sent as lat and lng by fetchHomePage only when isNearYou is true; both stay 0.0 until some
     * other code sets them.
     */
    var latitude = 0.0
    var longitude = 0.0
    /**
     * Set to true when fetchLocation starts and back to false when fetchHomePage runs.
     */
    var locationPending = false
    /**
     * Read from the isDrawerOpen extra in onCreate and cleared right after the drawer is opened.
     */
    var openDrawerOnStart = false
    var isHomeLoaded = false
    /**
     * When true, the next onResume skips the profile reload, resets this flag and only restarts
     * the slider.
     */
    var skipRefresh: Boolean = false
    /**
     * Set by a promotion deep link; bindProfile clears it and opens a promotion screen when menu
     * id 1 comes back in the menu.
     */
    var pendingPromotion: Boolean = false
    /**
     * Set by a villa deep link; bindProfile clears it and opens VillaActivity when menu id 15
     * comes back in the menu.
     */
    var pendingVilla: Boolean = false
    /**
     * Chooses which of the two memberships from membership_info the renew check in bindProfile
     * looks at.
     */
    var isPrimaryMembership = true
    /**
     * Filled from notification_id and notification_dealType; both must be non-empty for
     * PromotionDetailActivity, otherwise the deals list opens instead.
     */
    var promotionId = ""
    var promotionDealType = ""
    /**
     * An empty id opens VillaActivity without the isFromHome and villaID extras.
     */
    var villaId = ""
    /**
     * Reference and title of menu id 5 (main) and menu id 24 (secondary), passed to SidebarAdapter
     * after the menu loop has set them.
     */
    var mainReference = ""
    var mainTitle = ""
    var secondaryReference = ""
    var secondaryTitle = ""
    /**
     * expired_date of the first and second membership_info entries; only the first is formatted
     * into the expiry label.
     */
    var firstMembershipExpiry = ""
    var secondMembershipExpiry = ""
    /**
     * menu_item_name of menu id 18.
     */
    var featuredTitle = ""
    var lastSelectedIndex = -1
    /**
     * Index of the page slideRunnable last selected; starting at -1 makes the first tick select
     * page 0.
     */
    var sliderIndex: Int = -1
    /**
     * Kept so bindBanners can unregister the previous callback before it registers a new one.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * The bind functions clear and refill these lists in place, and the adapters are built from
     * these same list objects.
     */
    val sidebarItems = arrayListOf<SidebarItem>()
    val categoryItems = arrayListOf<CategoryImageData>()
    val categoryViews = arrayListOf<View>()
    val sliderItems = arrayListOf<SliderData>()
    val dotViews = arrayListOf<View>()
    val upcomingItems = arrayListOf<HomeUpcomingData>()
    val facilitiesItems = arrayListOf<HomeFacilitiesVilla>()
    val villaItems = arrayListOf<HomeVillaData>()
    val clubhouseItems = arrayListOf<ClubhouseData>()
    val courseItems = arrayListOf<HomeEventsCourses>()
    val eventItems = arrayListOf<HomeEventsCourses>()
    val wifiItems = arrayListOf<WifiData>()

    /**
     * Both handlers use the main thread: sliderHandler holds the first 5 s delay, mainHandler runs
     * slideRunnable and its repeats, and the two are always cleared together.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val sliderHandler = Handler(Looper.getMainLooper())

    /**
     * Moves one page and wraps to the first when the next index would pass the end. With three
     * banners and sliderIndex at -1, ticks select 0, 1, 2, then 2 + 2 > 3 gives 0 again. It
     * reposts itself every 5000 ms even when the list is empty, until a handler clear stops it.
     */
    private val slideRunnable = object: Runnable {
        override fun run() {
            if(sliderItems.size > 0) {
                if(sliderIndex + 2 > sliderItems.size) {
                    sliderIndex = 0
                }
                else {
                    sliderIndex += 1
                }

                // Smooth scroll, then the dots are redrawn for the same index.
                viewPagerHome.setCurrentItem(sliderIndex, true)
                updatePageDots(sliderIndex, dotViews)
            }
            mainHandler.postDelayed(this, 5000)
        }
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does the activity handle back
     * itself.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Clearing the light status bar bit gives light status bar icons, and NO_LIMITS lets the
        // layout draw under the system bars.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        title = "Home Page"
        firebaseAnalytics = Firebase.analytics
        // App-wide terms version, account name, login state and the in-progress request flag are
        // reset each time the home screen is created.
        GlobalApp.termsVersion = ""
        GlobalApp.accountName = ""
        GlobalApp.saveLoginState("", "", "")
        GlobalApp.requestInProgress = false
        openDrawerOnStart = intent.getBooleanExtra("isDrawerOpen", false)

        if(openDrawerOnStart) {
            openDrawerOnStart = false
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        }

        val boldFont: Typeface = resources.getFont(R.font.helvetica_neue_bold)
        val mediumFont: Typeface = resources.getFont(R.font.helvetica_neue_medium)

        // The points label starts at zero when the screen is created.
        findViewById<TextView>(R.id.txt_points).changeFontAndColor("0 +HPoints", "+HPoints", boldFont, mediumFont, "#275799")
        // Each header button shares HomeClickListener and is told apart by the number passed in;
        // the second membership button uses 0.
        findViewById<RelativeLayout>(R.id.rlt_menu).setOnClickListener(HomeClickListener(1, this))
        findViewById<RelativeLayout>(R.id.rlt_renew).setOnClickListener(HomeClickListener(2, this))
        findViewById<RelativeLayout>(R.id.rlt_notifications).setOnClickListener(HomeClickListener(3, this))
        findViewById<RelativeLayout>(R.id.rlt_home_upcoming_slider_prev).setOnClickListener(HomeClickListener(4, this))
        findViewById<RelativeLayout>(R.id.rlt_home_upcoming_slider_next).setOnClickListener(HomeClickListener(5, this))
        findViewById<RelativeLayout>(R.id.rlt_facilities_villa_view).setOnClickListener(HomeClickListener(6, this))
        findViewById<RelativeLayout>(R.id.rlt_clubhouse_view).setOnClickListener(HomeClickListener(7, this))
        findViewById<RelativeLayout>(R.id.rlt_my_points).setOnClickListener(HomeClickListener(8, this))
        findViewById<RelativeLayout>(R.id.rlt_membership_1).setOnClickListener(HomeClickListener(9, this))
        findViewById<RelativeLayout>(R.id.rlt_membership_2).setOnClickListener(HomeClickListener(0, this))

        // The toggle serves only as a drawer listener that logs which screen is showing as the
        // drawer opens and closes.
        val toggle = object: ActionBarDrawerToggle(this, findViewById(R.id.drawer_layout), R.string.nav_open, R.string.nav_close) {

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)

                val screenName = "member_sidemenu"
                logScreenView(firebaseAnalytics, screenName)
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)

                val screenName = "member_homepage"
                logScreenView(firebaseAnalytics, screenName)
            }
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
    }

    override fun onResume() {
        super.onResume()

        // Turning on auto-init lets Firebase Messaging create a token, which fetchHomePage later
        // waits for.
        val messaging = FirebaseMessaging.getInstance()
        messaging.isAutoInitEnabled = true

        // The screen view is logged on every resume, as the side menu when the drawer is open and
        // as the homepage otherwise.
        if(findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            logScreenView(firebaseAnalytics,"member_sidemenu")
        }
        else {
            logScreenView(firebaseAnalytics,"member_homepage")
        }

        // Extras are read from the activity's own intent; each handled notification_type is
        // removed so a later onResume does not repeat the launch.
        val notificationType = intent?.getStringExtra("notification_type")
        val notificationEvent = intent?.getStringExtra("notification_event")
        val notificationPage = intent?.getStringExtra("notification_page")

        if(notificationType == "url") {
            intent.removeExtra("notification_type")
            // This local intent shadows the activity's, so the extras are read through
            // getIntent(); webView_type defaults to 2 when absent.
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("firebase_module", "notifications")
            intent.putExtra("type", getIntent().getIntExtra("webView_type", 2))
            intent.putExtra("title", getIntent().getStringExtra("webView_title"))
            intent.putExtra("url", getIntent().getStringExtra("webView_url"))
            startActivity(intent)

            // A notification_page of notification means the tap came from the in-app inbox; any
            // other value, including none, is logged as a push tap.
            if(notificationPage == "notification") {
                logNotificationInboxTap(firebaseAnalytics, "url:" + getIntent().getStringExtra("webView_url"))
            }
            else {
                logPushNotificationTap(firebaseAnalytics, "url:" + getIntent().getStringExtra("webView_url"))
            }

            // Returning skips the home reload for this resume; it runs on the next onResume.
            return
        }
        else if(notificationType == "deeplink") {
            intent.removeExtra("notification_type")

            // Membership, villa booking and notification events open their screen and return at
            // once. Promotion and villa only set a pending flag and fall through to the reload,
            // because their target is opened from bindProfile once the menu arrives. An unknown
            // event does nothing here and also falls through.
            when(notificationEvent) {
                "membership" -> {
                    val intent = Intent(this, RenewMembershipActivity::class.java)
                    startActivity(intent)

                    if(notificationPage == "notification") {
                        logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }
                    else {
                        logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }

                    return
                }
   //Promotion Deep Link
                "promotion" -> {
                    // intent here is the activity's intent, since the shadowing locals are
                    // declared only inside other branches.
                    pendingPromotion = true
                    promotionId = intent.getStringExtra("notification_id") ?: ""
                    promotionDealType = intent.getStringExtra("notification_dealType") ?: ""

                    // The id and deal type are added to the logged value only when both are
                    // present.
                    if(promotionId.isNotEmpty() && promotionDealType.isNotEmpty()) {
                        if(notificationPage == "notification") {
                            logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent;id:$promotionId;deal_type:$promotionDealType")
                        }
                        else {
                            logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent;id:$promotionId;deal_type:$promotionDealType")
                        }
                    }
                    else {
                        if(notificationPage == "notification") {
                            logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent")
                        }
                        else {
                            logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent")
                        }
                    }
                }
   //UpcomingVillaBooking Deep Link
                "UpcomingVillaBooking" -> {
                    val intent = Intent(this, MyBookingActivity::class.java)
                    intent.putExtra("type", "villa_access")
                    startActivity(intent)

                    if(notificationPage == "notification") {
                        logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }
                    else {
                        logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }

                    return
                }
   //Villa Deep Link
                "villa" -> {
                    pendingVilla = true
                    villaId = intent.getStringExtra("notification_id") ?: ""

                    // The villa id is added to the logged value only when one was sent.
                    if(notificationPage == "notification") {
                        if(villaId.isNotEmpty()) {
                            logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent;id:$villaId")
                        }
                        else {
                            logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent")
                        }
                    }
                    else {
                        if(villaId.isNotEmpty()) {
                            logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent;id:$villaId")
                        }
                        else {
                            logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent")
                        }
                    }
                }
   //Notification Deep Link
                "notification" -> {
                    val intent = Intent(this, NotificationsActivity::class.java)
                    startActivity(intent)

                    if(notificationPage == "notification") {
                        logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }
                    else {
                        logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }

                    return
                }
            }

            // Reached only for promotion, villa and unknown events; the branches that return leave
            // notification_event on the intent, but with notification_type removed it is not read
            // again.
            intent.removeExtra("notification_event")
        }

        // A full refresh resets the drawer to home, account and logout and hides events and
        // courses, which bindProfile shows again when menu ids 3 and 10 arrive.
        if(!skipRefresh) {
            findViewById<TextView>(R.id.txt_home_courses).visibility = View.GONE
            findViewById<TextView>(R.id.txt_home_events).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycler_home_courses).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycler_home_events).visibility = View.GONE

            this.sidebarItems.clear()
            this.sidebarItems.add(SidebarItem(-1, R.drawable.ic_home, getString(R.string.home), "", true, ""))
            this.sidebarItems.add(SidebarItem(-2, R.drawable.ic_profile, getString(R.string.my_account), "", false, ""))
            this.sidebarItems.add(SidebarItem(-4, R.drawable.ic_logout, getString(R.string.logout), "", false, ""))

            // Until the profile arrives the sidebar uses ProfileResponseHandler and whatever main
            // and secondary references the last bind left.
            val adapter = SidebarAdapter(sidebarItems, this
                , secondaryReference, secondaryTitle, mainReference, mainTitle)
            adapter.onItemClickListener = ProfileResponseHandler(this)
            findViewById<RecyclerView>(R.id.recycler_view_sidebar).layoutManager = LinearLayoutManager(findViewById<RecyclerView>(R.id.recycler_view_sidebar).context)
            findViewById<RecyclerView>(R.id.recycler_view_sidebar).adapter = adapter

            val apiClient = ApiClient(this)
            // The profile reply goes to ProfileResponseCallback; bindProfile in turn requests the
            // banners and, when points apply, the points balance.
            apiClient.get(SharedPrefManager.getInstance(this).getAccessToken(), "/profile/get", true, false, false, ProfileResponseCallback(this))
        }
        else {
            // The flag is consumed here, so only one resume is skipped per time it is set.
            skipRefresh = false
            startSliderAutoScroll()
        }
    }

    /**
     * Handles the same notification extras as onResume for an intent delivered to a running
     * instance. Only the delivered intent is read; the activity's own intent, which onResume
     * reads, is left as it was. A promotion or villa flag set here is acted on at the next
     * bindProfile.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val notificationType = intent?.getStringExtra("notification_type")
        val notificationEvent = intent?.getStringExtra("notification_event")
        val notificationPage = intent?.getStringExtra("notification_page")

        if(notificationType == "url") {
            // The !! holds because notification_type is non-null only when intent is non-null.
            intent!!.removeExtra("notification_type")
            val webViewIntent = Intent(this, WebViewActivity::class.java)
            webViewIntent.putExtra("firebase_module", "notifications")
            // No local shadows the parameter in this branch, so its extras are read directly.
            webViewIntent.putExtra("type", intent.getIntExtra("webView_type", 2))
            webViewIntent.putExtra("title", intent.getStringExtra("webView_title"))
            webViewIntent.putExtra("url", intent.getStringExtra("webView_url"))
            startActivity(webViewIntent)

            if(notificationPage == "notification") {
                logNotificationInboxTap(firebaseAnalytics, "url:" + intent.getStringExtra("webView_url"))
            }
            else {
                logPushNotificationTap(firebaseAnalytics, "url:" + intent.getStringExtra("webView_url"))
            }

            return
        }
        else if(notificationType == "deeplink") {
            intent!!.removeExtra("notification_type")

            when(notificationEvent) {
                "membership" -> {
                    val intent = Intent(this, RenewMembershipActivity::class.java)
                    startActivity(intent)

                    if(notificationPage == "notification") {
                        logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }
                    else {
                        logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }

                    return
                }

                //Promotion Deep Link
                "promotion" -> {
                    pendingPromotion = true
                    // intent here is the delivered parameter, smart-cast to non-null after the !!
                    // above.
                    promotionId = intent.getStringExtra("notification_id") ?: ""
                    promotionDealType = intent.getStringExtra("notification_dealType") ?: ""

                    if(promotionId.isNotEmpty() && promotionDealType.isNotEmpty()) {
                        if(notificationPage == "notification") {
                            logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent;id:$promotionId;deal_type:$promotionDealType")
                        }
                        else {
                            logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent;id:$promotionId;deal_type:$promotionDealType")
                        }
                    }
                    else {
                        if(notificationPage == "notification") {
                            logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent")
                        }
                        else {
                            logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent")
                        }
                    }
                }
                //UpcomingVillaBooking Deep Link
                "UpcomingVillaBooking" -> {
                    val intent = Intent(this, MyBookingActivity::class.java)
                    intent.putExtra("type", "villa_access")
                    startActivity(intent)

                    if(notificationPage == "notification") {
                        logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }
                    else {
                        logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }

                    return
                }
                //Villa Deep Link
                "villa" -> {
                    pendingVilla = true
                    villaId = intent.getStringExtra("notification_id") ?: ""

                    if(notificationPage == "notification") {
                        if(villaId.isNotEmpty()) {
                            logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent;id:$villaId")
                        }
                        else {
                            logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent")
                        }
                    }
                    else {
                        if(villaId.isNotEmpty()) {
                            logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent;id:$villaId")
                        }
                        else {
                            logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent")
                        }
                    }
                }
                //Notification Deep Link
                "notification" -> {
                    val intent = Intent(this, NotificationsActivity::class.java)
                    startActivity(intent)

                    if(notificationPage == "notification") {
                        logNotificationInboxTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }
                    else {
                        logPushNotificationTap(firebaseAnalytics, "deeplink:$notificationEvent")
                    }

                    return
                }
            }

            intent.removeExtra("notification_event")
        }
    }

    override fun onPause() {
        super.onPause()
        // Both handlers are cleared, which stops the slide loop while the screen is not visible.
        mainHandler.removeCallbacksAndMessages(null)
        sliderHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapters lets each RecyclerView release its adapter before the activity
        // goes away.
        findViewById<RecyclerView>(R.id.recycler_view_sidebar).adapter = null
        findViewById<RecyclerView>(R.id.recycler_facilities_villa).adapter = null
        findViewById<RecyclerView>(R.id.recycler_villa_for_you).adapter = null
        findViewById<RecyclerView>(R.id.recycler_home_clubhouse).adapter = null
        findViewById<RecyclerView>(R.id.recycler_home_courses).adapter = null
        findViewById<RecyclerView>(R.id.recycler_home_events).adapter = null

        // fetchLocation may never have run, so both the client and the callback are checked; a
        // SecurityException from removal is only printed.
        if(::fusedLocationClient.isInitialized && locationCallback != null) {
            try {
                fusedLocationClient.removeLocationUpdates(locationCallback!!)
            }
            catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clearing both handlers first keeps repeated calls from stacking loops. The first page change
     * comes 5 s after this call and then every 5 s from slideRunnable; with no banners nothing is
     * scheduled.
     */
    fun startSliderAutoScroll() {
        // Stop any existing callbacks
        mainHandler.removeCallbacksAndMessages(null)
        sliderHandler.removeCallbacksAndMessages(null)

        if (sliderItems.size > 0) {
            sliderHandler.postDelayed({
                mainHandler.post(slideRunnable)
            }, 5000)
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if called before fetchLocation assigns the
     * client.
     */
    fun requireFusedClient(): FusedLocationProviderClient {
        return fusedLocationClient
    }

    // Instance forms of the companion functions, as the home callbacks call them.
    fun fetchHomePage(isNearYou: Boolean) = fetchHomePage(this, isNearYou)

    fun fetchLocation() = fetchLocation(this)

    fun bindProfile(res: JSONObject) = bindProfile(this, res)

    fun bindBanners(array: JSONArray) = bindBanners(this, array)

    /**
     * Static helpers take the activity as a parameter and work through its findViewById and public
     * fields; the instance functions above forward to them.
     */
    companion object {

        // Rebuilds the slider from the banner array, keeping only entries whose banner_type_name
        // equals home in any letter case.
        fun bindBanners(layout: HomeActivity, array: JSONArray) {
            // Dots, adapter and items are cleared first, so a second call replaces the slider
            // instead of appending to it.
            layout.findViewById<LinearLayout>(R.id.ln_dot_layout_home).removeAllViews()
            layout.dotViews.clear()
            layout.findViewById<ViewPager2>(R.id.viewPager_home).adapter = null
            layout.sliderItems.clear()
            // This is where viewPagerHome is first assigned.
            layout.viewPagerHome = layout.findViewById<View>(R.id.viewPager_home) as ViewPager2

            for(i in 0 until array.length()) {
                val banners = array.optJSONObject(i)
                // url and cta_url go into SliderData in that order.
                val mappedURL = banners.optString("url")
                val redirectUrl = banners.optString("cta_url")

                if(banners.optString("banner_type_name").equals("home", true)) {
                    layout.sliderItems.add(SliderData(mappedURL, redirectUrl))
                }
            }

            val adapter = SliderAdapter(layout, layout.sliderItems,
                layout.firebaseAnalytics)
            layout.viewPagerHome.adapter = adapter

            // With clipping off and three offscreen pages, neighbouring banners are laid out
            // beside the current one.
            layout.viewPagerHome.clipToPadding = false
            layout.viewPagerHome.clipChildren = false
            layout.viewPagerHome.offscreenPageLimit = 3

            // A ViewPager2's first child is its internal RecyclerView; turning overscroll off
            // there removes the edge glow.
            val recyclerView = layout.viewPagerHome.getChildAt(0)
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

            val imgWidthDisplaySize : DisplayMetrics = DisplayMetrics()

            // API 30 and up reads real metrics from the activity's display; older versions read
            // the default display of the window manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                layout.display?.getRealMetrics(imgWidthDisplaySize)
            }
            else {
                layout.windowManager.defaultDisplay.getMetrics(imgWidthDisplaySize)
            }

            // Screen width less 20 dp on each side, scaled by 2.5/8 and used as the pager's
            // height. If widthPixels is 1080 and each dpToPx(20) gives 55, then 1080 - 110 = 970,
            // and 970 * 2.5 / 8 = 303.125, so the height is 303 px.
            val imageWidthRadius : Int = imgWidthDisplaySize.widthPixels - dpToPx(layout, 20f).toInt() - dpToPx(layout, 20f).toInt()
            val imageWidth : Int = imageWidthRadius.times(2.5).div(8f).toInt()
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageWidth)
            layout.viewPagerHome.layoutParams = params

            val compositePageTransformer = CompositePageTransformer()
            // 30 px of margin between pages.
            compositePageTransformer.addTransformer(MarginPageTransformer(30))
            layout.viewPagerHome.setPageTransformer(compositePageTransformer)

            // One dot per kept banner, with only the first drawn as selected.
            for(i in 0 until layout.sliderItems.size) {
                val itemLayout: View = layout.layoutInflater.inflate(R.layout.dot_layout, null, false)
                val imageView = itemLayout.findViewById<ImageView>(R.id.img_dot_layout)

                if(i == 0) {
                    imageView.setImageResource(R.drawable.selected_dot_2)
                }
                else {
                    imageView.setImageResource(R.drawable.default_dot_2)
                }

                layout.findViewById<LinearLayout>(R.id.ln_dot_layout_home).addView(itemLayout)
                layout.dotViews.add(itemLayout)
            }

            // The old callback is removed first so a rebind does not leave two callbacks firing on
            // each page change.
            layout.pageChangeCallback?.let { layout.viewPagerHome.unregisterOnPageChangeCallback(it) }
            val pageCallback = HomePageChangeCallback(layout)
            layout.pageChangeCallback = pageCallback
            layout.viewPagerHome.registerOnPageChangeCallback(pageCallback)

            // The pager and dots are hidden when no home banner is left, and auto scroll starts
            // only when there is at least one.
            if(layout.sliderItems.size > 0) {
                layout.findViewById<ViewPager2>(R.id.viewPager_home).visibility = View.VISIBLE
                layout.findViewById<LinearLayout>(R.id.ln_dot_layout_home).visibility = View.VISIBLE

                layout.startSliderAutoScroll()
            }
            else {
                layout.findViewById<ViewPager2>(R.id.viewPager_home).visibility = View.GONE
                layout.findViewById<LinearLayout>(R.id.ln_dot_layout_home).visibility = View.GONE
            }
        }

        // Builds the homepage request body and waits for the Firebase Messaging token task;
        // PostHomeCallback receives the body, client, access token, the /homepage/get path and
        // isNearYou when that task completes.
        @JvmStatic
        fun fetchHomePage(layout: HomeActivity, isNearYou: Boolean) {
            // Clears the flag set by fetchLocation.
            layout.locationPending = false
            val apiClient = ApiClient(layout)
            val accessToken = SharedPrefManager.getInstance(layout).getAccessToken()
            val jsonBodyMap = hashMapOf<String, Any>()

            val userLocation = JSONObject()

            // Without isNearYou, user_location is still sent, as an empty object.
            if(isNearYou) {
                userLocation.put("lat", layout.latitude)
                userLocation.put("lng", layout.longitude)
            }

            jsonBodyMap["user_location"] = userLocation
            val messaging = FirebaseMessaging.getInstance()

            messaging.token.addOnCompleteListener(PostHomeCallback(layout, jsonBodyMap, apiClient, accessToken, "/homepage/get", isNearYou))
        }

        // Fills the chat button, membership header, notification icon, category row and the
        // facilities, villa and clubhouse lists from the data object. Those four lists are cleared
        // first, while events and courses are left to bindProfile. A reply without data leaves the
        // views as they were while the lists are now empty.
        fun bindHomeData(layout: HomeActivity, res: JSONObject, isNearYou: Boolean) {
            layout.categoryItems.clear()
            layout.facilitiesItems.clear()
            layout.villaItems.clear()
            layout.clubhouseItems.clear()

            val data = res.optJSONObject("data")

            if(data != null) {
                val chatbot = data.optJSONObject("chat_bot")

                if(chatbot != null) {
                    val icon = chatbot.optString("icon")
                    val url = chatbot.optString("url")

                    // Android's optString returns the text null for a JSON null, which is what
                    // this compares against.
                    if(icon != "null") {
                        layout.findViewById<RelativeLayout>(R.id.rlt_chat).visibility = View.VISIBLE
                        layout.findViewById<ImageView>(R.id.img_home_chat).loadImageBase64(icon)
                        layout.findViewById<RelativeLayout>(R.id.rlt_chat).setOnClickListener(HomeHelpClickListener(layout, url))
                    }
                    else {
                        layout.findViewById<RelativeLayout>(R.id.rlt_chat).visibility = View.GONE
                    }
                }

                val user = data.optJSONObject("user")

                if(user != null) {
                    layout.findViewById<TextView>(R.id.txt_membership).text = user.optString("membership", "-")

                    // Parses a full English month name and year, then reformats it with
                    // formatMonthYear; a ParseException leaves the label as Exp: followed by
                    // nothing.
                    val expiryDate = try {
                        val previousFormat = SimpleDateFormat("MMMM yyyy", Locale.US)
                        val parsedDate = previousFormat.parse(user.optString("expiry_date"))
                        formatMonthYear(parsedDate as Date)
                    }
                    catch (e: ParseException) {
                        e.printStackTrace()
                        ""
                    }

                    layout.findViewById<TextView>(R.id.txt_member_expiry).text = "Exp: $expiryDate"
                }

                val notificationIcon = data.optString("notification_icon")

                // The notification button is hidden when the icon is a JSON null, and shown with
                // the decoded image otherwise.
                if(notificationIcon != "null") {
                    layout.findViewById<RelativeLayout>(R.id.rlt_notifications).visibility = View.VISIBLE
                    layout.findViewById<ImageView>(R.id.img_home_notification).loadImageBase64(notificationIcon)
                }
                else {
                    layout.findViewById<RelativeLayout>(R.id.rlt_notifications).visibility = View.GONE
                }

                val menuItems = data.optJSONArray("menu_items")

                // A missing menu_items leaves the old category row in place; an empty array clears
                // the row and hides it.
                if(menuItems != null) {
                    for(i in 0 until menuItems.length()) {
                        val menuItem = menuItems.optJSONObject(i)
                        // The image resource is 0, so the icon comes from the base64 string; an
                        // empty icon sets resource 0, which clears the image.
                        layout.categoryItems.add(CategoryImageData(menuItem.optInt("id"), menuItem.optString("menu"), 0, menuItem.optString("icon")))
                    }

                    layout.findViewById<LinearLayout>(R.id.ln_home_category).removeAllViews()
                    layout.categoryViews.clear()

                    for(i in 0 until layout.categoryItems.size) {
                        val itemView = layout.layoutInflater.inflate(R.layout.item_facilities_category, null, false)
                        // Equal weights share the row's spare width evenly among the categories.
                        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        layoutParams.weight = 1.0f
                        itemView.findViewById<TextView>(R.id.txt_facilities_category).setTextColor(Color.parseColor("#898989"))
                        itemView.findViewById<TextView>(R.id.txt_facilities_category).text = layout.categoryItems[i].name

                        if(layout.categoryItems[i].image == 0 && layout.categoryItems[i].base64 != "") {
                            itemView.findViewById<ImageView>(R.id.img_facilities_category).loadImageBase64(layout.categoryItems[i].base64)
                        }
                        else {
                            itemView.findViewById<ImageView>(R.id.img_facilities_category).setImageResource(layout.categoryItems[i].image)
                        }

                        // Every icon is tinted with the primary colour, whatever colours the image
                        // had.
                        itemView.findViewById<ImageView>(R.id.img_facilities_category).setColorFilter(layout.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
                        itemView.findViewById<RelativeLayout>(R.id.rlt_facilities_category).layoutParams = layoutParams
                        itemView.findViewById<RelativeLayout>(R.id.rlt_facilities_category).setOnClickListener(HomeMenuClickListener(layout, i))
                        layout.findViewById<LinearLayout>(R.id.ln_home_category).addView(itemView)
                        layout.categoryViews.add(itemView)
                    }

                    if(layout.categoryViews.size > 0) {
                        layout.findViewById<LinearLayout>(R.id.ln_home_category).visibility = View.VISIBLE
                    }
                    else {
                        layout.findViewById<LinearLayout>(R.id.ln_home_category).visibility = View.GONE
                    }
                }

                // The header text tells nearby results from the full list, following isNearYou.
                layout.findViewById<TextView>(R.id.txt_facilities_header).text = if(isNearYou) layout.getString(R.string.facilities_villa_near) else layout.getString(
                    R.string.facilities_all)
                val nearbyFacilities = data.optJSONArray("facilities")
                val nearbyVillas = data.optJSONArray("villa")
                val clubHouses = data.optJSONArray("clubHouses")

                if(nearbyFacilities != null) {
                    for(i in 0 until nearbyFacilities.length()) {
                        val facilities = nearbyFacilities.optJSONObject(i)
                        val id = facilities.optString("id")
                        val mappedURL = facilities.optString("image")
                        val title = facilities.optString("facility_name")
                        // optDouble gives NaN when distance is missing, which formats as NaN KM;
                        // 1.236 becomes 1.24 KM. The default locale picks the decimal separator.
                        val distance = facilities.optDouble("distance")
                        val desc = facilities.optString("detail")
                        layout.facilitiesItems.add(HomeFacilitiesVilla(id, mappedURL, String.format("%.2f", distance) + " KM", title, desc))
                    }

                    // The facilities section shows only when at least one facility came back.
                    if(layout.facilitiesItems.size > 0) {
                        layout.findViewById<RelativeLayout>(R.id.rlt_facilities_near_you).visibility = View.VISIBLE
                        layout.findViewById<RecyclerView>(R.id.recycler_facilities_villa).visibility = View.VISIBLE
                    }
                    else {
                        layout.findViewById<RelativeLayout>(R.id.rlt_facilities_near_you).visibility = View.GONE
                        layout.findViewById<RecyclerView>(R.id.recycler_facilities_villa).visibility = View.GONE
                    }

                    // A new adapter is built on every bind, with isNearYou passed through.
                    val layoutManager = LinearLayoutManager(layout, RecyclerView.HORIZONTAL, false)
                    layout.findViewById<RecyclerView>(R.id.recycler_facilities_villa).layoutManager = layoutManager
                    layout.findViewById<RecyclerView>(R.id.recycler_facilities_villa).adapter = FacilitiesAdapter3(layout.facilitiesItems, layout, isNearYou)
                }

                if(nearbyVillas != null) {
                    for(i in 0 until nearbyVillas.length()) {
                        val villa = nearbyVillas.optJSONObject(i)
                        val id = villa.optString("id")
                        val title = villa.optString("name")
                        val mappedURL = villa.optString("image")
                        val location = villa.optString("location")

                        layout.villaItems.add(HomeVillaData(id, mappedURL, title, location))
                    }

                    // The villa section shows only when at least one villa came back.
                    layout.findViewById<LinearLayout>(R.id.ln_home_villa_you).visibility = if(layout.villaItems.size > 0) View.VISIBLE else View.GONE
                    val layoutManager = LinearLayoutManager(layout, RecyclerView.HORIZONTAL, false)
                    layout.findViewById<RecyclerView>(R.id.recycler_villa_for_you).layoutManager = layoutManager
                    layout.findViewById<RecyclerView>(R.id.recycler_villa_for_you).adapter = HomeVillaAdapter(layout.villaItems, layout)
                }

                if(clubHouses != null) {
                    for(i in 0 until clubHouses.length()) {
                        val clubs = clubHouses.optJSONObject(i)
                        val id = clubs.optString("id")
                        val title = clubs.optString("club_house_name")
                        val mappedURL = clubs.optString("image")

                        // ClubhouseData gets an empty fourth value.
                        layout.clubhouseItems.add(ClubhouseData(id, mappedURL, title, ""))
                    }

                    // The clubhouse section shows only when at least one clubhouse came back.
                    layout.findViewById<LinearLayout>(R.id.ln_home_clubhouse).visibility = if(layout.clubhouseItems.size > 0) View.VISIBLE else View.GONE
                    val layoutManager = LinearLayoutManager(layout, RecyclerView.HORIZONTAL, false)
                    layout.findViewById<RecyclerView>(R.id.recycler_home_clubhouse).layoutManager = layoutManager
                    layout.findViewById<RecyclerView>(R.id.recycler_home_clubhouse).adapter = ClubhouseAdapter2(layout.clubhouseItems, layout)
                }


            }
        }

        // Applies the profile reply: header names, membership labels and expiry, points and renew
        // visibility, the stored profile list, the drawer menu and any pending deep link. It also
        // starts the banner request and, when points apply, the points request. getJSONObject and
        // getJSONArray throw JSONException when profile or menu is missing.
        fun bindProfile(layout: HomeActivity, res: JSONObject) {
            layout.sidebarItems.clear()

            val prefs = SharedPrefManager.getInstance(layout)
            // Stored profile data is cleared before the new profile list is saved further down.
            prefs.clearProfile()

            val profile = res.getJSONObject("profile")
            val name = profile.optString("full_name")
            val membership = profile.optString("membership_type", "")

            layout.findViewById<TextView>(R.id.txt_home_username).text = name
            layout.findViewById<TextView>(R.id.txt_sidebar_username).text = name

            val memberType = res.optString("member_type_desc")
            val userType = res.optString("user_type_desc")

            val apiClient = ApiClient(layout)
            // Banners are requested on every profile bind, and AllBannerCallback gets the reply.
            apiClient.get(SharedPrefManager.getInstance(layout).getAccessToken(), "/app_banner/get_all", true, false, false, AllBannerCallback(layout))

            var membership1 = ""
            var membership2 = ""
            var isTenant = false
            var isStaff = false
            var isVolunteer = false
            val membershipInfoArray = profile.optJSONArray("membership_info")

            if(membershipInfoArray != null) {
                // isStaff is true when exactly one membership entry exists; it is read only
                // together with isVolunteer.
                isStaff = membershipInfoArray.length() == 1

                for(i in 0 until membershipInfoArray.length()) {
                    val membershipInfo = membershipInfoArray.optJSONObject(i)
                    // Tenant and Corporate types are matched by exact text.
                    if(membershipInfo.optString("type", "") == "Tenant Membership") {
                        isTenant = true
                    }

                    if(membershipInfo.optString("type", "") == "Corporate Membership") {
                        isVolunteer = true
                    }

                    // Only the first two entries fill the labels, with the word Membership
                    // dropped, so Tenant Membership becomes Tenant.
                    if(i == 0) {
                        membership1 = membershipInfo.optString("type")
                        membership1 = membership1.replace(" Membership", "")
                        layout.firstMembershipExpiry = membershipInfo.optString("expired_date", "")
                    }

                    if(i == 1) {
                        membership2 = membershipInfo.optString("type")
                        membership2 = membership2.replace(" Membership", "")
                        layout.secondMembershipExpiry = membershipInfo.optString("expired_date", "")
                    }
                }
            }

            // With two memberships the toggle replaces the single label, and the expiry line is
            // rewritten from the first membership's date read through parseDateDashes.
            if(membership1.isNotEmpty() && membership2.isNotEmpty()) {
                layout.findViewById<TextView>(R.id.txt_membership_1).text = membership1
                layout.findViewById<TextView>(R.id.txt_membership_2).text = membership2
                layout.findViewById<TextView>(R.id.txt_membership).visibility = View.GONE
                layout.findViewById<LinearLayout>(R.id.ln_toggle_membership).visibility = View.VISIBLE
                val expiryDate = try {
                    formatMonthYear(parseDateDashes(layout.firstMembershipExpiry))
                }
                catch (e: ParseException) {
                    e.printStackTrace()
                    ""
                }
                layout.findViewById<TextView>(R.id.txt_member_expiry).text = "Exp: $expiryDate"
            }
            else {
                layout.findViewById<TextView>(R.id.txt_membership).visibility = View.VISIBLE
                layout.findViewById<LinearLayout>(R.id.ln_toggle_membership).visibility = View.GONE
            }

            // isPrimaryMembership picks the first or second stripped type; the result is read only
            // in the renew check.
            val type = if(layout.isPrimaryMembership) membership1 else membership2

            // Points and expiry show for any user type other than Affiliate, unless the member is
            // both volunteer and staff.
            if(!userType.equals("Affiliate", true) && (!isVolunteer || !isStaff)) {
                layout.findViewById<TextView>(R.id.txt_member_expiry).visibility = View.VISIBLE
                layout.findViewById<RelativeLayout>(R.id.rlt_my_points).visibility = View.VISIBLE
                layout.findViewById<View>(R.id.view_space_point).visibility = View.GONE

                // Renewal is offered only to individual members other than staff and volunteers
                if(!memberType.equals("family", true) && !memberType.equals("social", true) && !isTenant && (!isVolunteer || !isStaff)) {
                    // With two memberships, renew hides when the selected one is staff or
                    // volunteer; with one it always shows. Cases outside this block keep whatever
                    // visibility rlt_renew already had.
                    if(membership2.isNotEmpty()) {
                        val typeLowercase = type.lowercase(Locale.ENGLISH)
                        layout.findViewById<RelativeLayout>(R.id.rlt_renew).visibility =
                            if(typeLowercase != "staff" && typeLowercase != "volunteer") View.VISIBLE else View.GONE
                    }
                    else {
                        layout.findViewById<RelativeLayout>(R.id.rlt_renew).visibility = View.VISIBLE
                    }
                }

                val pointsApiClient = ApiClient(layout)
                // The points balance is requested only in this branch, and PointsBalanceCallback
                // gets the reply.
                pointsApiClient.get(SharedPrefManager.getInstance(layout).getAccessToken(), "/profile/get_points_balance", true, false, false, PointsBalanceCallback(layout))
            }
            else {
                layout.findViewById<RelativeLayout>(R.id.rlt_my_points).visibility = View.GONE
                layout.findViewById<View>(R.id.view_space_point).visibility = View.VISIBLE

                // When points are hidden, the expiry line is made visible only for a member who is
                // both volunteer and staff.
                if(isVolunteer && isStaff) {
                    layout.findViewById<TextView>(R.id.txt_member_expiry).visibility = View.VISIBLE
                }
            }

            // The profile list is built from the whole reply and saved in place of the profile
            // cleared above.
            val profileArray = buildProfileListJson(res)
            prefs.saveProfileList(profileArray)

            val profileHandphone = profile.optString("handphone")
            val profileUsername = profile.optString("username")
            val isTouchEnrollment = prefs.isTouchEnabled()
            val username = prefs.getUser()

            // The current name is stored for touch login only when the stored user matches the
            // profile's phone number or username.
            if(isTouchEnrollment && (profileHandphone == username || profileUsername == username)) {
                val editor = prefs.userPrefs.edit()
                editor.putString("current_name", name)
                editor.apply()
                editor.commit()
            }

            // Drawer order is home, account, the visible server items in reply order, then logout.
            layout.sidebarItems.add(SidebarItem(-1, R.drawable.ic_home, layout.getString(R.string.home), "", true, ""))
            layout.sidebarItems.add(SidebarItem(-2, R.drawable.ic_profile, layout.getString(R.string.my_account), "", false, ""))
            val menuArray = res.getJSONArray("menu")

            for(i in 0 until menuArray.length()) {
                val menuItem = menuArray.optJSONObject(i)
                val menuId = menuItem.optInt("menu_item_id")
                val menuName = menuItem.optString("menu_item_name")
                val menuIcon = menuItem.optString("icon")
                val isVisible = menuItem.optBoolean("is_visible")
                val referenceString = menuItem.optString("reference_string")

                // The menu ids below trigger side effects whether or not the item is visible in
                // the drawer.
                when(menuId) {
                    1 -> {
                        //Deep Link: Promotion
                        if(layout.pendingPromotion) {
                            layout.pendingPromotion = false

                            if(layout.promotionId.isNotEmpty() && layout.promotionDealType.isNotEmpty()) {
                                val intent = Intent(layout, PromotionDetailActivity::class.java)
                                intent.putExtra("id", layout.promotionId)
                                intent.putExtra("dealType", layout.promotionDealType)
                                layout.startActivity(intent)
                            }
                            else {
                                val intent = Intent(layout, PromotionDealsActivity::class.java)
                                layout.startActivity(intent)
                            }

                            return
                        }
                    }
                    3 -> {
                        // Menu id 3 fills the events section with one card that carries the item's
                        // reference string and name.
                        layout.eventItems.clear()
                        layout.eventItems.add(HomeEventsCourses(R.drawable.ic_home_event_new, "Look out for exciting events all-year round", referenceString))
                        layout.findViewById<TextView>(R.id.txt_home_events).visibility = View.VISIBLE
                        layout.findViewById<RecyclerView>(R.id.recycler_home_events).visibility = View.VISIBLE

                        layout.findViewById<RecyclerView>(R.id.recycler_home_events).apply {
                            layoutManager = LinearLayoutManager(context)
                            adapter = HomeEventsAdapter(layout.eventItems, layout, "event", menuName)
                        }
                    }
                    5 -> {
                        // These values are read after the loop when the sidebar adapter is built,
                        // so the loop must finish first.
                        layout.mainReference = referenceString
                        layout.mainTitle = menuName
                    }
                    10 -> {
                        layout.courseItems.clear()
                        // Menu id 10 fills the courses section the same way as events.
                        layout.courseItems.add(HomeEventsCourses(R.drawable.ic_home_course, "Enriching courses await you at HomeTeamNS", referenceString))
                        layout.findViewById<TextView>(R.id.txt_home_courses).visibility = View.VISIBLE
                        layout.findViewById<RecyclerView>(R.id.recycler_home_courses).visibility = View.VISIBLE

                        layout.findViewById<RecyclerView>(R.id.recycler_home_courses).apply {
                            layoutManager = LinearLayoutManager(context)
                            adapter = HomeEventsAdapter(layout.courseItems, layout, "course", menuName)
                        }
                    }
                    15 -> {
                        //Deep Link: Villa
                        if(layout.pendingVilla) {
                            layout.pendingVilla = false
                            val id = layout.villaId
                            val intent = Intent(layout, VillaActivity::class.java)

                            if(id.isNotEmpty()) {
                                intent.putExtra("isFromHome", true)
                                intent.putExtra("villaID", layout.villaId)
                            }

                            layout.startActivity(intent)
                            return
                        }
                    }
                    18 -> {
                        layout.featuredTitle = menuName
                    }
                    24 -> {
                        layout.secondaryReference = referenceString
                        layout.secondaryTitle = menuName
                    }
                }

                // Only is_visible decides the drawer entry, which gets resource 0 and the server's
                // icon string.
                if(isVisible) {
                    layout.sidebarItems.add(SidebarItem(menuId, 0, menuName, menuIcon, false, referenceString))
                }
            }

            layout.sidebarItems.add(SidebarItem(-4, R.drawable.ic_logout, layout.getString(R.string.logout), "", false, ""))
            val adapter = SidebarAdapter(layout.sidebarItems, layout, layout.secondaryReference, layout.secondaryTitle
                , layout.mainReference, layout.mainTitle)
            // The new adapter switches to SidebarItemClickHandler, and the old adapter is detached
            // before the new layout manager is set.
            adapter.onItemClickListener = SidebarItemClickHandler(layout)
            layout.findViewById<RecyclerView>(R.id.recycler_view_sidebar).adapter = null
            layout.findViewById<RecyclerView>(R.id.recycler_view_sidebar).layoutManager = LinearLayoutManager(layout.findViewById<RecyclerView>(R.id.recycler_view_sidebar).context)
            layout.findViewById<RecyclerView>(R.id.recycler_view_sidebar).adapter = adapter

            val memberId = profile.optString("crm_member_id", "")
            val memberTypeCode = profile.optString("member_type", "")
            val dateOfBirth = profile.optString("date_of_birth", "")
            val sharedPref = SharedPrefManager.getInstance(layout)

            // is_first_time defaults to true, so the first_login event is sent once for this
            // preferences store and the flag is then saved as false.
            if(sharedPref.generalPrefs.getBoolean("is_first_time", true)) {
                // The date of birth must be day/month/year split by slashes, for example
                // "05/11/1990" gives day 5, month 11, year 1990. Any other shape leaves the age
                // out of the event.
                val age = try {
                    val dob = dateOfBirth.split("/")
                    val day = dob[0].toInt()
                    val month = dob[1].toInt()
                    val birthDate = LocalDate.of(dob[2].toInt(), month, day)
                    val today = LocalDate.now()
                    val period = Period.between(birthDate, today)
                    "age:${period.years}"
                }
                catch (e: RuntimeException) {
                    ""
                }
                // membership here is membership_type from the profile, not the stripped membership
                // label.
                layout.firebaseAnalytics.logEvent("first_login", Bundle().apply {
                    // The value reads
                    // "id:<crm_member_id>;member:<membership_type>;age:<years>;type:<member_type>".
                    // The age is in whole years from Period.between, and is left out when the
                    // date of birth cannot be read.
                    putString("htns_login_data", "id:$memberId;member:${membership}${if(age.isNotEmpty()) ";$age" else ""};type:${memberTypeCode}")
                })
                val editor = sharedPref.generalPrefs.edit()
                editor.putBoolean("is_first_time", false)
                editor.apply()
                editor.commit()
            }
        }

        // Starts a location lookup: stores a fresh fused client, callback and location manager on
        // the activity, then either asks the user to turn location on or waits for the last known
        // location.
        fun fetchLocation(home: HomeActivity) {
            home.locationPending = true
            home.fusedLocationClient = LocationServices.getFusedLocationProviderClient(home)
            // The lastLocation task is requested before the provider check, though it is only
            // listened to when a provider is on.
            val locationRequest = home.requireFusedClient().lastLocation
            home.locationCallback = HomeLocationCallback(home)

            home.locationManager = home.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // Either the GPS or the network provider being on is enough.
            val gpsEnabled = home.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    home.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            if(!gpsEnabled) {
                val title = "Location Permission"
                val text = "Open Location Permission"
                val positiveButtonText = home.getString(R.string.positive_button_3)
                val negativeButtonText = home.getString(R.string.negative_button)

                // The two dialog listeners are told apart by 0 and 1 and are passed in the same
                // order as the two button texts.
                showConfirmDialog(home, title, text, positiveButtonText, negativeButtonText, HomeDialogClickListener(0, home), HomeDialogClickListener(1, home))
            }
            else {
                // The last known location goes to HomeLastLocationListener when the task
                // completes.
                locationRequest.addOnCompleteListener(HomeLastLocationListener(home))
            }
        }
    }
}
