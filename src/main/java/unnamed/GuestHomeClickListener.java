/*
 * Dispatches clicks on the guest home screen by action: 0 opens the guest drawer, 1 starts
 * FacilitiesActivity, 2 requests a one-time password for the guest login, and 3 closes and resets
 * the guest login form. The OTP request depends on the activity's module name: villa sends mobile
 * and email to /otp/request, and any other module sends only the mobile to
 * /guest/request_for_Guest, each with its own callback bound to the activity. Both requests go out
 * with a null token.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import app.network.ApiClient;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.CustomTextField;
import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.OtpRequestCallback;
import com.galvovik.hometeamns.view.VillaOtpRequestCallback;
import com.galvovik.hometeamns.view.facilities.FacilitiesActivity;

import java.util.HashMap;
import java.util.Objects;

public final class GuestHomeClickListener implements View.OnClickListener {
    public final int action;
    public final Object activity;

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i != 0) {
            // Holder for the email text in the villa branch; it stays null when the email field
            // has no inner EditText.
            Editable editable = null;
            if (i == 1) {
                Intent intent = new Intent((GuestHomeActivity) this.activity, FacilitiesActivity.class);
                ((GuestHomeActivity) this.activity).startActivity(intent);
            } else if (i == 2) {
                if (Intrinsics.areEqual(((GuestHomeActivity) this.activity).getModuleName(), "villa")) {
                    GuestHomeActivity guestHomeActivity = (GuestHomeActivity) this.activity;
                    Objects.requireNonNull(guestHomeActivity);
                    ApiClient apiClient = new ApiClient(guestHomeActivity);
                    HashMap hashMap = new HashMap();
                    // The country code is fixed at 65 for both request types.
                    hashMap.put("country_code", "65");
                    EditText edText = ((CustomTextField) guestHomeActivity.findCachedViewById(R.id.ed_guest_login_mobile)).getEdText();
                    // String.valueOf on a null Editable yields the text null, so a missing inner
                    // EditText sends that word rather than an empty value.
                    hashMap.put("mobile_number", String.valueOf(edText != null ? edText.getText() : null));
                    // Request type 17 goes with the villa endpoint; the non-villa path below uses
                    // 15.
                    hashMap.put("request_type_id", "17");
                    EditText edText2 = ((CustomTextField) guestHomeActivity.findCachedViewById(R.id.ed_guest_login_email)).getEdText();
                    if (edText2 != null) {
                        editable = edText2.getText();
                    }
                    hashMap.put("email", String.valueOf(editable));
                    // Returns so the non-villa request below is not also sent.
                    apiClient.post(null, "/otp/request", true, hashMap, false, true, new VillaOtpRequestCallback(guestHomeActivity));
                    return;
                }
                GuestHomeActivity guestHomeActivity2 = (GuestHomeActivity) this.activity;
                Objects.requireNonNull(guestHomeActivity2);
                ApiClient apiClient2 = new ApiClient(guestHomeActivity2);
                HashMap hashMap2 = new HashMap();
                hashMap2.put("country_code", "65");
                EditText edText3 = ((CustomTextField) guestHomeActivity2.findCachedViewById(R.id.ed_guest_login_mobile)).getEdText();
                hashMap2.put("mobile_number", String.valueOf(edText3 != null ? edText3.getText() : null));
                hashMap2.put("request_type_id", "15");
                // Reply handling is left to OtpRequestCallback, which is separate from the villa
                // callback.
                apiClient2.post(null, "/guest/request_for_Guest", true, hashMap2, false, true, new OtpRequestCallback(guestHomeActivity2));
            } else if (i != 3) {
                // throw null raises a NullPointerException for any action outside 0 to 3.
                throw null;
            } else {
                GuestHomeActivity guestHomeActivity3 = (GuestHomeActivity) this.activity;
                int i2 = GuestHomeActivity.DEFAULT_VALUE;
                View guestLoginView = guestHomeActivity3.findCachedViewById(R.id.include_guest_login);
                Intrinsics.checkNotNullExpressionValue(guestLoginView, "include_guest_login");
                // The form is hidden first, then each field is cleared and reset to its inactive
                // look.
                guestLoginView.setVisibility(View.GONE);
                EditText edText4 = ((CustomTextField) guestHomeActivity3.findCachedViewById(R.id.ed_guest_login_mobile)).getEdText();
                if (edText4 != null) {
                    // Text is cleared only when the inner EditText exists; resetToInactive runs
                    // either way.
                    edText4.setText("");
                }
                ((CustomTextField) guestHomeActivity3.findCachedViewById(R.id.ed_guest_login_mobile)).resetToInactive();
                EditText edText5 = ((CustomTextField) guestHomeActivity3.findCachedViewById(R.id.ed_guest_login_email)).getEdText();
                if (edText5 != null) {
                    edText5.setText("");
                }
                ((CustomTextField) guestHomeActivity3.findCachedViewById(R.id.ed_guest_login_email)).resetToInactive();
                CheckBox checkBox = (CheckBox) guestHomeActivity3.findCachedViewById(R.id.cb_remember_me);
                Intrinsics.checkNotNullExpressionValue(checkBox, "cb_remember_me");
                // Unchecking remember me means a reopened form starts with it off.
                checkBox.setChecked(false);
            }
        } else {
            ((DrawerLayout) ((GuestHomeActivity) this.activity).findCachedViewById(R.id.drawer_layout_guest)).openDrawer(8388611);
        }
    }

    /**
     * The activity must be a GuestHomeActivity, or each click fails on the cast.
     */
    public GuestHomeClickListener(int action, Object activity) {
        this.action = action;
        this.activity = activity;
    }
}
