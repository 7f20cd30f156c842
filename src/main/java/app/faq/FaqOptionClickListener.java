/*
 * Handles a click on one FAQ category tab. The clicked layout gets the selected colours and a bold
 * typeface. Every other view in the activity's categoryViews is reset to the unselected colours
 * and a normal typeface. The activity then filters its list by the tab's label. Each category view
 * must contain the view_faq_option and txt_faq_option children.
 */
package app.faq;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.faq.FAQActivity;

import java.util.Objects;

public final class FaqOptionClickListener implements View.OnClickListener {
    public final FAQActivity activity;
    public final View layout;
    public final int selectedColor;
    public final int selectedTextColor;
    public final int unselectColor;
    public final int unselectTextColor;

    public FaqOptionClickListener(FAQActivity activity, View layout, int selectedColor, int selectedTextColor,
            int unselectColor, int unselectTextColor) {
        this.activity = activity;
        this.layout = layout;
        this.selectedColor = selectedColor;
        this.selectedTextColor = selectedTextColor;
        this.unselectColor = unselectColor;
        this.unselectTextColor = unselectTextColor;
    }

    @Override
    public final void onClick(View p0) {

        // Styling the clicked tab before the loop is harmless because the loop skips layout.
        layout.findViewById(R.id.view_faq_option).setBackgroundColor(selectedColor);
        ((TextView) layout.findViewById(R.id.txt_faq_option)).setTextColor(selectedTextColor);

        ((TextView) layout.findViewById(R.id.txt_faq_option))
                .setTypeface(activity.getResources().getFont(R.font.helvetica_neue_medium), Typeface.BOLD);

        // The list is read live from the activity, so tabs added later are also reset on the next
        // click.
        int size = activity.categoryViews.size();
        for (int i = 0; i < size; i++) {
            // Any list entry equal to layout is skipped, so the clicked tab is never reset.
            if (!Objects.equals(activity.categoryViews.get(i), layout)) {
                activity.categoryViews.get(i).findViewById(R.id.view_faq_option)
                        .setBackgroundColor(unselectColor);
                ((TextView) activity.categoryViews.get(i).findViewById(R.id.txt_faq_option))
                        .setTextColor(unselectTextColor);

                ((TextView) activity.categoryViews.get(i).findViewById(R.id.txt_faq_option))
                        .setTypeface(activity.getResources().getFont(R.font.helvetica_neue_medium), Typeface.NORMAL);
            }
        }

        TextView option = layout.findViewById(R.id.txt_faq_option);
        // The displayed label text is the filter key, so changing a tab's text changes what it
        // filters by.
        activity.filterByCategory(option.getText().toString());
    }

}
