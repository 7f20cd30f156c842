/*
 * Keeps app state in eight encrypted preference files, one per area: sign-in tokens, the saved
 * user, a push token, profile, booking hints, banners, permissions and general settings. A single
 * AES-256-GCM master key protects them all. Callers get the one shared instance from getInstance,
 * then read or write strings and booleans under fixed keys. Reads return null or false for a key
 * that was never written. Being logged in means only that an access token is stored, and clearAuth
 * wipes the profile file along with the tokens.
 */
package app.storage

import android.content.Context
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SharedPrefManager(mCtx: Context) {
    /**
     * The same master key protects every file below; key names use AES-256-SIV, which maps a given
     * name to the same encrypted name each time so lookups can find it, and values use
     * AES-256-GCM.
     */
    private val masterKey = MasterKey.Builder(mCtx)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    @JvmField
    val authPrefs = EncryptedSharedPreferences.create(
        mCtx,
        "encrypted_shared_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
    /**
     * userPrefs holds the saved user name, password and touch flag.
     */
    @JvmField
    val userPrefs = EncryptedSharedPreferences.create(
        mCtx,
        "encrypted_biometric_shared_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
    /**
     * Private, so the push token is reached only through getToken, saveToken and clearToken.
     */
    private val tokenPrefs = EncryptedSharedPreferences.create(
        mCtx,
        "encrypted_notification_shared_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    @JvmField
    val profilePrefs = EncryptedSharedPreferences.create(
        mCtx,
        "encrypted_profile_shared_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * No method in this class touches bookingHintPrefs, permissionPrefs or generalPrefs; their
     * keys are chosen by whatever code uses these fields.
     */
    @JvmField
    val bookingHintPrefs = EncryptedSharedPreferences.create(
        mCtx,
        "encrypted_booking_hint_shared_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Private; holds the banner list as one string under "bannerList".
     */
    private val bannerPrefs = EncryptedSharedPreferences.create(
        mCtx,
        "encrypted_banner_shared_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    @JvmField
    val permissionPrefs = EncryptedSharedPreferences.create(
        mCtx,
        "encrypted_permission_shared_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    @JvmField
    val generalPrefs = EncryptedSharedPreferences.create(
        mCtx,
        "encrypted_general_shared_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Clears the profile file too, so after sign-out both isLoggedIn and getProfileList see
     * nothing.
     */
    fun clearAuth() {
        authPrefs.edit {
            clear()
        }
        clearProfile()
    }

    fun clearBanners() {
        bannerPrefs.edit {
            clear()
        }
    }

    fun clearUser() {
        userPrefs.edit {
            clear()
        }
    }

    fun clearToken() {
        tokenPrefs.edit {
            clear()
        }
    }

    fun clearProfile() {
        profilePrefs.edit {
            clear()
        }
    }

    /**
     * Null until saveTokens runs, and again after clearAuth.
     */
    fun getAccessToken(): String? {
        return authPrefs.getString("access_token", null)
    }

    /** Property form of [getAccessToken], as most screens read it. */
    @get:JvmName("accessTokenValue")
    val accessToken: String?
        get() = getAccessToken()

    fun getBannerList(): String? {
        return bannerPrefs.getString("bannerList", null)
    }

    fun getToken(): String? {
        return tokenPrefs.getString("token", null)
    }

    fun getProfileList(): String? {
        return profilePrefs.getString("profile_list", null)
    }

    fun getRefreshToken(): String? {
        return authPrefs.getString("refresh_token", null)
    }

    fun getUser(): String? {
        return userPrefs.getString("user", null)
    }

    /**
     * Defaults to false; nothing in this class writes "touch_enabled".
     */
    fun isTouchEnabled(): Boolean {
        return userPrefs.getBoolean("touch_enabled", false)
    }

    /**
     * Only checks that an access token string exists; the refresh token is not consulted.
     */
    fun isLoggedIn(): Boolean {
        return authPrefs.getString("access_token", null) != null
    }

    /** Property form of [isLoggedIn], as most screens read it. */
    @get:JvmName("isLoggedInValue")
    val isLoggedIn: Boolean
        get() = isLoggedIn()

    /**
     * The flag lives in the profile file, so clearProfile and clearAuth also reset it.
     */
    fun setShowFlag(isShowFlag: Boolean) {
        profilePrefs.edit(commit = true) {
            putBoolean("isShow", isShowFlag)
            apply()
        }
    }

    /**
     * The list is stored as one opaque string; callers do their own parsing.
     */
    fun setBannerList(bannerList: String) {
        bannerPrefs.edit(commit = true) {
            putString("bannerList", bannerList)
            apply()
        }
    }

    /**
     * Name and password are put in one edit, so they are written together.
     */
    fun saveUser(user: String, pwd: String) {
        userPrefs.edit(commit = true) {
            putString("user", user)
            putString("user_pwd", pwd)
            apply()
        }
    }

    fun saveToken(token: String) {
        tokenPrefs.edit(commit = true) {
            putString("token", token)
            apply()
        }
    }

    fun saveProfileList(list: String) {
        profilePrefs.edit(commit = true) {
            putString("profile_list", list)
            apply()
        }
    }

    /**
     * Both tokens go in one edit; once it finishes, isLoggedIn returns true.
     */
    fun saveTokens(accessToken: String, refreshToken: String) {
        authPrefs.edit(commit = true) {
            putString("access_token", accessToken)
            putString("refresh_token", refreshToken)
            apply()
        }
    }

    companion object {
        /**
         * Null until the first getInstance call builds the manager.
         */
        private var instance: SharedPrefManager? = null

        @Synchronized
        fun getInstance(mCtx: Context): SharedPrefManager {
            if (instance == null) {
                instance = SharedPrefManager(mCtx)
            }
            return instance as SharedPrefManager
        }
    }
}
