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
        // Drops all pending work on mainHandler before auto-scroll restarts from the selected
        // page.
        activity.mainHandler.removeCallbacksAndMessages(null);
        this.activity.currentPage = i;
        GlobalFunctionKt.updateDots(i, this.activity.dotViews);
        this.activity.startSliderAutoScroll();
    }
}
