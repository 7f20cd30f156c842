/*
 * On each page change of the magazine slideshow, this stores the new position, redraws the page
 * dots and restarts the slideshow.
 */
package app.frontline;

import androidx.viewpager2.widget.ViewPager2;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.frontline.FrontLineMagazineActivity;

public final class FrontLinePageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final FrontLineMagazineActivity activity;

    public FrontLinePageChangeCallback(FrontLineMagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Drops every pending post on slideHandler before startSlideshow runs again, so earlier
        // scheduled work does not run alongside the new run.
        activity.slideHandler.removeCallbacksAndMessages(null);
        activity.currentSlide = position;

        GlobalFunctionKt.updatePageDots(activity.currentSlide, activity.dotViews);
        activity.startSlideshow();
    }

}
