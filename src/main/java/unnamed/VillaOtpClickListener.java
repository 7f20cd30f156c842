/*
 * Click handler for the resend and submit buttons of VillaGuestVerifyOTPFragment. Resend is gated
 * by the fragment's resendEnabled flag, which this listener clears, and it requests a new code by
 * e-mail or by mobile according to verifyType. Submit joins the six digit fields into one string,
 * pairs it with the fragment's otpId and a request type chosen by verifyType, and posts the result
 * to /otp/verify, with the fragment's PostVerifyOTPApi1 receiving the reply.
 */
package unnamed;

import app.network.ApiClient;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.CustomTextField;
import com.galvovik.hometeamns.view.villa.fragment.VillaGuestVerifyOTPFragment;

import java.util.HashMap;

public final class VillaOtpClickListener implements View.OnClickListener {
    public final int mode;
    public final Object fragment;

    public VillaOtpClickListener(int mode, Object fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // mode 0 resends the OTP, mode 1 submits the six entered digits
        switch (this.mode) {
            case 0:
                // The flag is cleared before the request is made, so further taps do nothing until
                // something else sets it back; this listener never sets it to true.
                if (((VillaGuestVerifyOTPFragment) this.fragment).resendEnabled) {
                    ((VillaGuestVerifyOTPFragment) this.fragment).resendEnabled = false;
                    // A verifyType of "email" selects the e-mail request; any other value,
                    // including null, uses the mobile request.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(((VillaGuestVerifyOTPFragment) this.fragment).verifyType, "email")) {
                        ((VillaGuestVerifyOTPFragment) this.fragment).requestEmailOtp();
                        return;
                    } else {
                        ((VillaGuestVerifyOTPFragment) this.fragment).requestMobileOtp();
                        return;
                    }
                }
                return;
            case 1:
                VillaGuestVerifyOTPFragment villaGuestVerifyOTPFragment = (VillaGuestVerifyOTPFragment) this.fragment;
                // A new ApiClient is built for each submit from the fragment's current activity.
                ApiClient apiClient = new ApiClient(villaGuestVerifyOTPFragment.getActivity());
                StringBuilder sb = new StringBuilder();
                // Each digit is read through the fragment's root view, its CustomTextField and
                // that field's inner EditText. If any step is null, String.valueOf adds the text
                // "null", so digits 1 to 5 with a missing sixth field give "12345null". An empty
                // field adds nothing.
                View view1 = villaGuestVerifyOTPFragment.getView();
                CustomTextField field1;
                EditText edText1;
                Editable digit1;
                if (view1 != null && (field1 = (CustomTextField) view1.findViewById(R.id.ed_new_otp_1)) != null
                        && (edText1 = field1.getEdText()) != null) {
                    digit1 = edText1.getText();
                } else {
                    digit1 = null;
                }
                sb.append(String.valueOf(digit1));
                View view2 = villaGuestVerifyOTPFragment.getView();
                CustomTextField field2;
                EditText edText2;
                Editable digit2;
                if (view2 != null && (field2 = (CustomTextField) view2.findViewById(R.id.ed_new_otp_2)) != null
                        && (edText2 = field2.getEdText()) != null) {
                    digit2 = edText2.getText();
                } else {
                    digit2 = null;
                }
                sb.append(String.valueOf(digit2));
                View view3 = villaGuestVerifyOTPFragment.getView();
                CustomTextField field3;
                EditText edText3;
                Editable digit3;
                if (view3 != null && (field3 = (CustomTextField) view3.findViewById(R.id.ed_new_otp_3)) != null
                        && (edText3 = field3.getEdText()) != null) {
                    digit3 = edText3.getText();
                } else {
                    digit3 = null;
                }
                sb.append(String.valueOf(digit3));
                View view4 = villaGuestVerifyOTPFragment.getView();
                CustomTextField field4;
                EditText edText4;
                Editable digit4;
                if (view4 != null && (field4 = (CustomTextField) view4.findViewById(R.id.ed_new_otp_4)) != null
                        && (edText4 = field4.getEdText()) != null) {
                    digit4 = edText4.getText();
                } else {
                    digit4 = null;
                }
                sb.append(String.valueOf(digit4));
                View view5 = villaGuestVerifyOTPFragment.getView();
                CustomTextField field5;
                EditText edText5;
                Editable digit5;
                if (view5 != null && (field5 = (CustomTextField) view5.findViewById(R.id.ed_new_otp_5)) != null
                        && (edText5 = field5.getEdText()) != null) {
                    digit5 = edText5.getText();
                } else {
                    digit5 = null;
                }
                sb.append(String.valueOf(digit5));
                // The sixth digit uses nested checks instead of one combined condition, with the
                // same result as the five above.
                View view6 = villaGuestVerifyOTPFragment.getView();
                Editable editable = null;
                if (view6 != null) {
                    CustomTextField field6 = view6.findViewById(R.id.ed_new_otp_6);
                    if (field6 != null) {
                        EditText edText6 = field6.getEdText();
                        if (edText6 != null) {
                            editable = edText6.getText();
                        }
                    }
                }
                sb.append(String.valueOf(editable));
                String otp = sb.toString();
                HashMap hashMap = new HashMap();
                hashMap.put("otp", otp);
                hashMap.put("otp_id", villaGuestVerifyOTPFragment.otpId);
                // request_type_id is "19" when verifyType is "email" and "18" for any other value.
                hashMap.put("request_type_id", kotlin.jvm.internal.Intrinsics.areEqual(villaGuestVerifyOTPFragment.verifyType, "email") ? "19" : "18");
                // The reply is delivered to a PostVerifyOTPApi1 that is constructed with this
                // fragment.
                apiClient.post(null, "/otp/verify", true, hashMap, false, false, new VillaGuestVerifyOTPFragment.PostVerifyOTPApi1(villaGuestVerifyOTPFragment));
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
