/*
 * Moves a PromotionListFragment's promotion slider one page back in mode 0 or forward in mode 1,
 * wrapping at both ends, then restarts auto-scroll. Either move happens only when
 * currentSliderIndex is not -1, the view pager exists and the slide list is non-empty; otherwise
 * the click does nothing.
 */
package unnamed;

import android.view.View;

import com.galvovik.hometeamns.view.promotion.fragment.PromotionListFragment;

public final class PromotionSlideClickListener implements View.OnClickListener {

    public final int mode;
    public final Object host;

    public PromotionSlideClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // For a previous move, an index of 0 is first raised to the list size so that the
                // decrement wraps to the last slide; with 3 slides, 0 becomes 3 then 2, and 2
                // becomes 1.
                if (((PromotionListFragment) host).currentSliderIndex != -1 && ((PromotionListFragment) host).getViewPagerPromotions() != null && ((PromotionListFragment) host).sliderList.size() > 0) {
                    ((PromotionListFragment) host).currentSliderIndex = ((PromotionListFragment) host).currentSliderIndex == 0 ? (((PromotionListFragment) host).sliderList.size()) : ((PromotionListFragment) host).currentSliderIndex;
                    ((PromotionListFragment) host).currentSliderIndex = --((PromotionListFragment) host).currentSliderIndex;
                    ((PromotionListFragment) host).getViewPagerPromotions().setCurrentItem(((PromotionListFragment) host).currentSliderIndex);
                    ((PromotionListFragment) host).startSliderAutoScroll();
                }
                break;
            // For a next move, an index whose successor equals the list size wraps to 0; with 3
            // slides, 2 goes to 0 and 0 goes to 1.
            case 1:
                //region Next
                if (((PromotionListFragment) host).currentSliderIndex != -1 && ((PromotionListFragment) host).getViewPagerPromotions() != null && ((PromotionListFragment) host).sliderList.size() > 0) {
                    ((PromotionListFragment) host).currentSliderIndex = ((PromotionListFragment) host).currentSliderIndex + 1 == ((PromotionListFragment) host).sliderList.size() ? 0 : ((PromotionListFragment) host).currentSliderIndex + 1;
                    ((PromotionListFragment) host).getViewPagerPromotions().setCurrentItem(((PromotionListFragment) host).currentSliderIndex);
                    ((PromotionListFragment) host).startSliderAutoScroll();
                }
                //endregion Next
                break;
            default:
                // Any mode other than 0 or 1 throws NullPointerException.
                throw null;
        }
    }

}
