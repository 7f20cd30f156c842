/*
 * Keeps the guest home banner slider in step when the page changes. It clears pending handler
 * work, stores the new index, redraws the page dots and restarts auto-sliding, in that order.
 */
package app.ui;

import androidx.viewpager2.widget.ViewPager2;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.GuestHomeActivity;

public final class GuestPageChangeCallback extends ViewPager2.OnPageChangeCallback {

    public final GuestHomeActivity activity;

    public GuestPageChangeCallback(GuestHomeActivity guestHomeActivity) {
        this.activity = guestHomeActivity;
    }

    @Override
    public void onPageSelected(int i) {
        // Passing null removes every pending callback and message on the activity's handler before
        // auto-sliding restarts below.
        activity.getHandler().removeCallbacksAndMessages(null);
        this.activity.setCurrentSlide(i);
        GlobalFunctionKt.updatePageDots(i, this.activity.getDotViews());
        this.activity.startAutoSlide();
    }
}
