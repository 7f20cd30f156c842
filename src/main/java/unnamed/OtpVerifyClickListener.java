/*
 * One click listener serves two controls on a FamilyVerifyOTPFragment, chosen by kind. Kind 0
 * checks that all six OTP boxes hold text, joins them into one code and posts it to /otp/verify,
 * and PostVerifyOtpApiCallback handles the reply. Kind 1 restarts the resend timer, but only when
 * the fragment reports that a resend was requested.
 */
package unnamed;

import app.network.ApiClient;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.profile.family.fragment.FamilyVerifyOTPFragment;
import com.galvovik.hometeamns.view.profile.family.fragment.PostVerifyOtpApiCallback;

import java.util.HashMap;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class OtpVerifyClickListener implements View.OnClickListener {
    /**
     * 0 for the verify action, 1 for the resend action.
     */
    public final int kind;

    /**
     * The FamilyVerifyOTPFragment; it is held as Object and cast in each branch, together with the
     * root view stored below.
     */
    public final Object fragment;

    public final Object view;

    public OtpVerifyClickListener(int kind, Object fragment, Object view) {
        this.kind = kind;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FamilyVerifyOTPFragment this_ = (FamilyVerifyOTPFragment) this.fragment;
                View view1 = (View) this.view;
                int defaultValue = FamilyVerifyOTPFragment.defaultValue;
                // Fails with NullPointerException when no fragment was supplied, before any box is
                // read.
                Objects.requireNonNull(this_);
                boolean isValid = true;
                // Every OTP digit must be filled in (ignoring whitespace)
                if ((StringsKt.trim(((EditText) view1.findViewById(R.id.ed_enterPw_otp_1)).getText()).length() == 0) || (StringsKt.trim(((EditText) view1.findViewById(R.id.ed_enterPw_otp_2)).getText()).length() == 0) || (StringsKt.trim(((EditText) view1.findViewById(R.id.ed_enterPw_otp_3)).getText()).length() == 0) || (StringsKt.trim(((EditText) view1.findViewById(R.id.ed_enterPw_otp_4)).getText()).length() == 0) || (StringsKt.trim(((EditText) view1.findViewById(R.id.ed_enterPw_otp_5)).getText()).length() == 0) || (StringsKt.trim(((EditText) view1.findViewById(R.id.ed_enterPw_otp_6)).getText()).length() == 0)) {
                    // Any blank box stops the click here with a toast, and no request is sent.
                    Context requireContext = ((FamilyVerifyOTPFragment) this_).requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    GlobalFunctionKt.showShortToast(requireContext, "Please Enter Your Verify OTP");
                    isValid = false;
                }
                if (!isValid) {
                    return;
                }
                FamilyVerifyOTPFragment this_1 = (FamilyVerifyOTPFragment) this.fragment;
                View view2 = (View) this.view;
                ApiClient apiClient = new ApiClient(((FamilyVerifyOTPFragment) this_1).getActivity());
                // Joins the boxes in order 1 to 6 using their untrimmed text; for example 1, 2, 3,
                // 4, 5, 6 becomes 123456.
                String str = ((EditText) view2.findViewById(R.id.ed_enterPw_otp_1)).getText().toString() + ((EditText) view2.findViewById(R.id.ed_enterPw_otp_2)).getText().toString() + ((EditText) view2.findViewById(R.id.ed_enterPw_otp_3)).getText().toString() + ((EditText) view2.findViewById(R.id.ed_enterPw_otp_4)).getText().toString() + ((EditText) view2.findViewById(R.id.ed_enterPw_otp_5)).getText().toString() + ((EditText) view2.findViewById(R.id.ed_enterPw_otp_6)).getText().toString();
                HashMap paramsMap = new HashMap();
                // The request carries the joined code, the fragment's otp_id and a fixed
                // request_type_id of 1.
                paramsMap.put("otp", str);
                paramsMap.put("otp_id", ((FamilyVerifyOTPFragment) this_1).getOtpId());
                paramsMap.put("request_type_id", "1");
                // The server reply is handled by PostVerifyOtpApiCallback, bound
                // to this same fragment.
                apiClient.post(null, "/otp/verify", true, paramsMap, false, true, new PostVerifyOtpApiCallback(this_1));
                return;
            }
            case 1: {
                FamilyVerifyOTPFragment this_2 = (FamilyVerifyOTPFragment) this.fragment;
                View view3 = (View) this.view;
                // When no resend was requested, the tap does nothing.
                if (((FamilyVerifyOTPFragment) this_2).getResendRequested()) {
                    this_2.startResendTimer(view3);
                    return;
                }
                return;
            }
            default: {
                // Unknown kinds throw NullPointerException.
                throw null;
            }
        }
    }
}
