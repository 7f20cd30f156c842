/*
 * Handles taps on the search control of the deals screen: it hides the soft keyboard when a view
 * has focus, then, if the search field holds text, opens a PromotionSearchFragment with that text
 * on top of the deals container.
 */
package promotion.deals;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.promotion.fragment.PromotionSearchFragment;

import androidx.fragment.app.FragmentTransaction;

public final class SearchClickListener implements View.OnClickListener {
    public final PromotionsDealsFragment fragment;
    public final View rootView;

    public SearchClickListener(PromotionsDealsFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public final void onClick(View view) {

        // Close keyboard, if open
        final View view1 = fragment.requireActivity().getCurrentFocus();
        if (view1 != null) {
            final Object service = fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The service is cast only when it really is an InputMethodManager; otherwise the
            // keyboard step is skipped.
            final InputMethodManager imm = service instanceof InputMethodManager ? (InputMethodManager) service : null;

            if (imm != null) {
                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            }
        }

        // An empty search field does nothing beyond hiding the keyboard.
        if (rootView.<EditText>findViewById(R.id.ed_search_promotion).getText().length() > 0) {
            final String searchParams = rootView.<EditText>findViewById(R.id.ed_search_promotion).getText().toString();

            Fragment searchFrag = new PromotionSearchFragment();
            Bundle arguments = new Bundle();
            // The query reaches the search fragment under the SEARCH_PARAMS argument key.
            arguments.putString("SEARCH_PARAMS", searchParams);
            searchFrag.setArguments(arguments);

            FragmentTransaction fragmentTransaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
            // Enter and exit slide in from the right; the last two animations play when the back
            // stack pops the search screen.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // add rather than replace keeps the deals fragment beneath, and addToBackStack lets
            // Back remove the search screen again.
            fragmentTransaction.add(R.id.fl_promotions_deals, searchFrag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
