/*
 * Drives the promotion search fragment: action 0 runs a new search from the text box, and actions
 * 1 and 2 step the current result page back or forward. State lives on the fragment (searchQuery,
 * pageNumber, initialPageNumber, totalPages); this listener changes it before calling
 * searchPromotion with the fragment's root view. The last argument is true only for a fresh search
 * and false for paging.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.promotion.fragment.PromotionSearchFragment;

public final class PromotionSearchClickListener implements View.OnClickListener {
    public final int action;
    public final Object fragment;
    /**
     * Fragment root view, used both for child lookups and as the first argument to
     * searchPromotion.
     */
    public final Object view;

    public PromotionSearchClickListener(int action, Object fragment, Object view) {
        this.action = action;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        // Used below as a flag for a non-empty query.
        int i2 = 0;
        if (i != 0) {
            if (i == 1) {
                PromotionSearchFragment promotionSearchFragment = (PromotionSearchFragment) this.fragment;
                // The page is changed on the fragment itself, so repeated taps keep counting, e.g.
                // page 3 becomes 2, then 1.
                promotionSearchFragment.pageNumber--;
                promotionSearchFragment.searchPromotion((View) this.view, promotionSearchFragment.searchQuery, false);
            } else if (i != 2) {
                // Any other action throws a NullPointerException.
                throw null;
            } else {
                PromotionSearchFragment promotionSearchFragment2 = (PromotionSearchFragment) this.fragment;
                promotionSearchFragment2.pageNumber++;
                promotionSearchFragment2.searchPromotion((View) this.view, promotionSearchFragment2.searchQuery, false);
            }
        } else {
            Activity requireActivity = ((PromotionSearchFragment) this.fragment).requireActivity();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            View currentFocus = requireActivity.getCurrentFocus();
            // The keyboard is hidden only when some view has focus, since that view's window token
            // is needed for the call.
            if (currentFocus != null) {
                Object systemService = ((PromotionSearchFragment) this.fragment).requireActivity().getSystemService("input_method");
                // A service of another type is treated as absent, so the keyboard step is skipped.
                if (!(systemService instanceof InputMethodManager)) {
                    systemService = null;
                }
                InputMethodManager inputMethodManager = (InputMethodManager) systemService;
                if (inputMethodManager != null) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(currentFocus, "view");
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            PromotionSearchFragment promotionSearchFragment3 = (PromotionSearchFragment) this.fragment;
            EditText editText = (EditText) ((View) this.view).findViewById(R.id.ed_search_promotion);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "view.ed_search_promotion");
            // The query is saved on the fragment so later paging taps reuse it.
            promotionSearchFragment3.searchQuery = editText.getText().toString();
            if (((PromotionSearchFragment) this.fragment).searchQuery.length() > 0) {
                i2 = 1;
            }
            if (i2 != 0) {
                PromotionSearchFragment promotionSearchFragment4 = (PromotionSearchFragment) this.fragment;
                // A new search restarts paging at 1 and marks the page count unknown with -1
                // before searching.
                promotionSearchFragment4.initialPageNumber = 1;
                promotionSearchFragment4.pageNumber = 1;
                promotionSearchFragment4.totalPages = -1;
                promotionSearchFragment4.searchPromotion((View) this.view, promotionSearchFragment4.searchQuery, true);
                return;
            }
            // An empty query hides the deal slider and the result list instead of searching.
            RelativeLayout relativeLayout = (RelativeLayout) ((View) this.view).findViewById(R.id.rlt_promotion_deal_slider);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(relativeLayout, "view.rlt_promotion_deal_slider");
            relativeLayout.setVisibility(View.GONE);
            RecyclerView recyclerView = (RecyclerView) ((View) this.view).findViewById(R.id.recycler_view_promotion_search);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(recyclerView, "view.recycler_view_promotion_search");
            recyclerView.setVisibility(View.GONE);
        }
    }
}
