/*
 * Handles three buttons on an OTP screen hosted by NewOTPActivity: action 0 exits through the
 * activity's exit helper, 1 asks for the code again and 2 submits the six digits. When getModule()
 * is "villa", the villa endpoints are used with request type 17 and the email. Any other module
 * uses the guest endpoints, with type 15 on request and no type on verify. Resend is gated by the
 * activity's canResend flag and restarts the countdown timer before it posts. Villa verification
 * first fetches a Firebase messaging token, and its completion listener gets the params and
 * client.
 */
package unnamed;

import app.network.ApiClient;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.CustomTextField;
import com.galvovik.hometeamns.view.NewOTPActivity;
import com.galvovik.hometeamns.view.RequestOtpCallback;
import com.galvovik.hometeamns.view.RequestVillaOtpCallback;
import com.galvovik.hometeamns.view.VerifyOtpCallback;
import com.galvovik.hometeamns.view.VerifyVillaOtpCompleteListener;

import java.util.HashMap;
import java.util.Objects;

// helper for multiple lambdas
public final class OtpActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object host;

    public OtpActionClickListener(int action, Object host) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        Editable editableText;

        switch (action) {
        case 0:
            ((NewOTPActivity) host).getAppExitHelper().exit();
            return;
        case 1:
            final NewOTPActivity activity = (NewOTPActivity) host;
            // canResend is cleared before the request, so taps do nothing until it is true again;
            // this listener never sets it back.
            if (activity.getCanResend()) {
                activity.setCanResend(false);
                if (Objects.equals(activity.getModule(), "villa")) {
                    NewOTPActivity villaActivity = (NewOTPActivity) host;
                    villaActivity.startTimer();
                    ApiClient apiClient = new ApiClient(villaActivity);
                    HashMap paramsMap = new HashMap();
                    // The country code is fixed at "65" for both modules; only the mobile number
                    // comes from the activity.
                    paramsMap.put("country_code", "65");
                    paramsMap.put("mobile_number", villaActivity.getMobile());
                    // Type 17 marks a villa request and is also sent on villa verify. The guest
                    // branch below sends 15 and includes no email.
                    paramsMap.put("request_type_id", "17");
                    paramsMap.put("email", villaActivity.getEmail());

                    // RequestVillaOtpCallback gets the activity to handle the server's reply; the
                    // timer has already started whatever the outcome.
                    apiClient.post(null, "/otp/request", true, paramsMap, false, true, new RequestVillaOtpCallback(villaActivity));
                } else {
                    NewOTPActivity guestActivity = (NewOTPActivity) host;
                    guestActivity.startTimer();
                    ApiClient apiClient2 = new ApiClient(guestActivity);
                    HashMap paramsMap2 = new HashMap();
                    paramsMap2.put("country_code", "65");
                    paramsMap2.put("mobile_number", guestActivity.getMobile());
                    paramsMap2.put("request_type_id", "15");

                    apiClient2.post(null, "/guest/request_for_Guest", true, paramsMap2, false, true, new RequestOtpCallback(guestActivity));
                }
            }
            return;
        case 2:
            if (Objects.equals(((NewOTPActivity) (host)).getModule(), "villa")) {
                NewOTPActivity villaActivity = (NewOTPActivity) host;
                ApiClient apiClient3 = new ApiClient(villaActivity);
                StringBuilder sb = new StringBuilder();
                // The six boxes ed_new_otp_1 to ed_new_otp_6 are read in order and joined, so
                // digits 1, 2, 3, 4, 5, 6 give "123456". An empty box adds nothing: 1, 2, empty,
                // 4, 5, 6 gives "12456".
                EditText view = ((CustomTextField) villaActivity.findCachedViewById(R.id.ed_new_otp_1)).getEdText();
                editableText = view != null ? view.getText() : null;
                StringBuilder inner = sb.append(String.valueOf(editableText));
                EditText view2 = ((CustomTextField) villaActivity.findCachedViewById(R.id.ed_new_otp_2)).getEdText();
                editableText = view2 != null ? view2.getText() : null;
                StringBuilder inner2 = inner.append(String.valueOf(editableText));
                EditText view3 = ((CustomTextField) villaActivity.findCachedViewById(R.id.ed_new_otp_3)).getEdText();
                editableText = view3 != null ? view3.getText() : null;
                StringBuilder inner3 = inner2.append(String.valueOf(editableText));
                EditText view4 = ((CustomTextField) villaActivity.findCachedViewById(R.id.ed_new_otp_4)).getEdText();
                editableText = view4 != null ? view4.getText() : null;
                StringBuilder inner4 = inner3.append(String.valueOf(editableText));
                EditText view5 = ((CustomTextField) villaActivity.findCachedViewById(R.id.ed_new_otp_5)).getEdText();
                editableText = view5 != null ? view5.getText() : null;
                StringBuilder inner5 = inner4.append(String.valueOf(editableText));
                EditText view6 = ((CustomTextField) villaActivity.findCachedViewById(R.id.ed_new_otp_6)).getEdText();
                editableText = view6 != null ? view6.getText() : null;
                String otp = inner5.append(String.valueOf(editableText)).toString();
                HashMap paramsMap3 = new HashMap();
                paramsMap3.put("otp", otp);
                // The getOtpId() value is sent with the code, together with the same request type
                // 17 used on resend.
                paramsMap3.put("otp_id", villaActivity.getOtpId());
                paramsMap3.put("request_type_id", "17");

                // Getting the token is asynchronous. VerifyVillaOtpCompleteListener receives
                // paramsMap3 and apiClient3 for when the task completes, and this method returns
                // before then.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new VerifyVillaOtpCompleteListener(villaActivity, paramsMap3, apiClient3));
            } else {
                NewOTPActivity guestActivity = (NewOTPActivity) host;
                ApiClient apiClient2 = new ApiClient(guestActivity);
                StringBuilder sb2 = new StringBuilder();
                EditText view7 = ((CustomTextField) guestActivity.findCachedViewById(R.id.ed_new_otp_1)).getEdText();
                editableText = view7 != null ? view7.getText() : null;
                StringBuilder inner6 = sb2.append(String.valueOf(editableText));
                EditText view8 = ((CustomTextField) guestActivity.findCachedViewById(R.id.ed_new_otp_2)).getEdText();
                editableText = view8 != null ? view8.getText() : null;
                StringBuilder inner7 = inner6.append(String.valueOf(editableText));
                EditText view9 = ((CustomTextField) guestActivity.findCachedViewById(R.id.ed_new_otp_3)).getEdText();
                editableText = view9 != null ? view9.getText() : null;
                StringBuilder inner8 = inner7.append(String.valueOf(editableText));
                EditText view10 = ((CustomTextField) guestActivity.findCachedViewById(R.id.ed_new_otp_4)).getEdText();
                editableText = view10 != null ? view10.getText() : null;
                StringBuilder inner9 = inner8.append(String.valueOf(editableText));
                EditText view11 = ((CustomTextField) guestActivity.findCachedViewById(R.id.ed_new_otp_5)).getEdText();
                editableText = view11 != null ? view11.getText() : null;
                StringBuilder inner10 = inner9.append(String.valueOf(editableText));
                EditText view12 = ((CustomTextField) guestActivity.findCachedViewById(R.id.ed_new_otp_6)).getEdText();
                editableText = view12 != null ? view12.getText() : null;
                String otp2 = inner10.append(String.valueOf(editableText)).toString();
                HashMap paramsMap4 = new HashMap();
                paramsMap4.put("otp", otp2);
                // Guest verify sends only otp and otp_id, with no request type and no token fetch,
                // and posts right away.
                paramsMap4.put("otp_id", guestActivity.getOtpId());

                apiClient2.post(null, "/guest/otp_verify", true, paramsMap4, false, true, new VerifyOtpCallback(guestActivity));
            }
            return;
        default:
            // Any action other than 0, 1 or 2 raises a NullPointerException.
            throw null;
        }
    }
}
