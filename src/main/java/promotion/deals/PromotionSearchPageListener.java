/*
 * Keeps the search fragment's slider position in step with the selected page, stopping its
 * auto-scroll before storing the position and restarting it afterwards so the next advance waits a
 * full interval.
 */
package promotion.deals;

import androidx.viewpager2.widget.ViewPager2;

import com.galvovik.hometeamns.view.promotion.fragment.PromotionSearchFragment;

public final class PromotionSearchPageListener extends ViewPager2.OnPageChangeCallback {
    public final PromotionSearchFragment fragment;

    public PromotionSearchPageListener(PromotionSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        this.fragment.stopAutoScroll();
        this.fragment.currentSliderPosition = position;
        this.fragment.startAutoScroll();
    }
}
