/*
 * Treats a click as a back press by routing it through the activity's OnBackPressedDispatcher, so
 * registered back callbacks run first.
 */
package app.faq;

import android.view.View;

import com.galvovik.hometeamns.view.faq.FAQActivity;

public final class FaqSupportClickListener implements View.OnClickListener {
    public final FAQActivity activity;

    public FaqSupportClickListener(FAQActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
