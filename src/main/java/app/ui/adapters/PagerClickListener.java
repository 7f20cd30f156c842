/*
 * Handles a tap on one pager banner: it logs the click with the banner's link under the "Login"
 * label, then asks the system to view that link.
 */
package app.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.AppUtilsKt;

public final class PagerClickListener implements View.OnClickListener {

    public final PagerAdapter adapter;
    public final int position;

    public PagerClickListener(PagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {

        AppUtilsKt.logBannerClick(adapter.analytics, adapter.sliders.get(position).getUrl(), "Login");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(adapter.sliders.get(position).getUrl()));
        // If no app can open the link, the exception is swallowed, so the tap ends after the click
        // has been logged.
        try {
            adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
