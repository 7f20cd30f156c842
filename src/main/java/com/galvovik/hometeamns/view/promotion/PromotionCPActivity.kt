/*
 * Runs a timed promotion payment-confirmation screen. onCreate passes the launching intent's deal
 * type, id and quantity into a PromotionCPFragment in fl_promotions_confirm_payment, and
 * onBackPressed inspects whichever fragment currently occupies that container. startCountDownTimer
 * counts down to expiryTime; on finish it hides the time-left row, sets isTimeExpired and calls
 * onBackPressed, which then cancels the transaction for transactionRefNo and finishes. The timer
 * and the handler's pending runnable are stopped in onDestroy.
 */
package com.galvovik.hometeamns.view.promotion

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.network.ApiClient
import app.ui.MainActivity
import app.payment.options.PaymentOptionsFragment
import app.promotion.PromotionBackClickListener
import app.voucher.VoucherSelectionFragment
import app.util.formatTimeLocal
import app.util.formatTimeMdy
import app.util.logScreenView
import app.util.parseDateTimeSeconds
import app.util.parseTimeMdy
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData
import com.galvovik.hometeamns.view.promotion.fragment.PromotionCPFragment
import java.text.ParseException
import java.time.LocalDateTime
import java.util.Date
import java.util.HashMap

class PromotionCPActivity : MainActivity() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private val fragmentManager = supportFragmentManager

    val voucherList: MutableList<ApplyVoucherData> = mutableListOf()
    val availableVouchers: MutableList<ApplyVoucherData> = mutableListOf()
    private val selectedVouchers: MutableList<ApplyVoucherData> = mutableListOf()
    var transactionRefNo: String = ""
    private var countDownTimer: CountDownTimer? = null
    @JvmField
    var handler: Handler? = null
    var pendingRunnable: Runnable? = null
    @JvmField
    var expiryTime: String = ""
    private var isPromotionFlow = false
    private var isTimeExpired = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_cp)

        firebaseAnalytics = Firebase.analytics

        findViewById<RelativeLayout>(R.id.rlt_back_parent).setOnClickListener(
            PromotionBackClickListener(
                this
            )
        )

        // toString on a nullable String turns a missing extra into the literal text "null" rather
        // than null, and a missing quantity becomes -1.
        val dealType = (intent.getStringExtra("dealType") as String?).toString()
        val id = (intent.getStringExtra("id") as String?).toString()
        val quantity = intent.getIntExtra("quantity", -1)

        val fragment = PromotionCPFragment().apply {
            arguments = Bundle().apply {
                putString("DEAL_TYPE_PARAM", dealType)
                putString("ID_PARAM", id)
                putInt("QUANTITY_PARAM", quantity)
            }
        }

        fragmentManager.beginTransaction()
            .replace(R.id.fl_promotions_confirm_payment, fragment)
            .commit()
    }

    fun cancelTransaction() {
        val apiClient = ApiClient(this)
        val headers: HashMap<String, String> = HashMap()
        headers["transaction_ref_no"] = transactionRefNo

        // The callback takes no action for any result, so cancelling never changes screen state
        // here.
        apiClient.post(null, "/payment/cancel_transaction", false, headers, false, true) { result, _, _ ->
            when (result) {
                "success" -> {}
            }
        }
    }

    fun stopHandlerCallbacks() {
        // Nothing is removed unless both handler and pendingRunnable are set, and other callbacks
        // posted to the handler stay queued.
        handler?.let { h ->
            pendingRunnable?.let { runnable ->
                h.removeCallbacks(runnable)
            }
        }
    }

    fun startCountDownTimer() {
        // The current time goes through the same parseTimeMdy step as the expiry time, so both are
        // at the same precision when subtracted.
        val currentTime: Date = parseTimeMdy(LocalDateTime.now().formatTimeLocal())
        var millis: Long = 0

        // Remaining time until the expiry time, in milliseconds
        try {
            val expiryTimeDate: Date = parseTimeMdy(
                parseDateTimeSeconds(expiryTime).formatTimeMdy()
            )
            // For example, an expiry 90 seconds ahead gives 90000 ms. A past expiry gives a
            // negative value, and a ParseException leaves 0; with either, Android's CountDownTimer
            // calls onFinish as soon as it starts, so the transaction is cancelled at once.
            millis = expiryTimeDate.time - currentTime.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Drops any earlier timer so a repeated call does not leave two timers able to finish the
        // screen.
        cancelCountDownTimer()
        countDownTimer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                cancelCountDownTimer()
                stopHandlerCallbacks()

                findViewById<RelativeLayout>(R.id.rlt_promotion_time_left).visibility =
                    View.GONE
                findViewById<TextView>(R.id.txt_time_left).text = "-"
                // Set before onBackPressed so that call skips fragment navigation and goes
                // straight to cancelling and finishing.
                isTimeExpired = true
                onBackPressed()
            }
        }

        countDownTimer!!.cancel()
        countDownTimer!!.start()
    }

    fun cancelCountDownTimer() {
        if (countDownTimer != null)
            countDownTimer!!.cancel()
    }

    override fun onBackPressed() {
        /*
         * If timer has expired, skip the back navigation between fragments, cancel the transaction and close.
         */
        if (!isTimeExpired) {
            val confirmPaymentFragment = fragmentManager.findFragmentById(R.id.fl_promotions_confirm_payment)
            // Only these two fragment types navigate back within the activity; any other fragment,
            // such as the initial PromotionCPFragment, falls through to cancel and finish.
            when (confirmPaymentFragment) {
                is VoucherSelectionFragment -> {
                    firebaseAnalytics.logScreenView(
                        "member_promotion_confirm_payment"
                    )
                    findViewById<RelativeLayout>(R.id.rlt_promotion_header).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_promotion_header).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlt_promotion_time_left).visibility =
                        View.VISIBLE
                    // Local broadcast "apply_voucher" lets receivers in this process react to
                    // leaving voucher selection before the back stack is popped.
                    val intent = Intent("apply_voucher")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    fragmentManager.popBackStack()
                    return
                }

                is PaymentOptionsFragment -> {
                    findViewById<TextView>(R.id.txt_promotion_header).text =
                        getString(R.string.confirm_payment)
                    // When isPromotionFlow is true the pop is skipped and the code falls through
                    // to cancel the transaction and close.
                    if (!isPromotionFlow) {
                        firebaseAnalytics.logScreenView(
                            "member_promotion_confirm_payment"
                        )
                        fragmentManager.popBackStack()
                        return
                    }
                }
            }
        }
        // Reached on expiry or when no fragment branch returned; finish is called instead of
        // super.onBackPressed.
        cancelTransaction()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so onFinish cannot run view lookups and onBackPressed on a destroyed
        // activity.
        cancelCountDownTimer()
        stopHandlerCallbacks()
    }
}
