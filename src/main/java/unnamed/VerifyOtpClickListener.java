/*
 * Drives the email or mobile OTP verification screen. Mode 0 stops the countdown and exits, mode 1
 * requests a new code only while resending is enabled, and mode 2 submits the entered code.
 * Submission joins the six OTP fields in order and adds the access token from SharedPrefManager.
 * It then posts to /otp/verify and hands the response to VerifyOtpApiCallback.
 */
package unnamed;

import app.network.ApiClient;
import app.storage.SharedPrefManager;

import android.view.View;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.profile.VerifyEmailOTPActivity;
import com.galvovik.hometeamns.view.profile.VerifyOtpApiCallback;

import java.util.HashMap;
import java.util.Objects;

public final class VerifyOtpClickListener implements View.OnClickListener {
    public final int mode;
    public final Object host;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                ((VerifyEmailOTPActivity) this.host).stopCountdown();
                ((VerifyEmailOTPActivity) this.host).getAppExitHelper().exit();
                break;
            }
            case 1: {
                // While resendEnabled is false the click is ignored, so no new OTP request is
                // sent.
                if (((VerifyEmailOTPActivity) this.host).resendEnabled) {
                    ((VerifyEmailOTPActivity) this.host).postRequestEmailOTP();
                    break;
                }
                break;
            }
            case 2: {
                VerifyEmailOTPActivity activity = (VerifyEmailOTPActivity) this.host;
                int defaultIndex = VerifyEmailOTPActivity.DEFAULT_INDEX;
                ApiClient apiClient = new ApiClient(activity);
                EditText otpField1 = (EditText) activity.findCachedViewById(R.id.ed_enterPw_otp_1);
                String digit1 = otpField1.getText().toString();
                EditText otpField2 = (EditText) activity.findCachedViewById(R.id.ed_enterPw_otp_2);
                String digit2 = otpField2.getText().toString();
                EditText otpField3 = (EditText) activity.findCachedViewById(R.id.ed_enterPw_otp_3);
                String digit3 = otpField3.getText().toString();
                EditText otpField4 = (EditText) activity.findCachedViewById(R.id.ed_enterPw_otp_4);
                String digit4 = otpField4.getText().toString();
                EditText otpField5 = (EditText) activity.findCachedViewById(R.id.ed_enterPw_otp_5);
                String digit5 = otpField5.getText().toString();
                EditText otpField6 = (EditText) activity.findCachedViewById(R.id.ed_enterPw_otp_6);
                // Joins fields 1 to 6 in order. With "1","2","3","4","5","6" the otp is "123456",
                // and an empty field just makes the string shorter.
                String otp = digit1 + digit2 + digit3 + digit4 + digit5 + otpField6.getText().toString();
                String accessToken = SharedPrefManager.Companion.getInstance(activity).getAccessToken();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("otp", otp);
                // HTNS members send the numeric otpId boxed as an Integer, and others send the
                // text from getOtpIdText, so the map value's type depends on membership.
                hashMap.put("otp_id", activity.isHtnsMember() ? Integer.valueOf(activity.otpId) : activity.getOtpIdText());
                // The request type follows the verify type. Exactly "email" selects the email
                // request type id, and anything else, null included, selects the mobile one.
                hashMap.put("request_type_id", Objects.equals(activity.getVerifyType(), "email") ? activity.getEmailRequestTypeId() : activity.getMobileRequestTypeId());
                apiClient.post(accessToken, "/otp/verify", true, hashMap, false, false,
                        new VerifyOtpApiCallback(activity));
                break;
            }
            default: {
                throw null;
            }
        }
    }

    public VerifyOtpClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }
}
