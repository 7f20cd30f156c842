/*
 * Drives the login screen: saved preferences and the device's biometric support decide whether a
 * returning-user biometric view or the full phone-and-password form is shown, promotional banners
 * are fetched, and the phone login is performed. After a successful biometric prompt, onSuccess
 * reads the stored credentials and gets an FCM token, then calls postLoginByPhone. That method
 * stores the session tokens, registers the device token, may offer to turn on biometric login, and
 * finally calls navigateHome. The fields mobileNumber, password and fcmToken carry state between
 * these steps and must be filled before postLoginByPhone runs. The isFromVilla field and the
 * GlobalApp.wifiDisabledByUser flag together decide whether finishing login returns to the
 * previous screen or opens HomeActivity.
 */
package com.galvovik.hometeamns.view.login

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.ui.adapters.PagerAdapter
import app.biometric.BiometricAuthCallback
import app.biometric.BiometricCallback
import app.biometric.PermissionHelper
import app.biometric.PermissionStateListener
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.login.ui.BottomNavListener
import app.login.ui.EmptyTabListener
import app.login.ui.LoginAsAdapter
import app.login.ui.LoginSpinnerListener
import app.login.ui.SpaceStripWatcher
import app.util.logScreenView
import app.util.makeTextLinks
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.SliderData
import com.galvovik.hometeamns.utility.CustomTextField
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.HomeActivity
import com.karumi.dexter.Dexter
import java.util.concurrent.Executor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.LoginClickHandler

/**
 * Implements BiometricCallback, so results of the biometric flow arrive through onSuccess and
 * onErrorMessage below.
 */
@Suppress("DEPRECATION")
class LoginActivity : MainActivity(), BiometricCallback {

    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * True when the intent asked to return to the calling screen after login; navigateHome and
     * onBackPressed read it, and the guest link clears it.
     */
    var isFromVilla: Boolean = false
    /**
     * When true, the biometric view stays hidden, so the full form is shown.
     */
    var isChangePassword: Boolean = false
    /**
     * Sent as mobile_number by postLoginByPhone; it can hold the text "null" when no user is
     * stored, because the stored value goes through toString().
     */
    var mobileNumber: String = ""
    /**
     * Sent as password by postLoginByPhone, and saved with the user when biometric login is turned
     * on.
     */
    var password: String = ""
    /**
     * Must be set before postLoginByPhone runs, because that method stores it and registers it
     * with the server; onSuccess fills it from FirebaseMessaging.
     */
    var fcmToken: String = ""

    /**
     * Rebuilt by setupBanners on each successful banner fetch and handed to the PagerAdapter.
     */
    val banners = mutableListOf<SliderData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        title = "Login"
        // Reset on each creation, so onBackPressed takes its go-back branch only after
        // navigateHome has run on this screen.
        GlobalApp.wifiDisabledByUser = false

        // Initialize variables from intent
        isChangePassword = intent.getBooleanExtra("isChangePassword", false)
        // Both flags default to false when the extras are absent.
        isFromVilla = intent.getBooleanExtra("isFromVilla", false)

        // Initialize Firebase Analytics
        firebaseAnalytics = Firebase.analytics

        // Set up text links
        findViewById<TextView>(R.id.tv_continue_guest).makeTextLinks(
            this,
            Triple(
                false,
                Triple("Guest", "#FF7F3D", R.font.helvetica_neue_medium),
                LoginOptionClickListener(0, this)
            )
        )
        findViewById<TextView>(R.id.txt_read_instruction).makeTextLinks(
            this,
            Triple(
                false,
                Triple("Read Instructions", "#275799", R.font.helvetica_neue_medium),
                LoginOptionClickListener(1, this)
            )
        )

