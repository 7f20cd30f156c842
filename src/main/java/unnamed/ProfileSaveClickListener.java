/*
 * Handles the save and cancel buttons of the other-particulars dialog on ProfileActivity. Index 0
 * turns the activity's otherParticularsList into a map from field name to value and posts it with
 * the stored access token. The reply goes to SaveOtherParticularsCallback, which gets the same
 * activity, list view and dialog. Index 1 detaches the list view's adapter, logs a screen view
 * under the name my_account_homepage and dismisses the dialog.
 */
package unnamed;

import app.network.ApiClient;
import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.models.ItemType;
import com.galvovik.hometeamns.view.profile.ProfileActivity;
import com.galvovik.hometeamns.view.profile.SaveOtherParticularsCallback;

import java.util.HashMap;
import java.util.Objects;

public final class ProfileSaveClickListener implements View.OnClickListener {
    public final int index;
    public final Object activity;
    public final Object recyclerView;
    /**
     * The three target fields are typed Object and cast on each click. They must hold a
     * ProfileActivity, a RecyclerView and a Dialog, in that order.
     */
    public final Object dialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            ProfileActivity profileActivity = (ProfileActivity) this.activity;
            RecyclerView recyclerView2 = (RecyclerView) this.recyclerView;
            Dialog dialog2 = (Dialog) this.dialog;
            int i2 = ProfileActivity.unusedZero;
            // A null activity fails here with NullPointerException, before any request is built.
            Objects.requireNonNull(profileActivity);
            ApiClient apiClient = new ApiClient(profileActivity);
            String accessToken = SharedPrefManager.Companion.getInstance(profileActivity).getAccessToken();
            HashMap hashMap = new HashMap();
            // section headers carry no value to save
            int size = profileActivity.otherParticularsList.size();
            for (int i3 = 0; i3 < size; i3++) {
                if (profileActivity.otherParticularsList.get(i3).getItemType() != ItemType.SECTION_HEADER) {
                    // Entries go into a HashMap, so if two items share a field_name, the later
                    // item's value replaces the earlier one.
                    hashMap.put(profileActivity.otherParticularsList.get(i3).getField_name(), profileActivity.otherParticularsList.get(i3).getField_value());
                }
            }
            SaveOtherParticularsCallback profileActivity$saveOtherParticulars$1 = new SaveOtherParticularsCallback(profileActivity, recyclerView2, dialog2);
            // Nothing here closes the dialog after saving. It and the list view are handed to the
            // callback, which receives the reply.
            apiClient.post(accessToken, "/profile/save_other_particulars", true, hashMap, false, false, profileActivity$saveOtherParticulars$1);
        } else if (i == 1) {
            RecyclerView recyclerView3 = (RecyclerView) this.recyclerView;
            // The adapter is cleared before the analytics call and the dismissal, so the list is
            // unbound even if dismiss is reached later.
            recyclerView3.setAdapter(null);
            AppUtilsKt.logScreenView(ProfileActivity.getFirebaseAnalytics((ProfileActivity) this.activity), "my_account_homepage");
            ((Dialog) this.dialog).dismiss();
        } else {
            // Any index other than 0 or 1 ends in a NullPointerException from throw null.
            throw null;
        }
    }

    public ProfileSaveClickListener(int i, Object obj, Object obj2, Object obj3) {
        this.index = i;
        this.activity = obj;
        this.recyclerView = obj2;
        this.dialog = obj3;
    }
}
