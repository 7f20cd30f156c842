/*
 * Persists a switch's checked state: each change writes the new boolean under touch_enabled in
 * SharedPrefManager's userPrefs, using the profile activity as context.
 */
package app.profile;

import app.storage.SharedPrefManager;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.galvovik.hometeamns.view.profile.ProfileActivity;

public final class TouchToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ProfileActivity profileActivity;

    public TouchToggleListener(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean b) {
        SharedPrefManager instance = SharedPrefManager.Companion.getInstance(this.profileActivity);
        SharedPreferences.Editor editor = instance.userPrefs.edit();
        // The listener also fires when setChecked is called in code, so changes made in code are
        // stored too.
        editor.putBoolean("touch_enabled", b);
        // apply() queues an asynchronous write and commit() writes synchronously; both persist the
        // same edit.
        editor.apply();
        editor.commit();
    }
}
