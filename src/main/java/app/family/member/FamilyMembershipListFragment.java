/*
 * Shows the user's family and social members. onCreateView wires the back control and two info
 * pop-ups, and each onResume logs a screen view and, while the fragment is added, requests the
 * member list with the stored access token. showFamilyMembership takes a response object, keeps
 * its familyMember and socialMember arrays in the fragment's fields, and clears and rebuilds the
 * parent, child and social rows along with the single spouse slot and the add buttons. onCreate
 * must set firebaseAnalytics before onResume runs.
 */
package app.family.member;

import app.network.ApiClient;
import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.profile.family.fragment.FamilyMembersResponseHandler;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FamilyMemberAddClickListener;
import unnamed.FamilyMemberEditClickListener;
import unnamed.InfoPopUpClickListener;

public final class FamilyMembershipListFragment extends Fragment {
    /**
     * Starts empty and is replaced only when a response carries a familyMember array, so a
     * response without that key re-renders the previous list.
     */
    public JSONArray familyMembers = new JSONArray();
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Cleared by hideInfoPopUp together with hiding the pop-up layout.
     */
    public boolean infoPopUpVisible;
    /**
     * Follows the same replace-only-when-present rule as familyMembers, for the socialMember
     * array.
     */
    public JSONArray socialMembers = new JSONArray();

    /**
     * Looks up the pop-up in the view passed in rather than in getView(), so the view from
     * onCreateView works; that view must contain rlt_info_pop_up, or setVisibility throws
     * NullPointerException.
     */
    public static final void hideInfoPopUp(FamilyMembershipListFragment fragment, View view) {
        Objects.requireNonNull(fragment);
        RelativeLayout infoPopUp = view.findViewById(R.id.rlt_info_pop_up);
        // The flag is reset so the pop-up state matches what is on screen.
        infoPopUp.setVisibility(View.GONE);
        fragment.infoPopUpVisible = false;
    }

