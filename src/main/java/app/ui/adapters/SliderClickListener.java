/*
 * Handles a tap on a slider row. It logs the click through logBannerClick with the slide URL and
 * the fixed screen name "Homepage", then asks the system to open that URL with an ACTION_VIEW
 * intent.
 */
package app.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.AppUtilsKt;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class SliderClickListener implements View.OnClickListener {
    public final SliderAdapter adapter;
    public final int position;

    public SliderClickListener(SliderAdapter sliderAdapter, int i) {
        this.adapter = sliderAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        FirebaseAnalytics analytics = this.adapter.analytics;
        String url = this.adapter.slides.get(this.position).getUrl();
        AppUtilsKt.logBannerClick(analytics, url, "Homepage");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(this.adapter.slides.get(this.position).getUrl()));
        // If no installed app handles the URI, ActivityNotFoundException is swallowed, so the tap
        // is still logged but nothing opens.
        try {
            this.adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
