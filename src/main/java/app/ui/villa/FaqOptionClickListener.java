/*
 * Makes one FAQ category option the selected one. The option this listener was built for gets the
 * selected colours and a bold face, and every other view in the fragment's categoryViews gets the
 * unselected colours and a normal face. The fragment then shows the detail section whose index is
 * held in the clicked view's tag. The four colours are fixed at construction.
 */
package app.ui.villa;

import android.view.View;
import android.widget.TextView;

import com.galvovik.hometeamns.R;

import java.util.Objects;

public final class FaqOptionClickListener implements View.OnClickListener {
    public final VillaFacilitiesFragment fragment;
    public final View optionView;
    public final int selectedBackgroundColor;
    public final int selectedTextColor;
    public final int unselectedBackgroundColor;
    public final int unselectedTextColor;
    public final View detailView;

    @Override
    public final void onClick(View view) {
        this.optionView.findViewById(R.id.view_faq_option).setBackgroundColor(this.selectedBackgroundColor);
        ((TextView) this.optionView.findViewById(R.id.txt_faq_option)).setTextColor(this.selectedTextColor);
        TextView textView = this.optionView.findViewById(R.id.txt_faq_option);
        // Style 1 is Typeface.BOLD; the other options below get style 0, NORMAL, with the same
        // font.
        textView.setTypeface(this.fragment.getResources().getFont(R.font.helvetica_neue_medium), 1);
        int size = this.fragment.categoryViews.size();
        for (int i = 0; i < size; i++) {
            // Views compare by identity under equals, so only this listener's own option is
            // skipped.
            if (!Objects.equals(this.fragment.categoryViews.get(i), this.optionView)) {
                this.fragment.categoryViews.get(i).findViewById(R.id.view_faq_option).setBackgroundColor(this.unselectedBackgroundColor);
                ((TextView) this.fragment.categoryViews.get(i).findViewById(R.id.txt_faq_option)).setTextColor(this.unselectedTextColor);
                ((TextView) this.fragment.categoryViews.get(i).findViewById(R.id.txt_faq_option)).setTypeface(this.fragment.getResources().getFont(R.font.helvetica_neue_medium), 0);
            }
        }
        VillaFacilitiesFragment villaFacilitiesFragment = this.fragment;
        View view2 = this.detailView;
        // The clicked view's tag must hold an integer string, so "2" shows section 2, while a
        // missing or non-numeric tag throws.
        villaFacilitiesFragment.showDetailSection(view2, Integer.parseInt(view.getTag().toString()));
    }

    public FaqOptionClickListener(VillaFacilitiesFragment villaFacilitiesFragment, View view, int i, int i2, int i3, int i4, View view2) {
        this.fragment = villaFacilitiesFragment;
        this.optionView = view;
        this.selectedBackgroundColor = i;
        this.selectedTextColor = i2;
        this.unselectedBackgroundColor = i3;
        this.unselectedTextColor = i4;
        this.detailView = view2;
    }
}
