/*
 * Throttles the promo-code copy button and confirms each accepted copy. A click is dropped unless
 * at least 1000 ms of elapsed realtime have passed since the last accepted one, and that time
 * lives in a LongRef the caller passes in. An accepted click resets the success card to fully
 * opaque and visible, fades it out, and hides it when the fade ends. It then copies the activity's
 * promo code and logs it only when the activity holds an analytics instance.
 */
package app.promotion

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import app.util.logPromoCodeCopied
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.promotion.PromotionDetailActivity
import kotlin.jvm.internal.Ref

/**
 * CopyPromoClickListener
 * ---------------------------------------------------------------------------
 * – Ignores clicks within 1 s of the previous one.
 * – Shows the copy-success card and fades it out over 1 s, puts the promo
 * code on the clipboard and logs the copy to FirebaseAnalytics.
 */
class CopyPromoClickListener(
    private val activity: PromotionDetailActivity,
    private val lastClickTime: Ref.LongRef
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Uses elapsedRealtime rather than wall-clock time, so changing the device clock cannot
        // skip the throttle; e.g. last accepted at 5000 and click at 5600 gives 600 < 1000, so the
        // click is dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime.element < 1_000) return
        lastClickTime.element = SystemClock.elapsedRealtime()

        // Restores full alpha and visibility before each fade, so a second copy starts from an
        // opaque card rather than a half-faded or hidden one.
        activity.findViewById<FrameLayout>(R.id.card_copy_success).clearAnimation()
        activity.findViewById<FrameLayout>(R.id.card_copy_success).alpha = 1f
        activity.findViewById<FrameLayout>(R.id.card_copy_success).visibility = View.VISIBLE
        activity.findViewById<CardView>(R.id.card_copy_success).animate()
            .alpha(0f).setDuration(1000)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    activity.findViewById<FrameLayout>(R.id.card_copy_success).visibility = View.GONE
                }
            })

        val clip = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clip.setPrimaryClip(ClipData.newPlainText("PROMO", activity.promoCode))

        /* Firebase log */
        activity.firebaseAnalytics?.let {
            logPromoCodeCopied(it, activity.promoCode)
        }
    }
}
