package com.galvovik.hometeamns

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import app.location.LastLocationListener
import app.location.LocationUpdateCallback
import com.android.volley.Request
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.android.volley.toolbox.Volley
import com.galvovik.hometeamns.models.WifiData
import com.galvovik.hometeamns.utility.showCustomNoticeDialog
import java.lang.ref.WeakReference
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

class GlobalApp : Application() {

    lateinit var locationManager: LocationManager
    lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    lateinit var cm: ConnectivityManager
    lateinit var locationCallback: LocationCallback
    @JvmField
    var latitude = 0.0
    @JvmField
    var longitude = 0.0
    var activityRef = WeakReference<Activity>(null)
    private val requestQueue by lazy { Volley.newRequestQueue(applicationContext) }


    companion object {
        private var instance: GlobalApp? = null

        // Returns null until onCreate has run, because instance is only set there.
        @Synchronized
        fun getInstance(): GlobalApp? {
            return instance
        }

        @JvmField
        var wifiSuggestionsEnabled = false
        lateinit var suggestedWifiList: List<WifiData>
        var locationReady = false

        val TAG = GlobalApp::class.java.simpleName

        var requestInProgress = false

        var wifiSettingsOpened = false

        var connectedViaSuggestion = false

        var wifiDeclined = false

        var suggestionPending = false

        var loggedIn = false

        var wifiDisabledByUser = false

        @JvmField
        var termsVersion = ""

        @JvmField
        var userId = ""

        var userName = ""

        var userEmail = ""

        var memberId = ""

        var accessToken = ""

        var deviceToken = ""

        var appVersion = ""

        // All posts go to the main looper, so the polling runnable and the dialog always run on
        // the UI thread. Every removeCallbacksAndMessages(null) on this shared handler clears
        // everything posted to it, not just the polling runnable.
        val mainHandler = Handler(Looper.getMainLooper())

        var pendingWifiId = ""
        var pendingWifiPass = ""
        var pendingWifiList: List<WifiData> = ArrayList()

        // Guest villa-access session, kept only when "remember me" is ticked on the guest OTP
        // screen: the guest's email, and the access token the guest menu passes on as
        // guest_access_token. userId holds the guest's mobile.
        @JvmField
        var sessionToken = ""

        @JvmField
        var deviceId = ""

        // Guest e-wallet login: the mobile number (termsVersion holds the email).
        @JvmField
        var accountName = ""

        // Villa access id to open once My Bookings has loaded (set with locationReady).
        var apiBaseUrl = ""

        // Transaction reference handed back when leaving the payment options screen: renewal
        // payments use authToken, corporate payments use portalHost. Each is cleared once read.
        @JvmField
        var authToken = ""

        @JvmField
        var portalHost = ""

        var isPaymentPending = false

        /** Stores (or, with empty strings, clears) the remembered guest villa-access session. */
        fun saveLoginState(email: String, mobile: String, accessToken: String) {
            sessionToken = email
            userId = mobile
            deviceId = accessToken
        }
    }

    init {
        // callback binding the process to an available network; it is never registered
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                connectedViaSuggestion = true
                suggestionPending = false
                cm.bindProcessToNetwork(network)
            }