        // Request notification permission for Android 13 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The lambda ignores both arguments, so fetchBanners runs whenever the helper's
            // completion handler is called.
            val notificationHelper = PermissionHelper(this) { _, _ ->
                fetchBanners()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(
                    notificationHelper.activity,
                    "android.permission.POST_NOTIFICATIONS"
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Dexter asks for the permission, and PermissionStateListener receives the outcome
                // along with the helper.
                Dexter.withActivity(notificationHelper.activity)
                    .withPermissions("android.permission.POST_NOTIFICATIONS")
                    .withListener(PermissionStateListener(notificationHelper))
                    .check()
            } else {
                // Already granted: continue as if the request succeeded
                notificationHelper.completionHandler.invoke(true, false)
            }
        } else {
            // Below Android 13 no runtime notification permission is needed, so banners are
            // fetched at once.
            fetchBanners()
        }

        // Initialize mobile number input
        findViewById<CustomTextField>(R.id.ed_mobile_no).edText?.addTextChangedListener( SpaceStripWatcher(this))

        // Set up biometric authentication and UI components based on saved user data
        val sharedPrefManager = SharedPrefManager.getInstance(this)
        // A missing user becomes the text "null", which the checks below compare against.
        mobileNumber = sharedPrefManager.getUser().toString()
        val isTouchEnabled = sharedPrefManager.isTouchEnabled()
        val biometricManager = BiometricManager.from(this)
        // BIOMETRIC_WEAK accepts any enrolled biometric class; any other result, such as no
        // enrollment or no hardware, counts as unavailable.
        val isBiometricAvailable = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS

