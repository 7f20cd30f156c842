/*
 * Keeps a promotion list fragment's slider index in step with the selected page: its auto-scroll
 * is stopped, the position is stored, then the auto-scroll is restarted so the timer counts from
 * the new page.
 */
package promotion.deals;

import androidx.viewpager2.widget.ViewPager2;

import com.galvovik.hometeamns.view.promotion.fragment.PromotionListFragment;

public final class PromotionListPageListener extends ViewPager2.OnPageChangeCallback {
    public final PromotionListFragment fragment;

    public PromotionListPageListener(PromotionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.stopSliderAutoScroll();
        fragment.currentSliderIndex = position;
        fragment.startSliderAutoScroll();
    }
}
