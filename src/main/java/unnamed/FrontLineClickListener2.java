/*
 * Handles clicks for the back, home, search and paging buttons of FrontLineDetailsActivity, with
 * one listener instance per button and the mode fixed at construction. Search and paging change
 * the activity's searchText and pageNumber fields and then ask the activity to fetch articles, so
 * those fields are set before getSearchArticles or getMagazineArticles is called. The activity's
 * viewType decides whether paging re-runs the search or reloads the magazine listing.
 */
package unnamed;

import app.storage.SharedPrefManager;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.frontline.FrontLineDetailsActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FrontLineClickListener2 implements View.OnClickListener {
    /**
     * Chooses the button's behaviour; values outside 0 to 4 make onClick throw.
     */
    public final int mode;
    public final Object activity;

    public FrontLineClickListener2(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // mode picks the button: 0 back, 1 home, 2 search, 3 previous page, 4 next page
        switch (this.mode) {
            // The back button is handed to the activity's exit helper.
            case 0:
                ((FrontLineDetailsActivity) this.activity).getAppExitHelper().exit();
                return;
            case 1:
                Intent intent;
                // Home opens the guest home screen when the user is not logged in; only the
                // logged-in route adds the extra intent flags.
                if (!SharedPrefManager.Companion.getInstance((FrontLineDetailsActivity) this.activity).isLoggedIn()) {
                    intent = new Intent((FrontLineDetailsActivity) this.activity, GuestHomeActivity.class);
                } else {
                    intent = new Intent((FrontLineDetailsActivity) this.activity, HomeActivity.class);
                    intent.addFlags(335577088);
                }
                ((FrontLineDetailsActivity) this.activity).startActivity(intent);
                return;
            case 2:
                // Starting a search hides the pagination bar.
                RelativeLayout relativeLayout = (RelativeLayout) ((FrontLineDetailsActivity) this.activity).findCachedViewById(R.id.rlt_fm_pagination);
                Intrinsics.checkNotNullExpressionValue(relativeLayout, "rlt_fm_pagination");
                relativeLayout.setVisibility(View.GONE);
                FrontLineDetailsActivity searchActivity = (FrontLineDetailsActivity) this.activity;
                EditText editText = (EditText) searchActivity.findCachedViewById(R.id.ed_search_magazine);
                Intrinsics.checkNotNullExpressionValue(editText, "ed_search_magazine");
                // The query is stored on the activity before the title is built and the fetch
                // runs; the input box is cleared after the fetch call, but searchText keeps the
                // query.
                searchActivity.searchText = editText.getText().toString();
                TextView textView = (TextView) ((FrontLineDetailsActivity) this.activity).findCachedViewById(R.id.txt_view_type);
                Intrinsics.checkNotNullExpressionValue(textView, "txt_view_type");
                textView.setText(((FrontLineDetailsActivity) this.activity).getString(R.string.search_result) + " " + ((FrontLineDetailsActivity) this.activity).searchText);
                FrontLineDetailsActivity resultActivity = (FrontLineDetailsActivity) this.activity;
                // Every new search restarts at page 1.
                resultActivity.pageNumber = 1;
                View currentFocus = resultActivity.getCurrentFocus();
                if (currentFocus != null) {
                    // The keyboard is hidden only when some view has focus; if the service is
                    // missing or of another type, it is treated as null and the step is skipped.
                    Object systemService = ((FrontLineDetailsActivity) this.activity).getSystemService("input_method");
                    if (!(systemService instanceof InputMethodManager)) {
                        systemService = null;
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) systemService;
                    if (inputMethodManager != null) {
                        Intrinsics.checkNotNullExpressionValue(currentFocus, "view");
                        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
                ((FrontLineDetailsActivity) this.activity).getSearchArticles();
                ((EditText) ((FrontLineDetailsActivity) this.activity).findCachedViewById(R.id.ed_search_magazine)).setText("");
                return;
            case 3:
                FrontLineDetailsActivity previousPageActivity = (FrontLineDetailsActivity) this.activity;
                // The previous and next buttons both change pageNumber first and then refetch with
                // the method that matches viewType: "search" re-runs the search, and any other
                // value loads magazine articles.
                previousPageActivity.pageNumber--;
                if (Intrinsics.areEqual(previousPageActivity.viewType, "search")) {
                    ((FrontLineDetailsActivity) this.activity).getSearchArticles();
                    return;
                } else {
                    ((FrontLineDetailsActivity) this.activity).getMagazineArticles();
                    return;
                }
            case 4:
                FrontLineDetailsActivity nextPageActivity = (FrontLineDetailsActivity) this.activity;
                nextPageActivity.pageNumber++;
                if (Intrinsics.areEqual(nextPageActivity.viewType, "search")) {
                    ((FrontLineDetailsActivity) this.activity).getSearchArticles();
                    return;
                } else {
                    ((FrontLineDetailsActivity) this.activity).getMagazineArticles();
                    return;
                }
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