        // The same three-part condition drives every visibility switch below. When it holds, the
        // welcome block, fingerprint icon and "not you" link show, and the mobile field,
        // create-account button and guest link hide; otherwise the reverse.
        findViewById<RelativeLayout>(R.id.rlt_welcome).visibility = if (isBiometricAvailable && isTouchEnabled && !isChangePassword) View.VISIBLE else View.GONE
        if (isBiometricAvailable && isTouchEnabled && !isChangePassword) {
            // A missing name becomes "null" and leaves the name view unchanged.
            val currentName = (sharedPrefManager.userPrefs.getString("current_name", null) as String?).toString()
            if (currentName != "null") {
                findViewById<TextView>(R.id.tv_full_name).text = currentName
            }
        }
        findViewById<ImageView>(R.id.ib_fingerPrint).visibility = if (isBiometricAvailable && isTouchEnabled && !isChangePassword) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_not_you).visibility = if (isBiometricAvailable && isTouchEnabled && !isChangePassword) View.VISIBLE else View.GONE
        findViewById<CustomTextField>(R.id.ed_mobile_no).visibility = if (isBiometricAvailable && isTouchEnabled && !isChangePassword) View.GONE else View.VISIBLE
        // The field is prefilled whenever a user is stored and touch is enabled, even when the
        // field itself is hidden.
        if (mobileNumber != "null" && isTouchEnabled) {
            findViewById<CustomTextField>(R.id.ed_mobile_no).edText?.setText(mobileNumber)
        }
        findViewById<Button>(R.id.btn_create_account).visibility = if (isBiometricAvailable && isTouchEnabled && !isChangePassword) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlt_continue_guest).visibility = if (isBiometricAvailable && isTouchEnabled && !isChangePassword) View.GONE else View.VISIBLE

        // Set up spinner
        val loginAsList = arrayOf("HomeTeamNS Members", "HomeTeamNS Family", "Affiliate")
        val adapter = LoginAsAdapter(this, loginAsList, this, R.layout.drop_down_layout, R.id.txt_drop_down_item, loginAsList)
        findViewById<Spinner>(R.id.spinner_login_as).adapter = adapter
        findViewById<Spinner>(R.id.spinner_login_as).onItemSelectedListener = LoginSpinnerListener(this)

        // Set up click listeners
        findViewById<RelativeLayout>(R.id.rlt_forgot_password).setOnClickListener(LoginClickHandler(0, this))
        findViewById<Button>(R.id.btn_create_account).setOnClickListener(LoginClickHandler(1, this))
        findViewById<RelativeLayout>(R.id.rlt_update_portal).setOnClickListener(LoginClickHandler(2, this))
        findViewById<Button>(R.id.btn_login).setOnClickListener(LoginClickHandler(3, this))
        findViewById<TextView>(R.id.tv_not_you).setOnClickListener(LoginClickHandler(4, this))
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(LoginClickHandler(5, this))

        // Set up bottom navigation
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bottomNavigationView.setOnItemSelectedListener(BottomNavListener(this, this))
    }

    override fun onResume() {
        super.onResume()
        // Auto-init is turned on again at every resume, so FCM keeps generating tokens
        // automatically while this screen is in use.
        val firebaseMessaging = FirebaseMessaging.getInstance()
        firebaseMessaging.isAutoInitEnabled = true
        logScreenView(firebaseAnalytics, "login")
    }

    /**
     * A back press after navigateHome in the villa flow goes back one step. Any other back press
     * calls finishAffinity, which closes every activity of this task affinity instead of returning
     * to earlier screens.
     */
    override fun onBackPressed() {
        if (isFromVilla && GlobalApp.wifiDisabledByUser) {
            // Cleared so that a later back press takes the finishAffinity branch.
            isFromVilla = false
            onBackPressedDispatcher.onBackPressed()
        } else {
            finishAffinity()
        }
    }

    /**
     * Loads all banners, stores the raw array in preferences and shows the login ones. A status
     * other than "success", or a null response, is ignored without any message.
     */
    private fun fetchBanners() {
        val apiClient = ApiClient(this)
        val url = "/app_banner/get_all"

        apiClient.get(null, url, true, false) { status, response, _ ->
            if (status == "success" && response != null) {
                try {
                    val jsonObject = JSONObject(response)
                    // optBoolean yields false when is_success is missing, which leads to the alert
                    // branch.
                    val isSuccess = jsonObject.optBoolean("is_success")
                    val responseMessage = jsonObject.optString("response_message")

                    if (isSuccess) {
                        val data = jsonObject.optJSONObject("data")
                        data?.let { dataObj ->
                            val bannersArray = dataObj.optJSONArray("banners")
                            // The stored banners are cleared and replaced only when a banners
                            // array is present; a missing data or banners key keeps the old stored
                            // list and shows nothing.
                            if (bannersArray != null) {
                                SharedPrefManager.getInstance(this).clearBanners()
                                SharedPrefManager.getInstance(this).setBannerList(bannersArray.toString())
                                setupBanners(this, bannersArray)
                            }
                        }
                    } else {
                        // responseMessage is empty when its key is missing.
                        showDismissableAlert(this, "", responseMessage)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Malformed JSON shows the generic error string instead of a server message.
                    showDismissableAlert(this, "", getString(R.string.general_api_error_message))
                }
            }
        }

    }

    /**
     * Sends mobileNumber and password to the phone login endpoint and chains every later step
     * inside the callbacks, so each runs only after the server answers. Statuses other than
     * "success" do nothing, and a null response does nothing either.
     */
    fun postLoginByPhone(activity: LoginActivity) {
        var refreshToken = ""
        var accessToken = ""
        var failureTitle = ""
        val apiClient = ApiClient(activity)
        val url = "/login/mobile"

        val params = hashMapOf(
            "mobile_number" to mobileNumber,
            "password" to password
        )

        apiClient.post(null,url, true, params, false, true) { status, response, _ ->
            when (status) {
                "success" -> {
                    if (response != null) {
                        try {
                            val jsonObject = JSONObject(response)
                            val isSuccess = jsonObject.optBoolean("is_success")
                            val responseMessage = jsonObject.optString("response_message")

                            if (isSuccess) {
                                // getJSONObject throws when data is missing, which lands in the
                                // JSONException branch with the generic error.
                                val data = jsonObject.getJSONObject("data")
                                refreshToken = data.optString("refresh_token")
                                accessToken = data.optString("access_token")

                                val sharedPrefManager = SharedPrefManager.getInstance(activity)
                                sharedPrefManager.saveTokens(accessToken.toString(), refreshToken.toString())
                                // The previously stored FCM token is cleared before the current
                                // fcmToken is saved.
                                sharedPrefManager.clearToken()
                                sharedPrefManager.saveToken(fcmToken)

                                val apiClient = ApiClient(activity)
                                val url = "/notification/new_connected_device"

                                val params2 = hashMapOf(
                                    "token" to fcmToken
                                )

                                // The new access token authenticates the device registration; the
                                // biometric step in this callback runs without checking status2 or
                                // response2.
                                apiClient.post(accessToken,url, true, params2, false, true) { status2, response2, _ ->

                                    val biometricManager = BiometricManager.from(this)
                                    if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                                        val sharedPrefManager = SharedPrefManager.getInstance(this)
                                        val email = sharedPrefManager.getUser().toString()
                                        // The offer dialog appears when biometric login is off, or
                                        // when the stored user differs from the number that just
                                        // logged in.
                                        if (!sharedPrefManager.isTouchEnabled() || mobileNumber != email) {
                                            val builder = AlertDialog.Builder(this)
                                            val view = layoutInflater.inflate(R.layout.dialog_fingerprint, null)
                                            val btnAllow = view.findViewById<Button>(R.id.btn_allow)
                                            val btnSkip = view.findViewById<Button>(R.id.btn_skip)
                                            builder.setView(view)
                                            val dialog = builder.create()
                                            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
                                            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                            // Not cancelable, so the user has to pick Allow or
                                            // Skip.
                                            dialog.setCancelable(false)
                                            dialog.show()
                                            logScreenView(
                                                this.firebaseAnalytics,
                                                "biometric_login_setting"
                                            )

                                            btnAllow.setOnClickListener {
                                                // The credentials are saved before the prompt
                                                // starts, so onSuccess can read them back after
                                                // authentication.
                                                sharedPrefManager.saveUser(mobileNumber, password)
                                                // Allow does not navigate here; if authentication
                                                // succeeds, onSuccess sets touch_enabled and logs in
                                                // again through postLoginByPhone.
                                                this.onClickBiometrics(it)
                                                dialog.dismiss()
                                            }
                                            btnSkip.setOnClickListener {
                                                navigateHome(activity)
                                                dialog.dismiss()
                                            }
                                        } else {
                                            // Biometric login is already set up for this same
                                            // user, so the credentials are refreshed and the user
                                            // goes home without being asked.
                                            sharedPrefManager.saveUser(mobileNumber, password)
                                            navigateHome(activity)
                                        }
                                    } else {
                                        navigateHome(activity)
                                    }
                                }

                            } else {
                                failureTitle = ""
                                showDismissableAlert(activity, failureTitle, responseMessage)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            failureTitle = ""
                            showDismissableAlert(
                                activity,
                                failureTitle,
                                activity.getString(R.string.general_api_error_message)
                            )
                        }
                    }
                }
            }
        }

    }

    // Function for setting up the banners
    private fun setupBanners(activity: LoginActivity, sliderData: JSONArray) {
        // Clearing first keeps repeated fetches from stacking duplicate banners.
        activity.banners.clear()
        val viewPager = activity.findViewById<ViewPager2>(R.id.viewPager)

        // Set the the different heights for the banner layout
        val displayMetrics = DisplayMetrics()
        // Android R and later get the display from the activity; earlier versions use the window
        // manager's default display.
        val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display
        } else {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay
        }
        display?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // getRealMetrics reports the full display size, without subtracting system
                // decoration.
                it.getRealMetrics(displayMetrics)
            } else {
                @Suppress("DEPRECATION")
                it.getMetrics(displayMetrics)
            }
        }
        val bannerWidth = displayMetrics.widthPixels
        val heightRatio = 3.5
        // The height is the width times 3.5 over 8, an 8:3.5 shape; a 1080-pixel-wide display
        // gives 1080 × 3.5 / 8 = 472.5, which toInt cuts to 472 pixels.
        val bannerHeight = ((bannerWidth * heightRatio) / 8).toFloat()
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight.toInt())
        viewPager.layoutParams = layoutParams


        // Parse JSON array to list of SliderData objects
        for (i in 0 until sliderData.length()) {
            val imageUrl = sliderData.optJSONObject(i).optString("url")
            val ctaUrl = sliderData.optJSONObject(i).optString("cta_url")
            val bannerType = sliderData.optJSONObject(i).optString("banner_type_name")

            // Only entries whose banner_type_name is "login", in any letter case, are shown; the
            // stored list still keeps every type.
            if (bannerType.equals("login", ignoreCase = true)) {
                activity.banners.add(SliderData(imageUrl, ctaUrl))
            }
        }

        // Set up the ViewPager with the PagerAdapter
        val adapter = PagerAdapter(activity.banners, activity, activity.firebaseAnalytics)
        viewPager.adapter = adapter

        // Set up TabLayout with ViewPager
        val tabLayout: TabLayout = activity.findViewById(R.id.tabLayout)
        // attach() fills the TabLayout with one tab per adapter page and keeps the tab selection
        // in step with the pager.
        TabLayoutMediator(tabLayout, viewPager, EmptyTabListener.instance).attach()
    }

    /**
     * The view argument is not used; the Allow button passes the clicked view.
     */
    fun onClickBiometrics(view: View) {
        // Builder.build() checks that the title is set and that no negative text is given while
        // device credential authentication is allowed.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Log In")
            .setSubtitle("Enter biometric credentials to proceed.")
            .setDescription("Input your Fingerprint or FaceID to ensure it's you!")
            .setConfirmationRequired(true)
            .setDeviceCredentialAllowed(true)
            .build()
        // The callbacks run on the main thread, so they may touch views and start activities.
        val executor: Executor = ContextCompat.getMainExecutor(this)
        val authenticationCallback = BiometricAuthCallback(this)
        // The activity hosts the prompt, and BiometricAuthCallback is given the activity.
        androidx.biometric.BiometricPrompt(this, executor, authenticationCallback).authenticate(promptInfo)
    }

    /**
     * Turns biometric login on, loads the stored number and password into the shared fields, then
     * fetches an FCM token before logging in, because postLoginByPhone registers that token.
     */
    override fun onSuccess(result: BiometricPrompt.AuthenticationResult) {
        SharedPrefManager.getInstance(this).userPrefs.edit().putBoolean("touch_enabled", true).apply()
        // A missing stored password becomes the text "null".
        password = (SharedPrefManager.getInstance(this).userPrefs.getString("user_pwd", null) as String?).toString()
        mobileNumber = SharedPrefManager.getInstance(this).getUser().toString()

        val firebaseMessaging = FirebaseMessaging.getInstance()
        firebaseMessaging.token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                // If no token can be fetched, login stops with a short message and
                // postLoginByPhone is not called.
                showShortToast(this@LoginActivity, "Unable to login")
                return@addOnCompleteListener
            }
            // Get new FCM registration token
            fcmToken = task.result.toString()
            postLoginByPhone(this)
        }
    }

    /**
     * Only shows the message; errorCode is not used and the screen stays as it is.
     */
    override fun onErrorMessage(errorCode: Int, errorMessage: String) {
        Toast.makeText(this, "Biometric login failed. Error: $errorMessage", Toast.LENGTH_SHORT)
            .show()
    }

    companion object {

        const val DEFAULT_VALUE = 0

        /**
         * JvmStatic exposes this as a static method to Java callers.
         */
        @JvmStatic
        fun navigateHome(activity: LoginActivity) {

            // Helper function to navigate to the next page
            val view = activity.currentFocus
            if (view != null) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }

            // In the villa flow, the flag set here makes onBackPressed take its go-back branch
            // instead of finishAffinity.
            if (activity.isFromVilla) {
                GlobalApp.wifiDisabledByUser = true
                activity.onBackPressed()
            } else {
                val intent = Intent(activity, HomeActivity::class.java)
                // NEW_TASK together with CLEAR_TASK clears the existing task, so HomeActivity
                // becomes its only activity and back does not return to login.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
            }
        }
    }
}
