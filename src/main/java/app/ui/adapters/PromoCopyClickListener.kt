/*
 * When tapped, copies a promo item's code to the clipboard, flashes a confirmation card that fades
 * out, and logs the copy. The time of the last click is held in a shared Ref.LongRef, so taps
 * within one second of the last accepted tap are ignored.
 */
package app.ui.adapters

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.view.View
import app.util.logPromoCodeCopied
import kotlin.jvm.internal.Ref

class PromoCopyClickListener(val owner: PromoAdapter, val lastClickTime: Ref.LongRef, val viewHolder: PromoAdapter.PromoViewHolder, val index: kotlin.Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only accepted taps update the stored time, so fast repeated tapping yields at most one
        // copy per second.
        if (SystemClock.elapsedRealtime() - lastClickTime.element < 1000) {
            return
        }

        lastClickTime.element = SystemClock.elapsedRealtime() //set time you clicked

        // Resetting alpha and visibility first lets each copy restart the fade from fully visible.
        // The end listener hides the card once the fade finishes.
        viewHolder.copySuccessCard.clearAnimation()
        viewHolder.copySuccessCard.alpha = 1f
        viewHolder.copySuccessCard.visibility = View.VISIBLE
        viewHolder.copySuccessCard.animate().alpha(0f).setDuration(1000).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                viewHolder.copySuccessCard.visibility = View.GONE
            }
        })

        // copy
        val clipboard = owner.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("PROMO", owner.items[index].promo)
        clipboard.setPrimaryClip(clip)

        logPromoCodeCopied(owner.analytics, owner.items[index].promo)
    }
}
