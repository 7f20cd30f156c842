/*
 * On click, shows the error-style dialog with the activity's messagePrompt, relabels its button
 * with ctaLabel and gives that button a new click handler. When pressed, a valid ctaUrl closes the
 * dialog and opens the in-app web view with the promotion title. Any other value leaves the dialog
 * open and shows an "Invalid URL" toast. ctaUrl and the title are read at the time of the press,
 * not when the dialog opens.
 */
package app.promotion;

import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.WebViewActivity;
import com.galvovik.hometeamns.view.promotion.PromotionDetailActivity;

import androidx.appcompat.app.AlertDialog;

public final class PromotionWebViewClickListener implements View.OnClickListener {

    public final PromotionDetailActivity activity;

    public PromotionWebViewClickListener(PromotionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final AlertDialog dialog = GlobalFunctionKt.showErrorDialog(activity, "", activity.messagePrompt);

        ((Button) dialog.findViewById(R.id.btn_dialog_error_got_it)).setText(activity.ctaLabel);

        ((Button) dialog.findViewById(R.id.btn_dialog_error_got_it)).setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Validity is judged by URLUtil alone; a URL that passes is opened without further
                // checks.
                if (URLUtil.isValidUrl(activity.ctaUrl)) {
                    dialog.dismiss();
                    final Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("firebase_module", "giveaways");
                    // The title comes from the promotion title view as it reads at the moment of
                    // the press.
                    intent.putExtra("title", ((TextView) activity.findCachedViewById(R.id.txt_promotions_title)).getText().toString());
                    intent.putExtra("url", activity.ctaUrl);
                    intent.putExtra("module", "cathay");
                    activity.startActivity(intent);
                } else {
                    GlobalFunctionKt.showShortToast(activity, "Invalid URL");
                }
            }
        });
    }
}
