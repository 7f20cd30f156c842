package app.ui;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.WebViewActivity;

import x2.h.b.d;

public final class HomeHelpClickListener implements View.OnClickListener {

    public final HomeActivity activity;
    public final String url;

    public HomeHelpClickListener(HomeActivity homeActivity, String str) {
        this.activity = homeActivity;
        this.url = str;
    }

    @Override
    public final void onClick(View view) {
        // An empty url or the literal text "null" means no link, so the click does nothing.
        if (!d.a(this.url, "") && !d.a(this.url, "null")) {
            // An empty featuredTitle falls back to the need_help string and is written back, so
            // later clicks reuse it.
            if (d.a(this.activity.featuredTitle, "")) {
                HomeActivity homeActivity = this.activity;
                String string = homeActivity.getString(R.string.need_help);
                d.d(string, "getString(R.string.need_help)");
                homeActivity.featuredTitle = string;
            }
            Intent intent = new Intent(this.activity, WebViewActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("firebase_module", "chat");
            intent.putExtra("title", this.activity.featuredTitle);
            intent.putExtra("url", this.url);
            this.activity.startActivity(intent);
        }
    }
}
