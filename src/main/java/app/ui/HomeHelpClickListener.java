/*
 * Opens the signed-in home screen's help link in the in-app web view. The page title comes from
 * the activity's featured title, and an empty title is first replaced with the localized need-help
 * string. The other extras are type 1, the "chat" module tag and the url.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.WebViewActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeHelpClickListener implements View.OnClickListener {

    public final HomeActivity activity;
    public final String url;

    public HomeHelpClickListener(HomeActivity homeActivity, String str) {
        this.activity = homeActivity;
        this.url = str;
    }

    @Override
    public final void onClick(View view) {
        // An empty or literal "null" url means no link: nothing opens, and the featured title is
        // left as it is.
        if (!Intrinsics.areEqual(this.url, "") && !Intrinsics.areEqual(this.url, "null")) {
            if (Intrinsics.areEqual(this.activity.getFeaturedTitle(), "")) {
                HomeActivity homeActivity = this.activity;
                String string = homeActivity.getString(R.string.need_help);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.need_help)");
                // The fallback is written back into the activity, so later taps and other readers
                // of getFeaturedTitle() see it too.
                homeActivity.setFeaturedTitle(string);
            }
            Intent intent = new Intent(this.activity, WebViewActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("firebase_module", "chat");
            intent.putExtra("title", this.activity.getFeaturedTitle());
            intent.putExtra("url", this.url);
            this.activity.startActivity(intent);
        }
    }
}
