/*
 * Handles the two buttons at the foot of the guest registration form, choosing its behaviour from
 * the kind it was built with. Kind 0 goes back: it snapshots the form into the fragment's
 * guestData and swaps SignUpTypeFragment into fl_registration. Kind 1 goes forward: it clears
 * focus and checks mobile, email, password, confirmation and username in that order, showing or
 * hiding each error label. Only when all of them pass does it snapshot the form and swap in
 * VerifyPayFragment. Both paths depend on GuestRegistrationFragment.collectFormData writing
 * guestData before guestData is read and stringified for the next fragment.
 */
package app.registration.ui;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.PasswordStrength;
import com.galvovik.hometeamns.view.registration.fragment.VerifyPayFragment;

import java.util.Objects;
import java.util.regex.Pattern;

public final class GuestButtonClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 for back, 1 for next. Any other value ends in an exception
     * when the button is clicked.
     */
    public final int kind;
    /**
     * The inflated form root that all field lookups run against. It is typed Object and cast on
     * each click, so anything other than a View fails with ClassCastException.
     */
    public final Object container;
    /**
     * The owning GuestRegistrationFragment, cast on each click. It supplies strings, the
     * activity's fragment manager, pageParams and guestData.
     */
    public final Object fragment;

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                throw null;
            }
            GuestRegistrationFragment registrationFragment = (GuestRegistrationFragment) this.fragment;
            // All seven fields are made focusable in touch mode and then lose focus. The checks
            // below can then move focus with requestFocus, and when everything passes no field is
            // left focused.
            View formView = (View) this.container;
            ((EditText) formView.findViewById(R.id.ed_full_name)).setFocusableInTouchMode(true);
            ((EditText) formView.findViewById(R.id.ed_dob)).setFocusableInTouchMode(true);
            ((EditText) formView.findViewById(R.id.ed_mobile_no)).setFocusableInTouchMode(true);
            ((EditText) formView.findViewById(R.id.ed_personal_email)).setFocusableInTouchMode(true);
            ((EditText) formView.findViewById(R.id.ed_user_name)).setFocusableInTouchMode(true);
            ((EditText) formView.findViewById(R.id.ed_password)).setFocusableInTouchMode(true);
            ((EditText) formView.findViewById(R.id.ed_confirm_password)).setFocusableInTouchMode(true);
            ((EditText) formView.findViewById(R.id.ed_full_name)).clearFocus();
            ((EditText) formView.findViewById(R.id.ed_dob)).clearFocus();
            ((EditText) formView.findViewById(R.id.ed_mobile_no)).clearFocus();
            ((EditText) formView.findViewById(R.id.ed_personal_email)).clearFocus();
            ((EditText) formView.findViewById(R.id.ed_user_name)).clearFocus();
            ((EditText) formView.findViewById(R.id.ed_password)).clearFocus();
            ((EditText) formView.findViewById(R.id.ed_confirm_password)).clearFocus();

            // Only the first invalid field requests focus
            boolean isValid;
            // Mobile must be exactly 8 characters, counted raw: "9123 456" (8 including the space)
            // passes, while "912345678" (9) fails. isValid is first set here, so a mobile error
            // always takes focus.
            if (((EditText)formView.findViewById(R.id.ed_mobile_no)).getText().length() != 8) {
                ((TextView)formView.findViewById(R.id.txt_error_mobile)).setVisibility(View.VISIBLE);
                ((EditText)formView.findViewById(R.id.ed_mobile_no)).requestFocus();
                isValid = false;
            } else {
                ((TextView)formView.findViewById(R.id.txt_error_mobile)).setVisibility(View.GONE);
                isValid = true;
            }

            // The whole email text must match the platform EMAIL_ADDRESS pattern, so an empty
            // field fails.
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            boolean isEmailValid = emailPattern.matcher(((EditText)formView.findViewById(R.id.ed_personal_email)).getText()).matches();
            if (!isEmailValid) {
                ((TextView)formView.findViewById(R.id.txt_error_email)).setVisibility(View.VISIBLE);
                // Focus moves here only if the mobile check passed, which keeps focus on the
                // earliest failing field.
                if (isValid) {
                    ((EditText)formView.findViewById(R.id.ed_personal_email)).requestFocus();
                }
                isValid = false;
            } else {
                ((TextView)formView.findViewById(R.id.txt_error_email)).setVisibility(View.GONE);
            }

            PasswordStrength.Companion pwCompanion = PasswordStrength.companion;
            // Strength is evaluated on the same text before the length check, even when the length
            // check will decide the outcome.
            PasswordStrength passwordStrength = pwCompanion.evaluate(((EditText)formView.findViewById(R.id.ed_password)).getText().toString());

            // Password rules in order: fewer than 8 characters shows the 8-character message.
            // Otherwise only a strength of exactly "very_strong" passes; any other result,
            // including null, puts the invalid-password message in the same label. For example, a
            // 6-character entry never reaches the strength test.
            if (((EditText)formView.findViewById(R.id.ed_password)).getText().length() < 8) {
                ((TextView)formView.findViewById(R.id.txt_error_password)).setVisibility(View.VISIBLE);

                String errorMessage;
                errorMessage = registrationFragment.getString(R.string.error_message_8_characters);

                ((TextView)formView.findViewById(R.id.txt_error_password)).setText(errorMessage);

                if (isValid) {
                    ((EditText)formView.findViewById(R.id.ed_password)).requestFocus();
                }
                isValid = false;
            } else if (Objects.equals(passwordStrength.getStrength(), "very_strong")) {
                ((TextView)formView.findViewById(R.id.txt_error_password)).setVisibility(View.GONE);
            } else {
                ((TextView)formView.findViewById(R.id.txt_error_password)).setVisibility(View.VISIBLE);
                ((TextView)formView.findViewById(R.id.txt_error_password)).setText(registrationFragment.getString(R.string.error_message_invalid_password));
                if (isValid) {
                    ((EditText)formView.findViewById(R.id.ed_password)).requestFocus();
                }
                isValid = false;
            }

            // The confirmation must equal the password exactly, case included, so "Secret99"
            // against "secret99" fails. It is compared even when the password itself failed.
            String passwordText = ((EditText)formView.findViewById(R.id.ed_password)).getText().toString();
            boolean isPasswordMatch = passwordText.equals(((EditText)formView.findViewById(R.id.ed_confirm_password)).getText().toString());
            if (!isPasswordMatch) {
                ((TextView)formView.findViewById(R.id.txt_error_confirm_password)).setVisibility(View.VISIBLE);
                if (isValid) {
                    ((EditText)formView.findViewById(R.id.ed_confirm_password)).requestFocus();
                }
                isValid = false;
            } else {
                ((TextView)formView.findViewById(R.id.txt_error_confirm_password)).setVisibility(View.GONE);
            }

            // Username needs at least 8 characters. This check runs last and only clears isValid
            // and shows its message; it never moves focus, so focus stays wherever an earlier
            // failure put it, or nowhere.
            if (((EditText)formView.findViewById(R.id.ed_user_name)).getText().length() < 8) {
                isValid = false;
                ((TextView)formView.findViewById(R.id.txt_error_username)).setVisibility(View.VISIBLE);

                String errorMessage;
                errorMessage = registrationFragment.getString(R.string.error_message_8_characters);

                ((TextView)formView.findViewById(R.id.txt_error_username)).setText(errorMessage);
            } else {
                ((TextView)formView.findViewById(R.id.txt_error_username)).setVisibility(View.GONE);
            }

            // Only a fully valid form advances. collectFormData must run first because it replaces
            // guestData, which is then stringified as the guest view data argument.
            if (isValid) {
                GuestRegistrationFragment.collectFormData(registrationFragment, formView);

                FragmentActivity activity = registrationFragment.requireActivity();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                VerifyPayFragment.Companion verifyPayCompanion = VerifyPayFragment.companion;
                String pageParamsStr = registrationFragment.pageParams;
                // VerifyPayFragment receives only the page params and guest view data; the other
                // three arguments are null.
                String guestParamsStr = null;
                String paymentSource = null;
                String credentials = null;
                String guestViewData = registrationFragment.guestData.toString();
                VerifyPayFragment newFragment = verifyPayCompanion.newInstance(pageParamsStr, guestParamsStr, paymentSource, credentials, guestViewData);
                // The transaction is committed without being added to the back stack.
                fragmentTransaction.replace(R.id.fl_registration, newFragment);
                fragmentTransaction.commit();
            }
        } else {
            // Back path: there is no validation, so whatever is typed, including empty or partly
            // filled fields, is snapshotted and handed on.
            GuestRegistrationFragment registrationFragment = (GuestRegistrationFragment) this.fragment;
            View formView = (View) this.container;
            GuestRegistrationFragment.collectFormData(registrationFragment, formView);

            FragmentActivity activity = registrationFragment.requireActivity();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            SignUpTypeFragment.Companion signUpTypeCompanion = SignUpTypeFragment.Companion;
            String pageParamsStr = registrationFragment.pageParams;
            String guestParamsStr = null;
            String paymentSource = null;
            String credentials = null;
            String verifyOTPData = null;
            String guestViewData = registrationFragment.guestData.toString();
            // SignUpTypeFragment takes six arguments: page params and guest view data are set, and
            // the other four are null.
            SignUpTypeFragment newFragment = signUpTypeCompanion.newInstance(pageParamsStr, guestParamsStr, paymentSource, credentials, verifyOTPData, guestViewData);
            fragmentTransaction.replace(R.id.fl_registration, newFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Argument order is kind, fragment, container, which differs from the field order above.
     * GuestRegistrationFragment passes itself and its inflated root.
     */
    public GuestButtonClickListener(int kind, Object fragment, Object container) {
        this.kind = kind;
        this.fragment = fragment;
        this.container = container;
    }
}