    public static final void showFamilyMembership(FamilyMembershipListFragment fragment, JSONObject response) {
        Objects.requireNonNull(fragment);
        // optJSONObject and optJSONArray return null for a missing key, so a response without data
        // leaves both arrays as they were and the rows are rebuilt from them.
        JSONObject data = response.optJSONObject("data");
        if (data != null) {
            JSONArray familyMember = data.optJSONArray("familyMember");
            if (familyMember != null) {
                fragment.familyMembers = familyMember;
            }
            JSONArray socialMember = data.optJSONArray("socialMember");
            if (socialMember != null) {
                fragment.socialMembers = socialMember;
            }
        }
        // Resets the screen to its no-members state before rebuilding: the row containers are
        // emptied, the spouse add control is shown while the spouse row and its edit control are
        // hidden, and the parent add control is shown. Without the reset, a second response would
        // append duplicate rows.
        View root = fragment.getView();
        if (root != null) {
            LinearLayout lnParent = root.findViewById(R.id.ln_parent);
            if (lnParent != null) {
                lnParent.removeAllViews();
            }
            LinearLayout lnChild = root.findViewById(R.id.ln_child);
            if (lnChild != null) {
                lnChild.removeAllViews();
            }
            LinearLayout lnSocial = root.findViewById(R.id.ln_social);
            if (lnSocial != null) {
                lnSocial.removeAllViews();
            }
            RelativeLayout rltSpouseAdd = root.findViewById(R.id.rlt_spouse_add);
            if (rltSpouseAdd != null) {
                rltSpouseAdd.setVisibility(View.VISIBLE);
            }
            RelativeLayout rltSpouse = root.findViewById(R.id.rlt_spouse);
            if (rltSpouse != null) {
                rltSpouse.setVisibility(View.GONE);
            }
            RelativeLayout rltSpouseEdit = root.findViewById(R.id.rlt_spouse_edit);
            if (rltSpouseEdit != null) {
                rltSpouseEdit.setVisibility(View.GONE);
            }
            RelativeLayout rltParentAdd = root.findViewById(R.id.rlt_parent_add);
            if (rltParentAdd != null) {
                rltParentAdd.setVisibility(View.VISIBLE);
            }
        }
        // Counts the parent rows added in this pass; it is used below to hide the parent add
        // control.
        int parentCount = 0;
        int familyCount = fragment.familyMembers.length();
        for (int index = 0; index < familyCount; index++) {
            JSONObject member = fragment.familyMembers.optJSONObject(index);
            // Each entry is taken to be a JSON object. optString yields an empty string for a
            // missing key, so a member without a relationship matches no case and gets no row.
            String relationship = member.optString("relationship");
            String fullName = member.optString("full_name");
            // Locale.ENGLISH keeps the match independent of the device locale: under Turkish rules
            // "CHILD" would lowercase to a dotless-i form and miss "child". Any relationship other
            // than child, spouse or parent is skipped.
            switch (relationship.toLowerCase(Locale.ENGLISH)) {
                case "child": {
                    // The row is inflated with no parent and attachToRoot false, then added to
                    // ln_child below; its edit listener gets code 1 and this member's object.
                    View childView = fragment.getLayoutInflater().inflate(R.layout.child_layout, null, false);
                    ((TextView) childView.findViewById(R.id.txt_child)).setText(fullName);
                    ((ImageView) childView.findViewById(R.id.img_child_edit)).setImageResource(R.drawable.ic_member_edit_orange);
                    ((ImageView) childView.findViewById(R.id.img_child_delete)).setImageResource(R.drawable.ic_member_delete_orange);
                    ((ImageView) childView.findViewById(R.id.img_child_delete)).setImageResource(0);
                    ((RelativeLayout) childView.findViewById(R.id.rlt_child_edit))
                            .setOnClickListener(new FamilyMemberEditClickListener(1, fragment, member));
                    // getView() is read again for each row, so when the fragment has no view the
                    // inflated row is dropped.
                    root = fragment.getView();
                    if (root != null) {
                        LinearLayout lnChild = root.findViewById(R.id.ln_child);
                        if (lnChild != null) {
                            lnChild.addView(childView);
                        }
                    }
                    break;
                }
                // There is only one spouse slot. With several spouse entries each one overwrites
                // the name and the edit listener: entries A then B leave B shown and B's object
                // bound to edit.
                case "spouse": {
                    root = fragment.getView();
                    if (root != null) {
                        RelativeLayout rltSpouse = root.findViewById(R.id.rlt_spouse);
                        if (rltSpouse != null) {
                            rltSpouse.setVisibility(View.VISIBLE);
                        }
                        TextView txtSpouse = root.findViewById(R.id.txt_spouse);
                        if (txtSpouse != null) {
                            txtSpouse.setText(fullName);
                        }
                        ImageView imgSpouseEdit = root.findViewById(R.id.img_spouse_edit);
                        if (imgSpouseEdit != null) {
                            imgSpouseEdit.setImageResource(R.drawable.ic_member_edit_orange);
                        }
                        ImageView imgSpouseDelete = root.findViewById(R.id.img_spouse_delete);
                        if (imgSpouseDelete != null) {
                            imgSpouseDelete.setImageResource(R.drawable.ic_member_delete_orange);
                            imgSpouseDelete.setImageResource(0);
                        }
                        // Swaps the add control for the edit control, reversing the reset done
                        // above.
                        RelativeLayout rltSpouseAdd = root.findViewById(R.id.rlt_spouse_add);
                        if (rltSpouseAdd != null) {
                            rltSpouseAdd.setVisibility(View.GONE);
                        }
                        RelativeLayout rltSpouseEdit = root.findViewById(R.id.rlt_spouse_edit);
                        if (rltSpouseEdit != null) {
                            rltSpouseEdit.setVisibility(View.VISIBLE);
                            // Code 0 marks the spouse edit, as opposed to code 1 on child rows,
                            // within the shared listener class.
                            rltSpouseEdit.setOnClickListener(new FamilyMemberEditClickListener(0, fragment, member));
                        }
                    }
                    break;
                }
                case "parent": {
                    // Parent rows use their own layout. The listener receives index, which is the
                    // member's position in familyMembers, not its position among the parents.
                    View parentView = fragment.getLayoutInflater().inflate(R.layout.row_layout_parent, null, false);
                    ((TextView) parentView.findViewById(R.id.txt_parent)).setText(fullName);
                    ((ImageView) parentView.findViewById(R.id.img_parent_edit)).setImageResource(R.drawable.ic_member_edit_orange);
                    ((ImageView) parentView.findViewById(R.id.img_parent_delete)).setImageResource(R.drawable.ic_member_delete_orange);
                    ((ImageView) parentView.findViewById(R.id.img_parent_delete)).setImageResource(0);
                    ((RelativeLayout) parentView.findViewById(R.id.rlt_parent_edit))
                            .setOnClickListener(new ParentEditClickListener(fragment, index, member));
                    root = fragment.getView();
                    if (root != null) {
                        LinearLayout lnParent = root.findViewById(R.id.ln_parent);
                        if (lnParent != null) {
                            lnParent.addView(parentView);
                        }
                    }
                    // Incremented only here, so child, spouse and unknown entries do not count
                    // toward the parent limit.
                    parentCount++;
                    break;
                }
            }
        }
        // Social members reuse the child row layout with the edit and delete containers hidden, so
        // these rows are display-only; their relationship field is not read.
        int socialCount = fragment.socialMembers.length();
        for (int index = 0; index < socialCount; index++) {
            String fullName = fragment.socialMembers.optJSONObject(index).optString("full_name");
            View socialView = fragment.getLayoutInflater().inflate(R.layout.child_layout, null, false);
            ((TextView) socialView.findViewById(R.id.txt_child)).setText(fullName);
            ((RelativeLayout) socialView.findViewById(R.id.rlt_child_edit)).setVisibility(View.GONE);
            ((RelativeLayout) socialView.findViewById(R.id.rlt_child_delete)).setVisibility(View.GONE);
            root = fragment.getView();
            if (root != null) {
                LinearLayout lnSocial = root.findViewById(R.id.ln_social);
                if (lnSocial != null) {
                    lnSocial.addView(socialView);
                }
            }
        }
        // Add listeners are attached again on every render, replacing earlier ones; codes 0 to 3
        // tag the spouse, parent, children and social add controls.
        root = fragment.getView();
        if (root != null) {
            RelativeLayout rltSpouseAdd = root.findViewById(R.id.rlt_spouse_add);
            if (rltSpouseAdd != null) {
                rltSpouseAdd.setOnClickListener(new FamilyMemberAddClickListener(0, fragment));
            }
            RelativeLayout rltParentAdd = root.findViewById(R.id.rlt_parent_add);
            if (rltParentAdd != null) {
                rltParentAdd.setOnClickListener(new FamilyMemberAddClickListener(1, fragment));
            }
            RelativeLayout rltChildrenAdd = root.findViewById(R.id.rlt_children_add);
            if (rltChildrenAdd != null) {
                rltChildrenAdd.setOnClickListener(new FamilyMemberAddClickListener(2, fragment));
            }
            RelativeLayout rltSocialAdd = root.findViewById(R.id.rlt_social_add);
            if (rltSocialAdd != null) {
                rltSocialAdd.setOnClickListener(new FamilyMemberAddClickListener(3, fragment));
            }
        }
        // At most two parents can be added
        if (parentCount >= 2) {
            // Example: two parent entries give parentCount 2 and hide the add control; with one,
            // it stays visible from the reset. A third entry would still be listed.
            root = fragment.getView();
            if (root != null) {
                RelativeLayout rltParentAdd = root.findViewById(R.id.rlt_parent_add);
                if (rltParentAdd != null) {
                    rltParentAdd.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getString("param1");
            arguments.getString("param2");
        }
        // Set here so onResume() can log the screen; if it is still unset, onResume() throws.
        this.firebaseAnalytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Inflated without attaching; the returned view is what the fragment gets as its view.
        View view = inflater.inflate(R.layout.fragment_family_membership, container, false);
        // The listeners below receive the inflated view directly because getView() stays null
        // until this method returns; InfoPopUpClickListener gets code 0 for the social membership
        // control and 1 for the family member info control.
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        ((RelativeLayout) view.findViewById(R.id.rlt_familyMember_back)).setOnClickListener(new FamilyBackClickListener(this));
        ((RelativeLayout) view.findViewById(R.id.rlt_family_social_membership)).setOnClickListener(new InfoPopUpClickListener(0, this, view));
        ((RelativeLayout) view.findViewById(R.id.rlt_family_member_info)).setOnClickListener(new InfoPopUpClickListener(1, this, view));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        // throwUninitializedPropertyAccessException always throws, so the throw null after it is
        // never reached.
        if (firebaseAnalytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            throw null;
        }
        // Logged on every resume, including each return to this screen.
        AppUtilsKt.logScreenView(firebaseAnalytics, "my_account_dependents_overview");
        // The family list request is sent only while the fragment is added; the screen view is
        // logged either way.
        if (this.isAdded()) {
            // A new ApiClient tied to the current activity is built on each resume, so the list is
            // requested again on every return.
            ApiClient apiClient = new ApiClient(this.getActivity());
            SharedPrefManager.Companion prefCompanion = SharedPrefManager.Companion;
            Context requireContext = this.requireContext();
            Intrinsics.checkExpressionValueIsNotNull(requireContext, "requireContext()");
            // The access token is read from SharedPrefManager for this context, and the response
            // handler is given this fragment.
            apiClient.get(prefCompanion.getInstance(requireContext).getAccessToken(), "/profile/get_family_social_members", true, false, true, new FamilyMembersResponseHandler(this));
        }
    }
}
