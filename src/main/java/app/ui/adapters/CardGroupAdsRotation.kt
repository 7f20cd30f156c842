/*
 * Advances one card group's ad image every five seconds. Each run posts to the main looper, moves
 * the shared index forward with wrap-around and loads that ad into the holder's image. It then
 * reposts itself on the given handler.
 */
package app.ui.adapters

import android.os.Handler
import android.os.Looper
import app.util.loadImage
import kotlin.jvm.internal.Ref

class CardGroupAdsRotation(
        val adapter: CardGroupAdapter, val index: Ref.IntRef,
        val position: Int, val holder: CardGroupAdapter.CardGroupViewHolder, val handler: Handler
) : Runnable {
    override fun run() {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                // Returning here skips the repost, which ends the loop.
                if (adapter.activity.isDestroyed) return

                // advance to the next ad, wrapping around at the end
                index.element++
                if (index.element >= adapter.cardGroups[position].ads.size) {
                    index.element = 0
                }

                holder.adsImage.loadImage(adapter.cardGroups[position].ads[index.element].image, adapter.activity)

                handler.postDelayed(this, 5000)
            }
        })
    }
}
