/*
 * Rotates the top ad on the magazine screen. Each run posts to the main looper and advances the
 * shared index, wrapping to zero (three ads give 0, 1, 2, 0). It then loads that ad's image and
 * reposts the same inner runnable on the activity's handler after five seconds.
 */
package app.frontline

import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.util.loadImage
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.frontline.FrontLineMagazineActivity
import kotlin.jvm.internal.Ref

class AdsRotationRunnable(val activity: FrontLineMagazineActivity, val index: Ref.IntRef) : Runnable {
    override fun run() {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                // advance to the next ad, wrapping around at the end
                index.element++
                if (index.element >= activity.topAds.size) {
                    index.element = 0
                }
                val imgFmAdsTop = activity.findViewById<ImageView>(R.id.img_fm_ads_top)
                imgFmAdsTop.loadImage(activity.topAds[index.element].image, activity)
                activity.handler.postDelayed(this, 5000)
            }
        })
    }
}
