/*
 * Loads the next page of results when the scroll view reports that its bottom was reached,
 * choosing between search results and deals by the fragment's request mode.
 */
package promotion.deals;

import android.view.View;

import com.galvovik.hometeamns.utility.ResponsiveScrollView;
import com.galvovik.hometeamns.view.promotion.fragment.PromotionListFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PromotionListScrollListener implements ResponsiveScrollView.BottomChangedListener {
    public final PromotionListFragment fragment;

    public PromotionListScrollListener(PromotionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBottomReached(View view) {
        // Once the fragment reports no further pages, bottom events change nothing, not even the
        // page counter.
        if (fragment.hasMorePages) {
            fragment.currentPage++;
            // areEqual accepts a null requestMode, and any mode other than search falls through to
            // loading deals.
            if (Intrinsics.areEqual(fragment.requestMode, "search")) {
                fragment.loadSearchResults(view, false);
            } else {
                fragment.loadDeals(view, false);
            }
        }
    }
}
