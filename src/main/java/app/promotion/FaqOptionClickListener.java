/*
 * Switches the promotion detail screen between FAQ options. The view given at construction gets
 * the selected background, text color and bold font. Every other entry in the activity's
 * categoryViews list is reset to the default colors and normal weight. The clicked view's tag then
 * chooses which of three activity getters fills the content text view with HTML. The highlighted
 * view and the clicked view are separate inputs, so they must refer to the same option for the
 * content to match the highlight.
 */
package app.promotion;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.promotion.PromotionDetailActivity;

import app.util.AppUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class FaqOptionClickListener implements View.OnClickListener {

    public final PromotionDetailActivity activity;
    /**
     * Compared by equality against categoryViews entries so that it alone keeps the selected
     * style.
     */
    public final View selectedView;
    public final int selectedBackground;
    public final int selectedTextColor;
    public final int defaultBackground;
    public final int defaultTextColor;

    public FaqOptionClickListener(
            PromotionDetailActivity activity,
            View selectedView,
            int selectedBackground,
            int selectedTextColor,
            int defaultBackground,
            int defaultTextColor
    ) {
        this.activity = activity;
        this.selectedView = selectedView;
        this.selectedBackground = selectedBackground;
        this.selectedTextColor = selectedTextColor;
        this.defaultBackground = defaultBackground;
        this.defaultTextColor = defaultTextColor;
    }

    @Override
    public final void onClick(View view) {
        this.selectedView.findViewById(R.id.view_faq_option).setBackgroundColor(this.selectedBackground);
        ((TextView) this.selectedView.findViewById(R.id.txt_faq_option)).setTextColor(this.selectedTextColor);
        ((TextView) this.selectedView.findViewById(R.id.txt_faq_option)).setTypeface(this.activity.getResources().getFont(R.font.helvetica_neue_medium), Typeface.BOLD);

        // The size is read once, so the list must not change while the loop resets styles.
        int length = activity.categoryViews.size();

        for (int index = 0; index < length; index++) {
            // Skipping the selected view keeps the highlight just applied from being overwritten.
            if (!Intrinsics.areEqual(activity.categoryViews.get(index), this.selectedView)) {
                activity.categoryViews.get(index).findViewById(R.id.view_faq_option).setBackgroundColor(this.defaultBackground);
                ((TextView) activity.categoryViews.get(index).findViewById(R.id.txt_faq_option)).setTextColor(this.defaultTextColor);
                ((TextView) activity.categoryViews.get(index).findViewById(R.id.txt_faq_option)).setTypeface(this.activity.getResources().getFont(R.font.helvetica_neue_medium), Typeface.NORMAL);
            }
        }

        // The option's tag holds its position, which picks the content to show.
        final String content;
        // The tag must be a decimal integer string; any other text makes parseInt throw
        // NumberFormatException.
        switch (Integer.parseInt(view.getTag().toString())) {
            case 0:
                content = activity.getFirstOptionContent();
                break;
            case 1:
                content = activity.getSecondOptionContent();
                break;
            case 2:
                content = activity.getThirdOptionContent();
                break;
            default:
                // A tag outside 0–2 returns after the restyling, so the highlight moves but the
                // shown content stays as it was.
                return;
        }
        AppUtilsKt.setHtmlText((TextView) activity.findCachedViewById(R.id.txt_promotion_content), content);
    }
}
