/*
 * Shows the signed-in member's digital card or QR code, choosing the layout from the first stored
 * profile. onCreate reads the profile list, sets the affiliate flag and member id, then
 * getCardInfo posts that id to the server. A successful reply goes to populateCards, which
 * rebuilds the shared cards list and either feeds the card pager or fills the single QR view. When
 * the reply carries an expiry, a countdown timer redraws the remaining seconds and, when it
 * finishes, calls getCardInfo again without a progress indicator, so refreshes repeat until
 * onDestroy cancels the timer.
 */
package com.galvovik.hometeamns.view.profile

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.DMCard
import com.galvovik.hometeamns.models.DMCardUser
import com.galvovik.hometeamns.models.MemberProfile
import com.galvovik.hometeamns.utility.dpToPx
import com.galvovik.hometeamns.utility.showDismissableAlert

import app.ui.adapters.DmCardAdapter
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.profile.DMCardPageChangeCallback
import app.profile.MemberProfileListToken
import app.profile.ZoomPageTransformer
import app.util.loadImageBase64
import app.util.logScreenView
import app.util.setHtmlText

import unnamed.DMCardClickListener

import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DMCardActivity : MainActivity() {
    /**
     * Set only in onCreate from the first stored profile; it selects the single-QR layout instead
     * of the card pager and is passed to every later getCardInfo call.
     */
    @JvmField
    var isAffiliate = false
    @JvmField
    val cardUsers = ArrayList<DMCardUser>()
    private val profiles = ArrayList<MemberProfile>()
    /**
     * Cleared and refilled in place by populateCards on every successful fetch; this same list
     * object is the one the pager adapter is built with.
     */
    @JvmField
    val cards = ArrayList<DMCard>()
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Holds the current countdown so it can be cancelled before a new one starts and when the
     * activity is destroyed.
     */
    private var expiryTimer: CountDownTimer? = null
    /**
     * Seconds the QR stays valid, taken from expiry_time_seconds; -1 means the reply gave none,
     * and then no countdown is started.
     */
    private var expirySeconds = -1
    /**
     * Member whose card is shown; getCardInfo overwrites it only on a successful reply, and the
     * timer's refetch reads it.
     */
    @JvmField
    var crmMemberId = ""

    /**
     * Reparses the stored profile list on each call instead of reading the isAffiliate field, and
     * logs one of two screen names based on the first profile's user type. Nothing is logged when
     * no list is stored or the list is empty. Runs in onResume and after a user is picked from the
     * dialog.
     */
    fun logMembershipEvent() {
        val sharedProfileValue = SharedPrefManager.getInstance(this@DMCardActivity).getProfileList()
        if (sharedProfileValue != null) {
            val gson = Gson()
            val type = MemberProfileListToken().type
            val profileList: List<MemberProfile> = gson.fromJson(sharedProfileValue, type)
            if (profileList.isNotEmpty()) {
                val isAffiliate =
                    profileList[0].userTypeDesc.equals("Affiliate", ignoreCase = true)

                when (isAffiliate) {
                    true -> logScreenView(firebaseAnalytics, "my_account_my_qr_code")
                    false -> logScreenView(firebaseAnalytics, "my_account_digital_membership_card")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dm_card)

        // Must be assigned before any logMembershipEvent call, which reads it; onResume runs after
        // onCreate, so it is ready by then.
        firebaseAnalytics = Firebase.analytics

        findViewById<RelativeLayout>(R.id.btn_dm_manage).setOnClickListener(
            DMCardClickListener(
                0,
                this
            )
        )
        findViewById<RelativeLayout>(R.id.rlt_dmCard_back).setOnClickListener(
            DMCardClickListener(
                1,
                this
            )
        )

        profiles.clear()
        val sharedProfileValue = SharedPrefManager.getInstance(this@DMCardActivity).getProfileList()
        // Without a stored profile list, or with an empty one, the screen keeps its layout
        // defaults and no card is fetched.
        if (sharedProfileValue != null) {

            val gson = Gson()
            val sharedProfileType = MemberProfileListToken().type
            val profileValues: List<MemberProfile> = gson.fromJson(sharedProfileValue, sharedProfileType)
            if(profileValues.isNotEmpty()) {
                // Only the first profile decides the mode, compared case-insensitively with
                // Affiliate.
                if (profileValues[0].userTypeDesc.equals("Affiliate", ignoreCase = true)) {
                    isAffiliate = true

                    // The manage button is shown only when the affiliate has dependent members
                    // listed.
                    if (profileValues[0].affiliate_dependent_members.size > 0) {
                        findViewById<RelativeLayout>(R.id.btn_dm_manage).visibility = View.VISIBLE
                    } else {
                        findViewById<RelativeLayout>(R.id.btn_dm_manage).visibility = View.GONE
                    }

                    findViewById<TextView>(R.id.txt_dmCard_title).text =
                        getString(R.string.my_qr_code)
                    findViewById<TextView>(R.id.txt_dm_title).text = getString(R.string.qr_code)
                    // Affiliates see a single QR view, so the card pager container is hidden.
                    findViewById<RelativeLayout>(R.id.rlt_dm_card_viewpager).visibility = View.GONE

                    findViewById<RelativeLayout>(R.id.rlt_dmCard_title).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txt_dm_title).visibility = View.VISIBLE

                    findViewById<View>(R.id.view_1).visibility = View.VISIBLE

                } else {
                    // Non-affiliates get the manage button only when family members exist, and the
                    // pager container is shown instead of hidden.
                    if (profileValues[0].family_member.size > 0) {
                        findViewById<RelativeLayout>(R.id.btn_dm_manage).visibility = View.VISIBLE
                    } else {
                        findViewById<RelativeLayout>(R.id.btn_dm_manage).visibility = View.GONE
                    }

                    findViewById<TextView>(R.id.txt_dmCard_title).text =
                        getString(R.string.digital_card)
                    findViewById<TextView>(R.id.txt_dm_title).text = getString(R.string.my_digital_card)
                    findViewById<RelativeLayout>(R.id.rlt_dm_card_viewpager).visibility =
                        View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlt_dmCard_title).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txt_dm_title).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_1).visibility = View.VISIBLE
                }

                crmMemberId = profileValues[0].crm_member_id
                // The first fetch shows a progress indicator; timer-driven refreshes pass false.
                getCardInfo(crmMemberId, isAffiliate, true)

            }

        }
    }

    /**
     * Posts crm_member_id to /portal/get_qr with the stored access token. Only the success task
     * code is handled; any other code, a null body and the error argument produce no feedback.
     * Inside the block, the parsed response_message shadows the raw body of the same name.
     */
    fun getCardInfo(id: String, isAffiliate: Boolean, showProgress: Boolean) {

        val apiClient = ApiClient(this@DMCardActivity)
        apiClient.post(
            SharedPrefManager.getInstance(this@DMCardActivity).accessToken,
            "/portal/get_qr",
            showProgress,
            hashMapOf("crm_member_id" to id),
            false
        ) { taskCode, responseMessage, error ->
            when (taskCode) {
                "success" -> {
                    try {
                        if (responseMessage != null) {

                            val jsonObject = JSONObject(responseMessage)
                            // optBoolean yields false when is_success is absent, so such a reply
                            // is shown as an error carrying its response_message, which is empty
                            // text if that field is absent too.
                            val isSuccess = jsonObject.optBoolean("is_success")
                            val responseMessage = jsonObject.optString("response_message")
                            if (isSuccess) {
                                crmMemberId = id
                                val obj =
                                    jsonObject.getJSONObject("data")
                                populateCards(this@DMCardActivity, obj, isAffiliate)
                            } else {
                                showDismissableAlert(
                                    this@DMCardActivity,
                                    "",
                                    responseMessage
                                )
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showDismissableAlert(
                            this@DMCardActivity,
                            "",
                            getString(R.string.general_api_error_message)
                        )
                    }

                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun startExpiryTimer() {

        // Example: expirySeconds 30 gives a 30000 ms countdown ticking every 1000 ms; a tick with
        // 29400 ms left shows 29, because toSeconds truncates.
        expiryTimer = object: CountDownTimer((expirySeconds * 1000).toLong(), 1000) {
            override fun onFinish() {
                // On finish the label is set to 0 and the card is refetched without progress; a
                // successful refetch runs populateCards, which starts a fresh timer, so the cycle
                // repeats.
                cancelExpiryTimer()
                setHtmlText(
                    findViewById<TextView>(R.id.txt_expiry_time),
                    "QR Code Expires in <font color='#FF7F3D'><b>0</b></font>s"
                )
                getCardInfo(crmMemberId, isAffiliate, false)
            }

            override fun onTick(millisUntilFinished: Long) {
                val text = "QR Code Expires in <font color='#FF7F3D'><b>${TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)}</b></font>s"
                setHtmlText(findViewById<TextView>(R.id.txt_expiry_time), text)
            }

        }
        // Cancelling the just-built timer does not stop an older one; callers run
        // cancelExpiryTimer first, so the previous instance is stopped before this reference
        // replaces it.
        expiryTimer?.cancel()
        expiryTimer?.start()
    }

    fun cancelExpiryTimer() {
        expiryTimer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the countdown so that onFinish cannot refetch and touch views after the activity
        // is gone.
        cancelExpiryTimer()
    }

    override fun onResume() {
        super.onResume()
        logMembershipEvent()
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Called from the success path of getCardInfo with the reply's data object. Missing string
         * fields become empty text through optString, and a missing cards array leaves the list
         * empty.
         */
        fun populateCards(activity: DMCardActivity, obj: JSONObject, isAffiliate: Boolean) {
            activity.cards.clear()

            val qr_image_base64 = obj.optString("qr_image_base64")
            val description = obj.optString("description")
            // Assigned before either branch runs, so the pager path and the QR path both see the
            // same expiry.
            activity.expirySeconds = obj.optInt("expiry_time_seconds", -1)
            val cardArray: JSONArray? = obj.optJSONArray("cards")
            if (cardArray != null) {
                // DEFAULT_INDEX is 0, so every element of the cards array is read in order.
                for (i in DEFAULT_INDEX until cardArray.length()) {
                    val card = cardArray.optJSONObject(i)
                    val imageUrl = card.optString("image_url")
                    val cardText = card.optString("card_text")
                    val timestamp = card.optString("timestamp")
                    val qr_url = card.optString("qr_url")
                    val qr_image = card.optString("qr_image")
                    val qr_text = card.optString("qr_text")
                    val cta_url = card.optString("cta_url")
                    val card_description = card.optString("card_description")
                    val cta_label = card.optString("cta_label")
                    activity.cards.add(
                        DMCard(
                            imageUrl,
                            cardText,
                            timestamp,
                            qr_url,
                            qr_image,
                            qr_text,
                            cta_url,
                            card_description,
                            cta_label
                        )
                    )
                }
            }

            if (!isAffiliate) {
                val compositePageTransformer = CompositePageTransformer()
                compositePageTransformer.addTransformer(MarginPageTransformer(40))
                compositePageTransformer.addTransformer(ZoomPageTransformer.INSTANCE)

                val viewPager = activity.findViewById<ViewPager2>(R.id.viewPager_dm_card)
                // A null adapter marks the first successful fetch; later refetches reuse the
                // adapter and the page callback instead of building new ones.
                val existingAdapter = viewPager.adapter
                if (existingAdapter == null) {
                    viewPager.adapter = DmCardAdapter(activity, activity.cards)
                } else {
                    existingAdapter.notifyDataSetChanged()
                    // No page change fires for the same card count, so the QR, timestamp and
                    // download hint are drawn here for the card on screen.
                    DMCardPageChangeCallback(activity).onPageSelected(viewPager.currentItem)
                }
                viewPager.clipToPadding = false
                viewPager.clipChildren = false
                // Keeps up to three pages on each side laid out, so neighbouring cards can show
                // past the padding while clipping is off.
                viewPager.offscreenPageLimit = 3
                // The pager's first child is its internal list view, and over-scroll effects are
                // turned off on it.
                val recyclerView = viewPager.getChildAt(DEFAULT_INDEX)
                recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                viewPager.setPageTransformer(compositePageTransformer)

                val realSize = DisplayMetrics()

                // Real display metrics give the full screen width; API 30 and later read them from
                // the activity's display, earlier versions from the default display.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.display?.getRealMetrics(realSize)
                } else {
                    @Suppress("DEPRECATION")
                    activity.windowManager.defaultDisplay.getMetrics(realSize)
                }

                // set viewPager height to 190 : 300 of the width left after the side margins
                val height =
                    (((realSize.widthPixels - dpToPx(
                        activity,
                        36f
                    ).toInt() - dpToPx(activity, 36f).toInt()) * 190) / 300f).toInt()

                // Example: on a 1080 px wide screen where dpToPx(36) is 108 px, (1080 - 108 - 108)
                // * 190 / 300 = 547.2, which truncates to a 547 px tall pager.
                viewPager.layoutParams =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height
                    )
                // Registering only on the first fetch keeps a single page callback on the pager;
                // otherwise each refresh would add another one that runs on every page change.
                if (existingAdapter == null) {
                    viewPager.registerOnPageChangeCallback(
                        DMCardPageChangeCallback(
                            activity
                        )
                    )
                }

                // For non-affiliates the expiry label is hidden here, while the timer still
                // restarts from the new expirySeconds and keeps writing text into it.
                if (activity.expirySeconds != -1) {
                    activity.findViewById<TextView>(R.id.txt_expiry_time).visibility = View.GONE
                    activity.cancelExpiryTimer()
                    activity.startExpiryTimer()
                }

            } else {
                activity.findViewById<TextView>(R.id.txt_scan_qr).visibility = View.GONE
                activity.findViewById<CardView>(R.id.card_qr).visibility = View.VISIBLE

                // Rejects both empty text and the literal string null, so no placeholder
                // description is shown.
                if (description != "null" && description != "") {

                    activity.findViewById<RelativeLayout>(R.id.rlt_scan_qr_desc).visibility =
                        View.VISIBLE
                    activity.findViewById<TextView>(R.id.txt_scan_qr_desc).text = description
                } else {
                    activity.findViewById<RelativeLayout>(R.id.rlt_scan_qr_desc).visibility =
                        View.GONE
                }

                // The label is seeded with 0 and made visible before the timer's first tick
                // replaces the number.
                if (activity.expirySeconds != -1) {
                    val text = "QR Code Expires in <font color='#FF7F3D'><b>0</b></font>s"
                    setHtmlText(
                        activity.findViewById<TextView>(R.id.txt_expiry_time),
                        text
                    )
                    activity.findViewById<TextView>(R.id.txt_expiry_time).visibility = View.VISIBLE
                    activity.cancelExpiryTimer()
                    activity.startExpiryTimer()
                } else {
                    activity.findViewById<TextView>(R.id.txt_expiry_time).visibility = View.GONE
                }

                val imgQr = activity.findViewById<ImageView>(R.id.img_dm_qr)

                // The QR is drawn from the base64 string in the reply rather than loaded from a
                // URL.
                imgQr.loadImageBase64(qr_image_base64)

            }

        }

    }

}
