/*
 * Drives searching and paging in a PromotionListFragment through fields that the fragment also
 * reads: currentPage, initialPage, totalPages, searchQuery and requestMode. Index 0 runs a new
 * search. It hides the keyboard, resets the paging fields, reads the query from
 * ed_search_promotion, then loads search results or plain deals with the flag true. Indices 1 and
 * 2 move initialPage back or forward by one. They then reload with the flag false, using whichever
 * loader requestMode names.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.promotion.fragment.PromotionListFragment;

import java.util.Objects;

public final class PromotionSearchClickListener2 implements View.OnClickListener {
    public final int index;
    public final Object view;
    /**
     * This must be a PromotionListFragment, and view must be the fragment's root containing
     * ed_search_promotion.
     */
    public final Object owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.index;
        Object obj = null;
        boolean z = false;
        if (i == 0) {
            Activity requireActivity = ((PromotionListFragment) this.owner).requireActivity();
            View currentFocus = requireActivity.getCurrentFocus();
            // The keyboard is hidden only when some view has focus, because its window token is
            // needed.
            if (currentFocus != null) {
                Object systemService = ((PromotionListFragment) this.owner).requireActivity().getSystemService("input_method");
                // If the service is missing or of another type, obj stays null and the keyboard is
                // left open, but the search still runs.
                if (systemService instanceof InputMethodManager) {
                    obj = systemService;
                }
                InputMethodManager inputMethodManager = (InputMethodManager) obj;
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            PromotionListFragment promotionListFragment = (PromotionListFragment) this.owner;
            promotionListFragment.currentPage = 1;
            promotionListFragment.initialPage = 1;
            // The paging state is reset for a fresh query: pages restart at 1, and -1 leaves
            // totalPages unknown until a load sets it.
            promotionListFragment.totalPages = -1;
            EditText editText = (EditText) ((View) this.view).findViewById(R.id.ed_search_promotion);
            promotionListFragment.searchQuery = editText.getText().toString();
            // The query is not trimmed, so text made only of spaces still has a length above zero
            // and goes to the search loader.
            if (((PromotionListFragment) this.owner).searchQuery.length() > 0) {
                z = true;
            }
            PromotionListFragment promotionListFragment2 = (PromotionListFragment) this.owner;
            View view2 = (View) this.view;
            if (z) {
                promotionListFragment2.loadSearchResults(view2, true);
            } else {
                promotionListFragment2.loadDeals(view2, true);
            }
        } else if (i == 1) {
            PromotionListFragment promotionListFragment3 = (PromotionListFragment) this.owner;
            promotionListFragment3.initialPage--;
            // Only the exact string search picks the search loader. Any other value, including
            // null, reloads deals.
            if (Objects.equals(promotionListFragment3.requestMode, "search")) {
                ((PromotionListFragment) this.owner).loadSearchResults((View) this.view, false);
            } else {
                ((PromotionListFragment) this.owner).loadDeals((View) this.view, false);
            }
        } else if (i == 2) {
            PromotionListFragment promotionListFragment4 = (PromotionListFragment) this.owner;
            // This mirrors index 1. The page moves forward by one and reloads in the current mode,
            // with false, whereas a new search passes true.
            promotionListFragment4.initialPage++;
            if (Objects.equals(promotionListFragment4.requestMode, "search")) {
                ((PromotionListFragment) this.owner).loadSearchResults((View) this.view, false);
            } else {
                ((PromotionListFragment) this.owner).loadDeals((View) this.view, false);
            }
        } else {
            // Any index other than 0, 1 or 2 ends in a NullPointerException from throw null.
            throw null;
        }
    }

    public PromotionSearchClickListener2(int i, Object obj, Object obj2) {
        this.index = i;
        this.owner = obj;
        // The argument order differs from the field order: the first object is the fragment and
        // the second is the view.
        this.view = obj2;
    }
}
