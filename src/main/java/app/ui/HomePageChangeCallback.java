/*
 * When the home banner slider changes page, clears every pending callback and message on the
 * activity's main handler. It then stores the new index, redraws the page dots and restarts
 * auto-scrolling, in that order.
 */
package app.ui;

import androidx.viewpager2.widget.ViewPager2;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.HomeActivity;

public final class HomePageChangeCallback extends ViewPager2.OnPageChangeCallback {

    public final HomeActivity activity;

    public HomePageChangeCallback(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onPageSelected(int i) {
        activity.getMainHandler().removeCallbacksAndMessages(null);
        this.activity.setSliderIndex(i);
        GlobalFunctionKt.updatePageDots(i, this.activity.getDotViews());
        this.activity.startSliderAutoScroll();
    }
}
