/*
 * Opens the guest home screen's help link in the in-app web view when tapped. The extras are type
 * 1, the "chat" module tag, the localized need-help title and the url.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.WebViewActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HelpLinkClickListener implements View.OnClickListener {

    public final GuestHomeActivity activity;
    public final String url;

    public HelpLinkClickListener(GuestHomeActivity activity, String str) {
        this.activity = activity;
        this.url = str;
    }

    @Override
    public final void onClick(View view) {
        // The empty string and the literal text "null" both count as no link, and the tap is then
        // ignored.
        if (!Intrinsics.areEqual(this.url, "") && !Intrinsics.areEqual(this.url, "null")) {
            Intent intent = new Intent(this.activity, WebViewActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("firebase_module", "chat");
            intent.putExtra("title", this.activity.getString(R.string.need_help));
            intent.putExtra("url", this.url);
            this.activity.startActivity(intent);
        }
    }
}
