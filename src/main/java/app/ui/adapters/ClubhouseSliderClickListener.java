package app.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Hands the tapped clubhouse slide's URL to whichever app handles ACTION_VIEW for it. The adapter
 * attaches this only to slides whose URL passed its check.
 */
public final class ClubhouseSliderClickListener implements View.OnClickListener {
    public final ClubhouseSliderAdapter adapter;
    public final int position;

    public ClubhouseSliderClickListener(ClubhouseSliderAdapter clubhouseSliderAdapter, int i) {
        this.adapter = clubhouseSliderAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(this.adapter.sliders.get(this.position).getUrl()));
        try {
            this.adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
