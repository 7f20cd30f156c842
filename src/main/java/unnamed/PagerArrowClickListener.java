/*
 * Moves the promotions carousel in PromotionsDealsFragment one slide back (action 0) or forward
 * (action 1), wrapping at both ends. Each step writes the fragment's currentSlide and moves the
 * pager to it. It then refreshes the page dots and restarts auto-scroll, so taps and the timer go
 * on from the same index.
 */
package unnamed;

import android.view.View;

import promotion.deals.PromotionsDealsFragment;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;

// helper for multiple lambdas
public final class PagerArrowClickListener implements View.OnClickListener {
    public final int action;
    public final Object host;

    public PagerArrowClickListener(int action, Object host) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
        case 0:
            // Does nothing while currentSlide is -1, the pager field is null, or there are no
            // slides, so the index math never runs on an empty list.
            if (((PromotionsDealsFragment) host).currentSlide != -1 && ((PromotionsDealsFragment) host).viewPagerPromotions != null && ((PromotionsDealsFragment) host).sliderData.size() > 0) {

                int size = ((PromotionsDealsFragment) host).currentSlide;
                // Wraps backward: with 4 slides at index 0, size becomes 4 and the new index is 4
                // - 1 = 3; at index 2 it becomes 1.
                if (size == 0) {
                    size = ((PromotionsDealsFragment) host).sliderData.size();
                }

                ((PromotionsDealsFragment) host).currentSlide = size - 1;

                // The pager, the dots and auto-scroll all use the updated index, in that order.
                PromotionsDealsFragment.getViewPager((PromotionsDealsFragment) host).setCurrentItem(((PromotionsDealsFragment) host).currentSlide);
                GlobalFunctionKt.updatePageDots(((PromotionsDealsFragment) host).currentSlide, ((PromotionsDealsFragment) host).dotViews);
                ((PromotionsDealsFragment) host).startAutoScroll();
            }

            return;
        case 1:
            if (((PromotionsDealsFragment) host).currentSlide != -1 && ((PromotionsDealsFragment) host).viewPagerPromotions != null && ((PromotionsDealsFragment) host).sliderData.size() > 0) {

                // Wraps forward: with 4 slides at index 3, 3 + 1 equals 4, so the index goes back
                // to 0; otherwise it goes up by one.
                if (((PromotionsDealsFragment) host).currentSlide + 1 == ((PromotionsDealsFragment) host).sliderData.size()) {
                    ((PromotionsDealsFragment) host).currentSlide = 0;
                } else {
                    ((PromotionsDealsFragment) host).currentSlide += 1;
                }

                PromotionsDealsFragment.getViewPager((PromotionsDealsFragment) host).setCurrentItem(((PromotionsDealsFragment) host).currentSlide);
                GlobalFunctionKt.updatePageDots(((PromotionsDealsFragment) host).currentSlide, ((PromotionsDealsFragment) host).dotViews);
                ((PromotionsDealsFragment) host).startAutoScroll();
            }

            return;
        default:
            // Any action other than 0 or 1 raises a NullPointerException.
            throw null;
        }
    }
}
