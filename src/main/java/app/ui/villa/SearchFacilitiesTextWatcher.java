/*
 * Switches the search box between its two states as the text changes. Any non-empty text hides
 * img_search_facilities and shows rlt_search_facilities, and empty text does the reverse. Only
 * afterTextChanged does anything.
 */
package app.ui.villa;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvovik.hometeamns.R;

public final class SearchFacilitiesTextWatcher implements TextWatcher {
    public final View rootView;

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on the final text after each edit, so deleting the last character gives length 0
        // and brings the icon back.
        if (String.valueOf(editable).length() > 0) {
            ImageView imageView = this.rootView.findViewById(R.id.img_search_facilities);
            // GONE rather than INVISIBLE, so the hidden view takes no layout space.
            imageView.setVisibility(View.GONE);
            RelativeLayout relativeLayout = this.rootView.findViewById(R.id.rlt_search_facilities);
            relativeLayout.setVisibility(View.VISIBLE);
            return;
        }
        ImageView imageView2 = this.rootView.findViewById(R.id.img_search_facilities);
        imageView2.setVisibility(View.VISIBLE);
        RelativeLayout relativeLayout2 = this.rootView.findViewById(R.id.rlt_search_facilities);
        relativeLayout2.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public SearchFacilitiesTextWatcher(View view) {
        this.rootView = view;
    }
}
