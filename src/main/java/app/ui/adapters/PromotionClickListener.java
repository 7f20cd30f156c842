/*
 * Handles a tap on one promotion card: it logs the click with the banner's link under the
 * "Promotion" label, then opens that link through a view intent.
 */
package app.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.AppUtilsKt;

public final class PromotionClickListener implements View.OnClickListener {

    public final PromotionAdapter adapter;
    public final int position;

    public PromotionClickListener(PromotionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {

        AppUtilsKt.logBannerClick(adapter.analytics, adapter.sliders.get(position).getUrl(), "Promotion");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(adapter.sliders.get(position).getUrl()));
        // When no app can handle the link, the exception is dropped and nothing opens; the click
        // has already been logged.
        try {
            adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
