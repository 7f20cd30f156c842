/*
 * Provides the previous and next buttons for the promotion carousel in PromotionSearchFragment.
 * Both branches compute a new value for the fragment's currentSliderPosition, move the view pager
 * to that index and then call the fragment's startAutoScroll.
 */
package unnamed;

import android.view.View;

import com.galvovik.hometeamns.view.promotion.fragment.PromotionSearchFragment;

public final class PromotionCarouselClickListener implements View.OnClickListener {
    public final int mode;
    public final Object fragment;

    public PromotionCarouselClickListener(int mode, Object fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // mode 0 moves to the previous slide, mode 1 to the next, wrapping around at both ends
        switch (this.mode) {
            case 0:
                // Nothing happens while the position is -1, the pager is null or the slider list
                // is empty. Previous wraps from the first slide to the last: with 5 slides,
                // position 0 becomes 4 and position 3 becomes 2.
                if (((PromotionSearchFragment) this.fragment).currentSliderPosition != -1 && ((PromotionSearchFragment) this.fragment).viewPagerPromotions != null && ((PromotionSearchFragment) this.fragment).sliderList.size() > 0) {
                    ((PromotionSearchFragment) this.fragment).currentSliderPosition = ((PromotionSearchFragment) this.fragment).currentSliderPosition == 0 ? ((PromotionSearchFragment) this.fragment).sliderList.size() - 1 : ((PromotionSearchFragment) this.fragment).currentSliderPosition - 1;
                    ((PromotionSearchFragment) this.fragment).viewPagerPromotions.setCurrentItem(((PromotionSearchFragment) this.fragment).currentSliderPosition);
                    ((PromotionSearchFragment) this.fragment).startAutoScroll();
                    return;
                }
                return;
            case 1:
                // Next wraps from the last slide to the first: with 5 slides, position 4 becomes 0
                // and position 2 becomes 3.
                if (((PromotionSearchFragment) this.fragment).currentSliderPosition != -1 && ((PromotionSearchFragment) this.fragment).viewPagerPromotions != null && ((PromotionSearchFragment) this.fragment).sliderList.size() > 0) {
                    ((PromotionSearchFragment) this.fragment).currentSliderPosition = ((PromotionSearchFragment) this.fragment).currentSliderPosition + 1 == ((PromotionSearchFragment) this.fragment).sliderList.size() ? 0 : ((PromotionSearchFragment) this.fragment).currentSliderPosition + 1;
                    ((PromotionSearchFragment) this.fragment).viewPagerPromotions.setCurrentItem(((PromotionSearchFragment) this.fragment).currentSliderPosition);
                    ((PromotionSearchFragment) this.fragment).startAutoScroll();
                    return;
                }
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
