/*
 * Click listener for the ProfileActivity menu, with the action chosen by kind 0 to 11. Most kinds
 * start another activity or go back. Kinds 2 and 7 build Dialogs sized to 95% of the display width
 * and 90% of its height, whose lists are filled by the activity's loadFieldOptions. Kind 8 builds
 * a non-cancelable AlertDialog whose list is handled by DefaultClubhouseCallback when the
 * clubhouse request answers. Buttons inside those dialogs get their own listeners bound to the
 * same activity and dialog, and any other kind throws NullPointerException.
 */
package unnamed;

import app.network.ApiClient;
import app.profile.HomepageCancelListener;
import app.profile.ProfileCancelListener;
import app.profile.TouchToggleListener;
import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.eWallet.EWalletVoucherActivity;
import com.galvovik.hometeamns.view.profile.DMCardActivity;
import com.galvovik.hometeamns.view.profile.EditProfileActivity;
import com.galvovik.hometeamns.view.profile.PasswordProfileActivity;
import com.galvovik.hometeamns.view.profile.ProfileActivity;
import com.galvovik.hometeamns.view.profile.DefaultClubhouseCallback;
import com.galvovik.hometeamns.view.profile.TransactionHistoryActivity;
import com.galvovik.hometeamns.view.profile.corporate.ActivateCorporateActivity;
import com.galvovik.hometeamns.view.profile.corporate.CorporateActivity;
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class ProfileMenuClickListener implements View.OnClickListener {

  public final int kind;
  /**
   * Must be a ProfileActivity for every kind; it is cast on each use.
   */
  public final Object target;

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        Intent intent = new Intent((ProfileActivity) target, PasswordProfileActivity.class);
        ((ProfileActivity) target).startActivity(intent);
        return;
      case 1:
        // Kinds 1 and 6 both open DMCardActivity.
        Intent intent2 = new Intent((ProfileActivity) target, DMCardActivity.class);
        ((ProfileActivity) target).startActivity(intent2);
        return;
      case 2:
        ProfileActivity profileActivity = (ProfileActivity) target;
        int i = ProfileActivity.unusedZero;
        Objects.requireNonNull(profileActivity);
        // Kind 2 builds the app settings dialog.
        Dialog dialog = new Dialog(profileActivity);
        WindowManager.LayoutParams attributes;
        Window window = dialog.getWindow();
        // The animation is set only when the dialog has a window with attributes; otherwise this
        // step is skipped.
        if (!(window == null || (attributes = window.getAttributes()) == null)) {
          attributes.windowAnimations = R.style.DialogAnimation;
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
          // ColorDrawable(0) is fully transparent, so only the layout's own background shows
          // around the content.
          window2.setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_app_settings);
        Resources resources = profileActivity.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");
        // The double product is truncated by the int cast, for example 1080 px × 0.95 = 1026 px
        // wide and 2400 px × 0.9 = 2160 px high.
        int i2 = (int) (((double) resources.getDisplayMetrics().widthPixels) * 0.95d);
        Resources resources2 = profileActivity.getResources();
        Intrinsics.checkNotNullExpressionValue(resources2, "resources");
        int i3 = (int) (((double) resources2.getDisplayMetrics().heightPixels) * 0.9d);
        Window window3 = dialog.getWindow();
        if (window3 != null) {
          window3.setLayout(i2, i3);
        }
        // These lookups depend on setContentView above; the dialog has no content views to search
        // before it.
        Button button = dialog.findViewById(R.id.btn_app_settings_cancel);
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_app_settings);
        RelativeLayout relativeLayout = dialog.findViewById(R.id.rlt_delete_account);
        Intrinsics.checkNotNullParameter(profileActivity, "context");
        Intrinsics.checkNotNullParameter(profileActivity, "context");
        BiometricManager biometricSupport = BiometricManager.from(profileActivity);
        Intrinsics.checkNotNullExpressionValue(biometricSupport, "BiometricManager.from(context)");
        // Only a result of 0 counts as available; every other result hides the preferences header,
        // its divider and the face ID row.
        boolean canAuthenticate = biometricSupport.canAuthenticate(255) == 0;
        if (!canAuthenticate) {
          TextView textView = dialog.findViewById(R.id.txt_app_preferences);
          Intrinsics.checkNotNullExpressionValue(textView, "dialogView.txt_app_preferences");
          // The hidden rows are GONE, so they take no space.
          textView.setVisibility(View.GONE);
          View findViewById = dialog.findViewById(R.id.view_app_preferences);
          Intrinsics.checkNotNullExpressionValue(findViewById, "dialogView.view_app_preferences");
          findViewById.setVisibility(View.GONE);
          RelativeLayout relativeLayout2 = dialog.findViewById(R.id.rlt_face_id);
          Intrinsics.checkNotNullExpressionValue(relativeLayout2, "dialogView.rlt_face_id");
          relativeLayout2.setVisibility(View.GONE);
        } else {
          TextView textView2 = dialog.findViewById(R.id.txt_app_preferences);
          Intrinsics.checkNotNullExpressionValue(textView2, "dialogView.txt_app_preferences");
          textView2.setVisibility(View.VISIBLE);
          View findViewById2 = dialog.findViewById(R.id.view_app_preferences);
          Intrinsics.checkNotNullExpressionValue(findViewById2, "dialogView.view_app_preferences");
          findViewById2.setVisibility(View.VISIBLE);
          RelativeLayout relativeLayout3 = dialog.findViewById(R.id.rlt_face_id);
          Intrinsics.checkNotNullExpressionValue(relativeLayout3, "dialogView.rlt_face_id");
          relativeLayout3.setVisibility(View.VISIBLE);
          ToggleButton toggleButton = dialog.findViewById(R.id.toggle_face_id);
          Intrinsics.checkNotNullExpressionValue(toggleButton, "toggleFaceId");
          // The toggle starts from the stored touch setting, and the listener is attached after
          // setChecked, so setting that initial state does not reach TouchToggleListener.
          toggleButton.setChecked(SharedPrefManager.Companion.getInstance(profileActivity).isTouchEnabled());
          toggleButton.setOnCheckedChangeListener(new TouchToggleListener(profileActivity));
        }
        recyclerView.setNestedScrollingEnabled(false);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        // Passes the dialog along with the list under the key "settings"; kind 7 passes "other".
        profileActivity.loadFieldOptions(recyclerView, dialog, "settings");
        // Cancelling, which setCancelable(true) allows, also notifies HomepageCancelListener for
        // this activity.
        dialog.setOnCancelListener(new HomepageCancelListener(profileActivity));
        // Both controls use this package's ProfileDialogClickListener: kind 0 for the cancel
        // button and kind 1 for the delete account row.
        button.setOnClickListener(new ProfileDialogClickListener(0, profileActivity, dialog));
        relativeLayout.setOnClickListener(new ProfileDialogClickListener(1, profileActivity, dialog));
        return;
      case 3:
        Intent intent3 = new Intent((ProfileActivity) target, EditProfileActivity.class);
        ((ProfileActivity) target).startActivity(intent3);
        return;
      case 4:
        ((ProfileActivity) target).onBackPressed();
        return;
      case 5:
        Intent intent4;
        // canActivateCorporate chooses between the activation screen, which gets identity extras,
        // and the corporate screen, which gets none.
        if (((ProfileActivity) target).canActivateCorporate) {
          intent4 = new Intent((ProfileActivity) target, ActivateCorporateActivity.class);
          // Extras use the keys nric, full_name, birth_year and htd; birth_year carries
          // dateOfBirth as the activity stores it.
          intent4.putExtra("nric", ((ProfileActivity) target).nric);
          intent4.putExtra("full_name", ((ProfileActivity) target).fullName);
          intent4.putExtra("birth_year", ((ProfileActivity) target).dateOfBirth);
          intent4.putExtra("htd", ((ProfileActivity) target).htdValue);
        } else {
          intent4 = new Intent((ProfileActivity) target, CorporateActivity.class);
        }
        ((ProfileActivity) target).startActivity(intent4);
        return;
      case 6:
        Intent intent5 = new Intent((ProfileActivity) target, DMCardActivity.class);
        ((ProfileActivity) target).startActivity(intent5);
        return;
      case 7:
        ProfileActivity profileActivity2 = (ProfileActivity) target;
        int i4 = ProfileActivity.unusedZero;
        Objects.requireNonNull(profileActivity2);
        // Kind 7 builds the other particulars dialog, set up like kind 2 but with save and cancel
        // buttons and ProfileCancelListener on cancel.
        Dialog dialog2 = new Dialog(profileActivity2);
        WindowManager.LayoutParams attributes2;
        Window window4 = dialog2.getWindow();
        if (!(window4 == null || (attributes2 = window4.getAttributes()) == null)) {
          attributes2.windowAnimations = R.style.DialogAnimation;
        }
        Window window5 = dialog2.getWindow();
        if (window5 != null) {
          window5.setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog2.setCancelable(true);
        dialog2.setContentView(R.layout.dialog_other_particulars);
        Resources resources3 = profileActivity2.getResources();
        Intrinsics.checkNotNullExpressionValue(resources3, "resources");
        int i5 = (int) (((double) resources3.getDisplayMetrics().widthPixels) * 0.95d);
        Resources resources4 = profileActivity2.getResources();
        Intrinsics.checkNotNullExpressionValue(resources4, "resources");
        int i6 = (int) (((double) resources4.getDisplayMetrics().heightPixels) * 0.9d);
        Window window6 = dialog2.getWindow();
        if (window6 != null) {
          window6.setLayout(i5, i6);
        }
        Button button2 = dialog2.findViewById(R.id.btn_other_particular_save);
        Button button3 = dialog2.findViewById(R.id.btn_other_particular_cancel);
        RecyclerView recyclerView2 = dialog2.findViewById(R.id.recycler_other_particulars);
        recyclerView2.setNestedScrollingEnabled(false);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recyclerView");
        profileActivity2.loadFieldOptions(recyclerView2, dialog2, "other");
        dialog2.setOnCancelListener(new ProfileCancelListener(profileActivity2));
        boolean isTenant = profileActivity2.isTenant;
        Intrinsics.checkNotNullExpressionValue(button2, "btnSave");
        // Tenants get the save button GONE (8) and everyone else VISIBLE (0), so tenants can only
        // cancel.
        button2.setVisibility(isTenant ? 8 : 0);
        // Both buttons receive the list and the dialog; kind 0 handles save and kind 1 handles
        // cancel.
        button2.setOnClickListener(new ProfileSaveClickListener(0, profileActivity2, recyclerView2, dialog2));
        button3.setOnClickListener(new ProfileSaveClickListener(1, profileActivity2, recyclerView2, dialog2));
        return;
      case 8:
        ProfileActivity profileActivity3 = (ProfileActivity) target;
        int i7 = ProfileActivity.unusedZero;
        Objects.requireNonNull(profileActivity3);
        // Kind 8 lets the user pick a default clubhouse; setCancelable(false) keeps back presses
        // and outside touches from closing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(profileActivity3);
        View inflate = profileActivity3.getLayoutInflater().inflate(R.layout.dialog_card_user, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "layoutInflater.inflate(R…t.dialog_card_user, null)");
        Button button4 = inflate.findViewById(R.id.btn_cancel);
        TextView textView3 = inflate.findViewById(R.id.txt_select_user);
        RecyclerView recyclerView3 = inflate.findViewById(R.id.recycler_card_user);
        builder.setView(inflate);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(alertDialog, "dialogBuilder.create()");
        WindowManager.LayoutParams attributes3;
        Window window7 = alertDialog.getWindow();
        if (!(window7 == null || (attributes3 = window7.getAttributes()) == null)) {
          attributes3.windowAnimations = R.style.DialogAnimation;
        }
        Window window8 = alertDialog.getWindow();
        if (window8 != null) {
          window8.setBackgroundDrawable(new ColorDrawable(0));
        }
        Intrinsics.checkNotNullExpressionValue(textView3, "txtSelect");
        textView3.setText(profileActivity3.getString(R.string.select_default));
        Intrinsics.checkNotNullExpressionValue(recyclerView3, "recyclerCardUser");
        // Fetches /profile/get_clubhouses with the stored token; DefaultClubhouseCallback gets the
        // dialog and the list, so any response handling happens there.
        new ApiClient(profileActivity3).get(SharedPrefManager.Companion.getInstance(profileActivity3).getAccessToken(), "/profile/get_clubhouses", true, false, false, new DefaultClubhouseCallback(profileActivity3, alertDialog, recyclerView3));
        // This is the app.profile ProfileDialogClickListener, not the one in this package used by
        // kind 2; it gets the same dialog and list.
        button4.setOnClickListener(new app.profile.ProfileDialogClickListener(profileActivity3, alertDialog, recyclerView3));
        return;
      case 9:
        Intent intent6 = new Intent((ProfileActivity) target, FamilyMembershipActivity.class);
        ((ProfileActivity) target).startActivity(intent6);
        return;
      case 10:
        Intent intent7 = new Intent((ProfileActivity) target, EWalletVoucherActivity.class);
        ((ProfileActivity) target).startActivity(intent7);
        return;
      case 11:
        Intent intent8 = new Intent((ProfileActivity) target, TransactionHistoryActivity.class);
        ((ProfileActivity) target).startActivity(intent8);
        return;
      default:
        throw null;
    }
  }

  /**
   * kind selects the menu action in onClick; obj must be the ProfileActivity.
   */
  public ProfileMenuClickListener(int i, Object obj) {
    this.kind = i;
    this.target = obj;
  }
}
