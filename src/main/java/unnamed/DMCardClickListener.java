/*
 * Click handler for the card screen, where caseIndex picks one of two actions on the
 * DMCardActivity held in activity. Case 0 builds a non-cancelable dialog listing card users. It
 * refills the activity's own cardUsers list from the cached profile JSON and hands that same list
 * to a UserCardAdapter, so activity and adapter share one list. A pick in the list goes to
 * CardUserSelectedHandler and the cancel button to DMCardDialogClickListener, and both receive the
 * dialog. Case 1 leaves the screen through the activity's exit helper.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import app.ui.adapters.UserCardAdapter;
import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;
import app.profile.DMCardDialogClickListener;
import app.profile.MemberProfileListToken;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.DMCardUser;
import com.galvovik.hometeamns.models.DependentMember;
import com.galvovik.hometeamns.models.FamilyMember;
import com.galvovik.hometeamns.models.MemberProfile;
import com.galvovik.hometeamns.view.profile.DMCardActivity;
import com.galvovik.hometeamns.view.profile.CardUserSelectedHandler;

import java.lang.reflect.Type;
import java.util.List;

public final class DMCardClickListener implements View.OnClickListener {
    // Selects which of the click handlers sharing this class runs.
    public final int caseIndex;
    /**
     * Must be a DMCardActivity; both cases cast it without a check.
     */
    public final Object activity;

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                DMCardActivity dmCardActivity = (DMCardActivity) activity;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dmCardActivity);

                // Inflated with no parent; the dialog becomes its container through setView below.
                View cd = dmCardActivity.getLayoutInflater().inflate(R.layout.dialog_card_user, null);

                Button btnCancel = cd.findViewById(R.id.btn_cancel);
                RecyclerView rvUser = cd.findViewById(R.id.recycler_card_user);

                dialogBuilder.setView(cd);
                // Back press and outside taps cannot close it, so closing is left to the cancel
                // button and the selection handler, which both receive the dialog.
                dialogBuilder.setCancelable(false);

                AlertDialog dialog = dialogBuilder.create();

                // getWindow() is null-checked before the animation style is set, and again before
                // the background is set.
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    if (wlp != null) {
                        wlp.windowAnimations = R.style.DialogAnimation;
                    }
                }

                Window popupWindow = dialog.getWindow();
                if (popupWindow != null) {
                    // A transparent background lets the inflated layout's own shape show instead
                    // of the default dialog frame.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                ((DMCardActivity) activity).cardUsers.clear();

                // cardUsers was emptied just above, so reopening the dialog rebuilds the list
                // instead of appending duplicates to the old entries.
                SharedPrefManager sharedPrefManager = SharedPrefManager.Companion.getInstance(dmCardActivity);

                // With no stored profile JSON nothing is added, and the dialog still opens with an
                // empty list.
                String sharedProfileValue = sharedPrefManager.getProfileList();
                if (sharedProfileValue != null) {
                    Type type = new MemberProfileListToken().getType();
                    List<MemberProfile> profile = new com.google.gson.Gson().fromJson(sharedProfileValue, type);
                    // Only the first profile is used; an empty array also leaves the list empty.
                    if (profile.size() > 0) {
                        List<FamilyMember> familyList = profile.get(0).getFamily_member();
                        List<DependentMember> affiliateMember = profile.get(0).getAffiliate_dependent_members();

                        // Intrinsics.areEqual is a null-safe equals. If crmMemberId is the main
                        // member's own id, the main member gets the true flag and every dependent
                        // is added with false. Otherwise the main member goes first with false,
                        // and true goes only to the dependent whose id matches. Example:
                        // crmMemberId "F2" with family [F1, F2] gives [main false, F1 false, F2
                        // true].
                        if (Intrinsics.areEqual(((DMCardActivity) activity).crmMemberId, profile.get(0).getCrm_member_id())) {
                            ((DMCardActivity) activity).cardUsers.add(new DMCardUser(profile.get(0).getCrm_member_id(), profile.get(0).getFull_name(), true));

                            // isAffiliate chooses the source: affiliate dependents (id, name) or
                            // family members (crm family id, full name); the other list is
                            // ignored.
                            if (((DMCardActivity) activity).isAffiliate) {
                                for (int i = 0, l = affiliateMember.size(); i < l; i++) {
                                    ((DMCardActivity) activity).cardUsers.add(new DMCardUser(affiliateMember.get(i).getId(), affiliateMember.get(i).getName(), false));
                                }

                            } else {
                                for (int ii = 0, il = familyList.size(); ii < il; ii++) {
                                    ((DMCardActivity) activity).cardUsers.add(new DMCardUser(familyList.get(ii).getCrm_family_member_id(),
                                            familyList.get(ii).getFullname(), false));
                                }
                            }

                        } else {

                            ((DMCardActivity) activity).cardUsers.add(new DMCardUser(profile.get(0).getCrm_member_id(), profile.get(0).getFull_name(), false));

                            if (((DMCardActivity) activity).isAffiliate) {
                                for (int i = 0, l = affiliateMember.size(); i < l; i++) {
                                    if (Intrinsics.areEqual(affiliateMember.get(i).getId(), ((DMCardActivity) activity).crmMemberId))
                                        ((DMCardActivity) activity).cardUsers.add(new DMCardUser(affiliateMember.get(i).getId(), affiliateMember.get(i).getName(), true));
                                    else
                                        ((DMCardActivity) activity).cardUsers.add(new DMCardUser(affiliateMember.get(i).getId(), affiliateMember.get(i).getName(), false));
                                }
                            } else {
                                for (int ii = 0, il = familyList.size(); ii < il; ii++) {
                                    if (Intrinsics.areEqual(familyList.get(ii).getCrm_family_member_id(), ((DMCardActivity) activity).crmMemberId))
                                        ((DMCardActivity) activity).cardUsers.add(new DMCardUser(familyList.get(ii).getCrm_family_member_id(),
                                                familyList.get(ii).getFullname(), true));
                                    else
                                        ((DMCardActivity) activity).cardUsers.add(new DMCardUser(familyList.get(ii).getCrm_family_member_id(),
                                                familyList.get(ii).getFullname(), false));
                                }
                            }
                        }
                    }
                }
                btnCancel.setOnClickListener(new DMCardDialogClickListener((DMCardActivity) activity, dialog, rvUser));
                // The adapter receives the activity's list itself, so it has to be built after the
                // loops above have filled it.
                UserCardAdapter userCardAdapter = new UserCardAdapter(((DMCardActivity) activity).cardUsers, (DMCardActivity) activity);
                userCardAdapter.onUserSelected = new CardUserSelectedHandler((DMCardActivity) activity, dialog) ;
                LinearLayoutManager layoutManager = new LinearLayoutManager(rvUser.getContext());
                rvUser.setLayoutManager(layoutManager);
                rvUser.setAdapter(userCardAdapter);

                // Shown only after the RecyclerView has its layout manager and adapter.
                dialog.show();

                AppUtilsKt.logScreenView(((DMCardActivity) activity).firebaseAnalytics, "my_account_switch_card");
                return;
            case 1:
                ((DMCardActivity) activity).getAppExitHelper().exit();
                return;
        }

        // Any caseIndex other than 0 or 1 reaches here, and throw null raises a
        // NullPointerException.
        throw null;
    }

    public DMCardClickListener(int caseIndex, Object activity) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }
}
