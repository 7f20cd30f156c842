/*
 * Dispatches the login screen's clicks by mode against a LoginActivity host. Modes 0, 1, 2 and 5
 * clear the from-villa flag and start reset password, registration, a web view or guest home. Mode
 * 3 copies the mobile number and password into the activity, checks that both are filled and, if
 * so, asks Firebase Messaging for a device token. Mode 4 switches the screen back to the plain
 * mobile-entry layout and clears the stored user. Views are looked up through the activity's
 * findCachedViewById on each click.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.CustomTextField;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.WebViewActivity;
import com.galvovik.hometeamns.view.login.LoginActivity;
import com.galvovik.hometeamns.view.registration.RegistrationActivity;
import com.galvovik.hometeamns.view.resetpassword.ResetPasswordActivity;

import app.login.ui.DeviceTokenListener;
import app.storage.SharedPrefManager;
import kotlin.jvm.internal.Intrinsics;

public final class LoginClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object host;

    public LoginClickHandler(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        boolean isMobileEmpty;
        boolean isPasswordEmpty;
        // isValid starts false, and only mode 3 sets it true, when both fields hold text.
        boolean isValid = false;
        switch (mode) {
            case 0:
                ((LoginActivity) host).setFromVilla(false);
                Intent resetpwd_intent = new Intent(((LoginActivity) host), ResetPasswordActivity.class);
                ((LoginActivity) host).startActivity(resetpwd_intent);
                break;
            case 1:
                ((LoginActivity) host).setFromVilla(false);
                Intent createAccountIntent = new Intent(((LoginActivity) host), RegistrationActivity.class);
                ((LoginActivity) host).startActivity(createAccountIntent);
                break;
            case 2:
                ((LoginActivity) host).setFromVilla(false);
                Intent intent = new Intent(((LoginActivity) host), WebViewActivity.class);
                // The web view receives a title from a string resource, a module tag and the page
                // URL as extras.
                intent.putExtra("title", ((LoginActivity) host).getString(R.string.update_portal));
                intent.putExtra("firebase_module", "update_portal");
                intent.putExtra("url", "https://update-portal.example/public/");
                ((LoginActivity) host).startActivity(intent);
                break;
            case 3:
                EditText mobileNoEdit = ((CustomTextField) ((LoginActivity) host).findCachedViewById(R.id.ed_mobile_no)).getEdText();
                ((LoginActivity) host).setMobileNumber(String.valueOf(mobileNoEdit != null ? mobileNoEdit.getText() : null));
                EditText passwordEdit = ((CustomTextField) ((LoginActivity) host).findCachedViewById(R.id.ed_password)).getEdText();
                ((LoginActivity) host).setPassword(String.valueOf(passwordEdit != null ? passwordEdit.getText() : null));

                // The edit texts are fetched again for the emptiness check, and a missing field
                // counts as empty.
                mobileNoEdit = ((CustomTextField) ((LoginActivity) host).findCachedViewById(R.id.ed_mobile_no)).getEdText();
                passwordEdit = ((CustomTextField) ((LoginActivity) host).findCachedViewById(R.id.ed_password)).getEdText();
                isMobileEmpty = mobileNoEdit == null || mobileNoEdit.getText().length() == 0;
                isPasswordEmpty = passwordEdit == null || passwordEdit.getText().length() == 0;

                // Mobile is checked first, so with both fields empty only "Mobile Number cannot be
                // empty" is shown.
                if (!isMobileEmpty) {
                    if (!isPasswordEmpty) {
                        isValid = true;
                    } else {
                        GlobalFunctionKt.showShortToast(((LoginActivity) host), "Password cannot be empty");
                    }
                } else {
                    GlobalFunctionKt.showShortToast(((LoginActivity) host), "Mobile Number cannot be empty");
                }


                if (isValid) {
                    FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                    Intrinsics.checkNotNullExpressionValue(firebaseMessaging, "FirebaseMessaging.getInstance()");
                    // Login continues in DeviceTokenListener after the token task completes, and
                    // onClick returns at once.
                    firebaseMessaging.getToken().addOnCompleteListener(new DeviceTokenListener((LoginActivity) host));
                }
                break;
            case 4:
                ((LoginActivity) host).setFromVilla(false);

                // Hides the not-you prompt, welcome panel and fingerprint button, and shows mobile
                // entry, create-account and the guest option.
                TextView tv_not_you = (TextView) ((LoginActivity) host).findCachedViewById(R.id.tv_not_you);
                Intrinsics.checkNotNullExpressionValue(tv_not_you, "tv_not_you");
                tv_not_you.setVisibility(View.GONE);

                CustomTextField ed_mobile_no = (CustomTextField) ((LoginActivity) host).findCachedViewById(R.id.ed_mobile_no);
                Intrinsics.checkNotNullExpressionValue(ed_mobile_no, "ed_mobile_no");
                ed_mobile_no.setVisibility(View.VISIBLE);

                Button btn_create_account = (Button) ((LoginActivity) host).findCachedViewById(R.id.btn_create_account);
                Intrinsics.checkNotNullExpressionValue(btn_create_account, "btn_create_account");
                btn_create_account.setVisibility(View.VISIBLE);

                RelativeLayout rlt_continue_guest = (RelativeLayout) ((LoginActivity) host).findCachedViewById(R.id.rlt_continue_guest);
                Intrinsics.checkNotNullExpressionValue(rlt_continue_guest, "rlt_continue_guest");
                rlt_continue_guest.setVisibility(View.VISIBLE);

                RelativeLayout rlt_welcome = (RelativeLayout) ((LoginActivity) host).findCachedViewById(R.id.rlt_welcome);
                Intrinsics.checkNotNullExpressionValue(rlt_welcome, "rlt_welcome");
                rlt_welcome.setVisibility(View.GONE);

                ImageView fingerPrint = (ImageView) ((LoginActivity) host).findCachedViewById(R.id.ib_fingerPrint);
                Intrinsics.checkNotNullExpressionValue(fingerPrint, "ib_fingerPrint");
                fingerPrint.setVisibility(View.GONE);

                EditText edText = (((CustomTextField) ((LoginActivity) host).findCachedViewById(R.id.ed_mobile_no))).getEdText();
                // A null inner EditText only skips clearing the field; the stored user is still
                // removed.
                if (edText != null) {
                    edText.setText("");
                }

                // The remembered user is cleared last, after the mobile field is emptied.
                SharedPrefManager.Companion.getInstance(((LoginActivity) host)).clearUser();
                break;
            case 5:
                ((LoginActivity) host).setFromVilla(false);
                Intent gust_login_intent = new Intent(((LoginActivity) host), GuestHomeActivity.class);
                // Guest home is started with the isLogin extra set to false.
                gust_login_intent.putExtra("isLogin", false);
                ((LoginActivity) host).startActivity(gust_login_intent);
                break;
            default:
                // Any mode outside 0 to 5 throws NullPointerException.
                throw null;
        }
    }

}
