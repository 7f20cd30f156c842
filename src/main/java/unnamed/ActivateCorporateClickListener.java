/*
 * Handles two taps on the corporate activation screen, with the branch fixed by the index given at
 * construction. Index 0 posts an activation request, and index 1 leaves through the activity's
 * exit helper.
 */
package unnamed;

import app.network.ApiClient;
import app.storage.SharedPrefManager;

import android.view.View;

import com.galvovik.hometeamns.view.profile.corporate.ActivateCorporateActivity;
import com.galvovik.hometeamns.view.profile.corporate.ActivateCorporateCallback;

import java.util.HashMap;
import java.util.Objects;

public final class ActivateCorporateClickListener implements View.OnClickListener {
    public final int index;
    /**
     * Both branches cast this to ActivateCorporateActivity, so a target of any other type fails
     * with ClassCastException on the first click.
     */
    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.index;
        // Index 0 posts an empty parameter map to the corporate activation endpoint with the
        // stored access token. The reply goes to
        // ActivateCorporateCallback, which is bound to this activity.
        if (i == 0) {
            ActivateCorporateActivity activateCorporateActivity = (ActivateCorporateActivity) this.target;
            int i2 = ActivateCorporateActivity.DEFAULT_ZERO;
            // A null target stops here with NullPointerException, before an ApiClient is created
            // or the token is read.
            Objects.requireNonNull(activateCorporateActivity);
            ApiClient apiClient = new ApiClient(activateCorporateActivity);
            String accessToken = SharedPrefManager.Companion.getInstance(activateCorporateActivity).getAccessToken();
            HashMap hashMap = new HashMap();
            apiClient.post(accessToken, "/profile/activate_corporate_member", true, hashMap, false, true, new ActivateCorporateCallback(activateCorporateActivity));
        } else if (i == 1) {
            ((ActivateCorporateActivity) this.target).getAppExitHelper().exit();
        } else {
            // Any index other than 0 or 1 ends in a NullPointerException from throw null.
            throw null;
        }
    }

    public ActivateCorporateClickListener(int i, Object obj) {
        this.index = i;
        this.target = obj;
    }
}
