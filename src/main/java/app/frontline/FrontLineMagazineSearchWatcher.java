/*
 * Swaps the search icons on the front-line magazine screen as the search text changes. Typed text
 * shows rlt_search_fm in place of img_search. Clearing the field restores img_search.
 */
package app.frontline;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.frontline.FrontLineMagazineActivity;

public final class FrontLineMagazineSearchWatcher implements TextWatcher {
    public final FrontLineMagazineActivity activity;

    public FrontLineMagazineSearchWatcher(FrontLineMagazineActivity activity) {
        this.activity = activity;
    }

    /**
     * Both pre-change callbacks are no-ops required by TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Decided on the final text after each edit; a null Editable becomes "null" and so counts
        // as non-empty.
        boolean isKeyboardShow = String.valueOf(editable).length() > 0;
        // The casts require img_search to be an ImageView and rlt_search_fm to be a RelativeLayout
        // in the activity's layout.
        if (isKeyboardShow) {
            ((ImageView) activity.findCachedViewById(R.id.img_search)).setVisibility(View.GONE);
            ((RelativeLayout) activity.findCachedViewById(R.id.rlt_search_fm)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) activity.findCachedViewById(R.id.img_search)).setVisibility(View.VISIBLE);
            ((RelativeLayout) activity.findCachedViewById(R.id.rlt_search_fm)).setVisibility(View.GONE);
        }

    }

}
