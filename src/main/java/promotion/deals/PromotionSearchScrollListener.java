/*
 * Fetches the next page of search results when the scroll view reports its bottom, provided the
 * fragment says more pages exist and holds a search query.
 */
package promotion.deals;

import android.view.View;

import com.galvovik.hometeamns.utility.ResponsiveScrollView;
import com.galvovik.hometeamns.view.promotion.fragment.PromotionSearchFragment;

public final class PromotionSearchScrollListener implements ResponsiveScrollView.BottomChangedListener {
    public final PromotionSearchFragment fragment;

    public PromotionSearchScrollListener(PromotionSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override 
    public void onBottomReached(View view) {
        // An empty query skips loading even when hasMorePages is true, so the page number is not
        // raised without a request.
        if (this.fragment.hasMorePages && this.fragment.searchQuery.length() > 0) {
            this.fragment.pageNumber++;
            this.fragment.searchPromotion(view, this.fragment.searchQuery, false);
        }
    }
}
