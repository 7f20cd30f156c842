package app.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Hands the tapped e-wallet slide's URL to whichever app handles ACTION_VIEW for it. SliderAdapter3
 * attaches this only to slides whose URL passed its check.
 */
public final class SliderItemClickListener implements View.OnClickListener {
    public final SliderAdapter3 adapter;
    public final int position;

    public SliderItemClickListener(SliderAdapter3 sliderAdapter3, int i) {
        this.adapter = sliderAdapter3;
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
