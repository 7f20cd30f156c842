/*
 * Runs a facilities search from the villa screen. It hides the soft keyboard, reads the search box
 * and opens a VillaSearchResultFragment with the text under SEARCH_PARAM1. The result fragment is
 * added over the fl_villa container instead of replacing what is there. The transaction goes on
 * the back stack, so Back removes the results and shows the villa screen again.
 */
package app.ui.villa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.villa.fragment.VillaFragment;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class SearchFacilitiesClickListener implements View.OnClickListener {
    public final VillaFragment fragment;
    public final View parentView;

    @Override
    public final void onClick(View view) {
        // Hide the soft keyboard before opening the results
        Activity requireActivity = this.fragment.requireActivity();
        // Hiding the keyboard needs the focused view's window token, so the step is skipped when
        // nothing has focus.
        View currentFocus = requireActivity.getCurrentFocus();
        if (currentFocus != null) {
            Object systemService = this.fragment.requireActivity().getSystemService("input_method");
            // The service is used only if it really is an InputMethodManager; otherwise it becomes
            // null and no hide is attempted.
            InputMethodManager inputMethodManager = (InputMethodManager) (!(systemService instanceof InputMethodManager) ? null : systemService);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
        EditText editText = this.parentView.findViewById(R.id.ed_search_facilities);
        // The text is passed as typed, so an empty box sends an empty string.
        String searchParams = editText.getText().toString();
        VillaSearchResultFragment villaSearchResultFragment = new VillaSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SEARCH_PARAM1", searchParams);
        villaSearchResultFragment.setArguments(bundle);
        FragmentActivity requireActivity2 = this.fragment.requireActivity();
        FragmentManager fragmentManager = requireActivity2.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Entering slides in from the right and out to the left; popping the back stack uses the
        // platform slide pair in reverse.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.add(R.id.fl_villa, villaSearchResultFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public SearchFacilitiesClickListener(VillaFragment villaFragment, View view) {
        this.fragment = villaFragment;
        this.parentView = view;
    }
}
