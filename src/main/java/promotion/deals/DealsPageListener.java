/*
 * Reacts to each page change of the deals slider by storing the selected position on the fragment
 * and refreshing its dots, with the fragment's auto-scroll timer stopped beforehand and restarted
 * afterwards.
 */
package promotion.deals;

import androidx.viewpager2.widget.ViewPager2;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;

public final class DealsPageListener extends ViewPager2.OnPageChangeCallback {
    public final PromotionsDealsFragment fragment;

    public DealsPageListener(PromotionsDealsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.stopAutoScroll();
        fragment.currentSlide = position;
        GlobalFunctionKt.updatePageDots(position, fragment.dotViews);
        // Restarting gives the newly selected page a full five-second wait before the next
        // automatic advance.
        fragment.startAutoScroll();
    }
}
