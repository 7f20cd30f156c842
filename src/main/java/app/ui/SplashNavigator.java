/*
 * Leaves the splash screen for the home screen when the stored preferences report a logged-in
 * user, and for the login screen otherwise.
 */
package app.ui;

import android.content.Intent;

import app.storage.SharedPrefManager;

import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.SplashActivity;
import com.galvovik.hometeamns.view.login.LoginActivity;

public final class SplashNavigator implements Runnable {

    public final SplashActivity activity;

    public SplashNavigator(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public final void run() {
        Intent intent;
        // finish() runs before startActivity, and the activity stays usable as the Intent's
        // context. Finishing the splash screen keeps back navigation from returning to it.
        if (SharedPrefManager.Companion.getInstance(this.activity).isLoggedIn()) {
            this.activity.finish();
            intent = new Intent(this.activity, HomeActivity.class);
        } else {
            this.activity.finish();
            intent = new Intent(this.activity, LoginActivity.class);
        }
        this.activity.startActivity(intent);
    }
}
