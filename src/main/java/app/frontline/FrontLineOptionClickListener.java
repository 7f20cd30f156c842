/*
 * Handles a click on a magazine category tab. The clicked layout gets the selected colours and a
 * bold typeface. Every other entry in fmCategoryViewList gets the unselected colours and a normal
 * typeface. The category is then chosen through FrontLineMagazineActivity.selectCategory. It
 * reuses the FAQ option view ids, so each tab layout must contain view_faq_option and
 * txt_faq_option.
 */
package app.frontline;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.frontline.FrontLineMagazineActivity;

import java.util.Objects;

public final class FrontLineOptionClickListener implements View.OnClickListener {
    public final FrontLineMagazineActivity activity;
    public final View layout;
    public final int selectedColor;
    public final int selectedTextColor;
    public final int unselectColor;
    public final int unselectTextColor;

    public FrontLineOptionClickListener(FrontLineMagazineActivity activity, View layout, int selectedColor,
            int selectedTextColor, int unselectColor, int unselectTextColor) {
        this.activity = activity;
        this.layout = layout;
        this.selectedColor = selectedColor;
        this.selectedTextColor = selectedTextColor;
        this.unselectColor = unselectColor;
        this.unselectTextColor = unselectTextColor;
    }

    @Override
    public final void onClick(View v) {

        // The clicked tab is styled before the loop; the loop cannot undo it because it skips
        // layout.
        layout.findViewById(R.id.view_faq_option).setBackgroundColor(selectedColor);
        ((TextView) layout.findViewById(R.id.txt_faq_option)).setTextColor(selectedTextColor);

        ((TextView) layout.findViewById(R.id.txt_faq_option))
                .setTypeface(activity.getResources().getFont(R.font.helvetica_neue_medium), Typeface.BOLD);

        // The list is read from the activity at click time.
        int size = activity.fmCategoryViewList.size();
        for (int i = 0; i < size; i++) {
            // Entries equal to layout keep the selected look.
            if (!Objects.equals(activity.fmCategoryViewList.get(i), layout)) {
                activity.fmCategoryViewList.get(i).findViewById(R.id.view_faq_option)
                        .setBackgroundColor(unselectColor);
                ((TextView) activity.fmCategoryViewList.get(i).findViewById(R.id.txt_faq_option))
                        .setTextColor(unselectTextColor);
                ((TextView) activity.fmCategoryViewList.get(i).findViewById(R.id.txt_faq_option))
                        .setTypeface(activity.getResources().getFont(R.font.helvetica_neue_medium), Typeface.NORMAL);
            }
        }

        // The index comes from the clicked view's tag, not from layout; the tag must be a decimal
        // integer string, or parseInt throws NumberFormatException.
        FrontLineMagazineActivity.selectCategory(activity, Integer.parseInt(v.getTag().toString()));
    }

}