            override fun onUnavailable() {
                super.onUnavailable()
                suggestionPending = false
            }
        }
    }


    override fun onCreate() {
        super.onCreate()
        // Publishes this Application for getInstance(); nothing assigns it earlier.
        instance = this
    }

    /**
     * Adds a request to the shared Volley request queue.
     *
     * @param <T>   the type of the response expected from the request
     */
    fun <T> addToQueue(request: Request<T>, tag: String) {
        TextUtils.isEmpty(tag)

        val mRequestQueue = requestQueue
        mRequestQueue.add(request)
    }

    /**
     * With location services allowed get coordinates;
     * if coordinates intersect with any of the wifi suggestions we have available
     * prompt user to ask for redirection to suggested wifi network
     *
     * @param wifiSSIDList list of available wifi suggestions
     *
     */
    fun requestWifiConnection(wifiSSIDList: List<WifiData>) {
        // Drops any runnable still queued from an earlier call, so only one 5-second polling loop
        // runs at a time.
        mainHandler.removeCallbacksAndMessages(null)
        cm =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // unless the user declined to connect to the suggested wifi networks
        if (!wifiDeclined) {

            // This runnable reposts itself with a 5000 ms delay on every path that cannot prompt
            // yet. It stops when the dialog is shown, when Wi-Fi is already connected, or when a
            // suggestion is pending or already connected.
            mainHandler.post(object : Runnable {
                override fun run() {
                    //check if both are granted access locations
                    val firstPermission: Int = ContextCompat.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    // Both fine and coarse location must be granted; if either is missing, check
                    // again in 5 seconds.
                    if (firstPermission == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {

                        /**
                         * ensure one location service is enabled
                         */
                        locationManager =
                            getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        val gpsEnabled: Boolean =
                            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

                        // Either GPS or the network provider is enough; with both off, check again
                        // in 5 seconds.
                        if (gpsEnabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            /**
                             * get most recent location coordinates
                             */
                            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this@GlobalApp)
                            val lastLocation = mFusedLocationProviderClient.lastLocation
                            locationCallback = LocationUpdateCallback(this@GlobalApp)

                            // obtained last location coordinates
                            lastLocation.addOnCompleteListener(LastLocationListener<Any>(this@GlobalApp))


                            // location coordinates falls within one of the given wifi suggestions definitions
                            var learnedWifi = false
                            // -1.0 means no in-range network has been found yet; the first match
                            // always replaces it.
                            var closestDistance = -1.0
                            var learnedWifiId = ""
                            var learnedWifiPass = ""

                            // ensure one of the location coordinates is set
                            if (latitude != 0.0 && longitude != 0.0) {

                                /**
                                 * go through available existing learned suggested wifi set of networks
                                 * Haversine formula disance
                                 * returns distance between user location and wifi in metres
                                 */
                                for (wifiDetail in wifiSSIDList.indices) {
                                    val lat1 = latitude
                                    val lon1 = longitude
                                    val lat2 = wifiSSIDList[wifiDetail].clubhouseLat
                                    val lon2 = wifiSSIDList[wifiDetail].clubhouseLong

                                    //6371 radius of earth in km
                                    val r: Int = 6371
                                    val dLat: Double = toRadians(lat2 - lat1)
                                    val dLon: Double = toRadians(lon2 - lon1)
                                    val a2: Double = sin(dLat / 2) * sin(dLat / 2) +
                                            sin(dLon / 2) * sin(dLon / 2) * cos(
                                        toRadians(
                                            lat1
                                        )
                                    ) * cos(toRadians(lat2))
                                    // Central angle in radians; r * c gives kilometres on a sphere
                                    // of radius 6371.
                                    val c: Double = 2 * atan2(sqrt(a2), sqrt(1 - a2))

                                    // convert to metres
                                    val distance = round(r * c * 1000)

                                    // overlays coordinates with one of the wifi hotspot
                                    // we always want to connect to the closest wifi hotspot if more than one within radius for our location
                                    if (distance <= wifiSSIDList[wifiDetail].clubhouseRadius &&
                                        (closestDistance == -1.0 || distance < closestDistance)
                                    ) {
                                        learnedWifiId = wifiSSIDList[wifiDetail].wifiID
                                        learnedWifiPass = wifiSSIDList[wifiDetail].wifiPass
                                        closestDistance = distance

                                        // user falls within one of learned and saved wifi locations
                                        learnedWifi = true
                                    }
                                }

                                // if coordinates overlap with one or more of the suggested wifi ssid
                                if (learnedWifi) {
                                    // start checks on whether connected to a wifi network
                                    val connectionInfo: ConnectivityManager =
                                        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                    val network: Network? =
                                        connectionInfo.activeNetwork
                                    // Only a Wi-Fi transport counts as connected. Cellular,
                                    // ethernet and anything else leave this false, so a user on
                                    // mobile data is still prompted.
                                    var connected = false
                                    if (network != null) {
                                        val checkNetwork: NetworkCapabilities? =
                                            connectionInfo.getNetworkCapabilities(network)
                                        if (checkNetwork != null) {
                                            connected =
                                                checkNetwork.run {
                                                    when {
                                                        hasTransport(
                                                            NetworkCapabilities.TRANSPORT_WIFI
                                                        ) -> true
                                                        hasTransport(
                                                            NetworkCapabilities.TRANSPORT_CELLULAR
                                                        ) -> false
                                                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> false
                                                        else -> false
                                                    }
                                                }
                                        }
                                    }
                                    // if not connected to a network
                                    if (!connected && !connectedViaSuggestion && !suggestionPending) {
                                        // The activity is held weakly, so it may be gone. A
                                        // missing or finishing activity means no dialog, and the
                                        // check repeats in 5 seconds.
                                        val context = activityRef.get()
                                        if (context != null && !context.isFinishing) {
                                            // Records the chosen network in shared state before
                                            // the dialog opens.
                                            pendingWifiId = learnedWifiId
                                            pendingWifiPass = learnedWifiPass
                                            pendingWifiList = wifiSSIDList

                                            showCustomNoticeDialog(
                                                activity = context,
                                                title = "Wi-Fi Access",
                                                message = "To log in with Harbourline Free Wi-Fi service, click “Allow” to connect.<br><br>By connecting to the Wi-Fi, I have read and agree to <font color='#FF7F3D'><a href='https://www.harbourline.example/wifi/'>Harbourline Wi-Fi Access Acceptable Use Policy</a></font>.",
                                                isCenter = false,
                                                isHtml = true,
                                                positive = "Allow",
                                                negative = "Deny",
                                                positiveCompletion = {
                                                    val manager =
                                                        getSystemService(Context.WIFI_SERVICE) as WifiManager

                                                    if (manager.isWifiEnabled) {
                                                        // The settings flag is cleared here because this
                                                        // path connects directly.
                                                        wifiSettingsOpened = false

                                                        // if Android version 10 or above we use NetworkSuggestions API

                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                            suggestWifiNetwork(
                                                                learnedWifiId,
                                                                learnedWifiPass,
                                                                wifiSSIDList
                                                            )
                                                        } else {
                                                            connectLegacyWifi(
                                                                learnedWifiId,
                                                                learnedWifiPass
                                                            )
                                                        }

                                                    } else {
                                                        // With Wi-Fi off, the user is sent to the system
                                                        // settings instead; the flag records that the
                                                        // settings screen was opened.
                                                        wifiSettingsOpened = true
                                                        val intent =
                                                            Intent(Settings.ACTION_WIFI_SETTINGS)
                                                        context.startActivity(intent)
                                                    }
                                                    it?.dismiss()
                                                },
                                                negativeCompletion = {
                                                    // decided not to proceed with using our WIFI network
                                                    wifiDeclined = true
                                                    mainHandler.removeCallbacksAndMessages(null)
                                                    it?.dismiss()
                                                }
                                            )
                                        }
                                        else {
                                            mainHandler.postDelayed(this, 5000)
                                        }
                                    } // already connected or a suggestion is pending
                                } else {
                                    // coordinates not intercepting one of suggested coordinates
                                    mainHandler.postDelayed(this, 5000)
                                }
                            } else {
                                // could not retrieve coordinates
                                mainHandler.postDelayed(this, 5000)
                            }
                        } else {
                            // neither location provider enabled scenario
                            mainHandler.postDelayed(this, 5000)
                        }
                    } else {
                        // either coarse or fined location hasn't been allowed permission
                        mainHandler.postDelayed(this, 5000)
                    }
                }
            })
        }
    }

    fun toRadians(value: Double): Double {
        // Degrees to radians. Example: 180.0 gives PI and 90.0 gives PI / 2.
        return value * PI / 180
    }

    // Attempt to connect using WifiManager API (for Api pre 29)
    @SuppressLint("MissingPermission")
    fun connectLegacyWifi(ssid: String, passphrase: String) {
        val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wifiManager.isWifiEnabled) {
            // The network is configured and enabled below only after Wi-Fi has been switched on
            // here.
            wifiManager.isWifiEnabled = true
        }
        val conf = WifiConfiguration()
        // WifiConfiguration takes the SSID and passphrase wrapped in double quotes. Example: ssid
        // Club is stored as "Club", quotes included.
        conf.SSID = "\"$ssid\""
        conf.preSharedKey = "\"$passphrase\""
        wifiManager.addNetwork(conf)
        val list = wifiManager.configuredNetworks
        for (i in list) {
            // The comparison uses the same quoted form that was stored above. The break stops at
            // the first matching configuration.
            if (i.SSID != null && i.SSID == "\"" + ssid + "\"") {
                // Disconnect, then enable with disableOthers = true, then reconnect, so the device
                // moves to the matched network instead of staying on the current one.
                wifiManager.disconnect()
                wifiManager.enableNetwork(i.networkId, true)
                wifiManager.reconnect()
                break
            }
        }
    }

    // Ask to connect to given suggested networks (for Api 29+)
    fun suggestWifiNetwork(ssid: String, passphrase: String, wifiSSIDList: List<WifiData>) {

        // Set before the suggestion is added so the polling check sees a pending suggestion and
        // does not prompt again. It is reset on any non-success status.
        suggestionPending = true
        // suggestedWifiList is lateinit, so reading it before the first call here throws
        // UninitializedPropertyAccessException.
        suggestedWifiList = wifiSSIDList

        val suggestion1 = WifiNetworkSuggestion.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase(passphrase)
            .build()


        val suggestionsList = ArrayList<WifiNetworkSuggestion>()
        suggestionsList.add(suggestion1)

        val wifiManager =
            getSystemService(WIFI_SERVICE) as WifiManager
        val status = wifiManager.addNetworkSuggestions(suggestionsList)
        if (status != WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
            // Errors other than a duplicate are only logged. Execution then continues and the
            // receiver is still registered below.
            suggestionPending = false

            // suggestion already added: remove it and add it again
            if (status == WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE) {
                // Removing the existing suggestion and recursing re-adds it with the current
                // passphrase. The recursive call registers its own receiver, so this call returns
                // early.
                wifiManager.removeNetworkSuggestions(suggestionsList)
                suggestWifiNetwork(ssid, passphrase, wifiSSIDList)
                return
            }
            // Log error message based on status.
            Log.d("Wifi Status: ", status.toString())
        }

        // Wait for post connection broadcast to one of the suggestions
        val intentFilter =
            IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)

        val broadcastReceiver: WifiSuggestionReceiver = WifiSuggestionReceiver()

        val context = activityRef.get()
        if (context != null && !context.isFinishing) {
            // The receiver is registered on the activity, not the application, and only while a
            // live activity is held.
            context.registerReceiver(broadcastReceiver, intentFilter)
        }
    }

    fun cancelPendingWifiChecks() {
        mainHandler.removeCallbacksAndMessages(null)
    }


}
