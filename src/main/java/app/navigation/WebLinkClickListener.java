/*
 * Opens the url given at construction in WebViewActivity when the view is clicked.
 */
package app.navigation;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.WebViewActivity;
import com.galvovik.hometeamns.view.facilities.FacilitiesStatusActivity;

public final class WebLinkClickListener implements View.OnClickListener {
    public final FacilitiesStatusActivity activity;
    public final String url;

    public WebLinkClickListener(FacilitiesStatusActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        Intent i = new Intent(activity, WebViewActivity.class);
        // An empty title is passed, and no firebase_module extra is set.
        i.putExtra("title", "");
        i.putExtra("url", url);
        activity.startActivity(i);
    }
}
