/*
 * Handles navigation clicks in WebViewActivity: actions 0 and 1 both act as back, and action 2
 * opens the home screen that matches the login state. A user that SharedPrefManager reports as
 * logged in goes to HomeActivity, anyone else to GuestHomeActivity, both started with the same
 * intent flags.
 */
package unnamed;

import app.storage.SharedPrefManager;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.WebViewActivity;

public final class WebViewClickListener implements View.OnClickListener {
    public final int action;
    public final Object activity;

    public WebViewClickListener(int action, Object activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    // Actions outside 0 to 2 throw a NullPointerException.
                    throw null;
                }
                Intent intent = SharedPrefManager.Companion.getInstance((WebViewActivity) this.activity).isLoggedIn() ? new Intent((WebViewActivity) this.activity, HomeActivity.class) : new Intent((WebViewActivity) this.activity, GuestHomeActivity.class);
                intent.addFlags(335577088);
                ((WebViewActivity) this.activity).startActivity(intent);
                return;
            }
            ((WebViewActivity) this.activity).onBackPressed();
            return;
        }
        ((WebViewActivity) this.activity).onBackPressed();
    }
}
