package unnamed;

import app.network.ApiClient;
import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;

import android.view.View;

import com.galvovik.hometeamns.view.profile.corporate.ActivateCorporateActivity;
import com.galvovik.hometeamns.view.profile.corporate.ActivateCorporateActivity$activateCorporateMemberAPI$1;

import java.util.HashMap;
import java.util.Objects;

public final class ActivateCorporateClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.index;
        // Index 0 posts an empty parameter map to the corporate activation endpoint with the
        // stored access token. The reply goes to
        // ActivateCorporateActivity$activateCorporateMemberAPI$1, which is bound to this activity.
        if (i == 0) {
            ActivateCorporateActivity activateCorporateActivity = (ActivateCorporateActivity) this.target;
            int i2 = ActivateCorporateActivity.DEFAULT_ZERO;
            Objects.requireNonNull(activateCorporateActivity);
            ApiClient apiClient = new ApiClient(activateCorporateActivity);
            String accessToken = SharedPrefManager.Companion.getInstance(activateCorporateActivity).getAccessToken();
            HashMap hashMap = new HashMap();
            ActivateCorporateActivity$activateCorporateMemberAPI$1 activateCorporateActivity$activateCorporateMemberAPI$1 = new ActivateCorporateActivity$activateCorporateMemberAPI$1(activateCorporateActivity);
            AppUtilsKt.sendRequest$default(apiClient, accessToken, "/profile/activate_corporate_member", true, hashMap, false, false, activateCorporateActivity$activateCorporateMemberAPI$1, 32, null);
        } else if (i == 1) {
            ((ActivateCorporateActivity) this.target).appExitHelper.onBackPressed();
        } else {
            // Index 1 goes back through appExitHelper. Any other index throws
            // NullPointerException.
            throw null;
        }
    }

    public ActivateCorporateClickListener(int i, Object obj) {
        this.index = i;
        this.target = obj;
    }
}
