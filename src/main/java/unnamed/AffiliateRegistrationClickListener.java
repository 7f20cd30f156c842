/*
 * Handles clicks on the affiliate registration form. kind chooses the action, target holds the
 * AffiliateRegistrationFragment, and view holds the form's root view. Kinds 1 and 2 toggle the
 * username or password info pop-up based on the fragment's visibility flags, and kind 3 hides
 * whichever of the two is shown. Kind 0 checks every field, shows or hides each error text and
 * leaves focus on the first invalid field. If all checks pass, it builds fragment.formData and
 * posts one of two registration requests, chosen by fragment.fromActionParams.
 */
package unnamed;

import app.network.ApiClient;
import app.registration.ui.AffiliateRegistrationFragment;
import app.util.AppUtilsKt;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.PasswordStrength;
import com.galvovik.hometeamns.view.registration.fragment.AffiliateCreateAccountCallback;
import com.galvovik.hometeamns.view.registration.fragment.AffiliateRegisterApiCallback;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one button, and onClick reads only the final fields that the constructor
 * set, so nothing is kept between clicks.
 */
public final class AffiliateRegistrationClickListener implements View.OnClickListener
{
  /**
   * Selects the action in onClick: 0 submits, 1 toggles the username pop-up, 2 toggles the
   * password pop-up and 3 hides both; any other value makes onClick throw a NullPointerException.
   */
  public final int kind;
  /**
   * The AffiliateRegistrationFragment that owns the form; every kind casts it to that type.
   */
  public final Object target;
  /**
   * The form's root View; kind 0 searches it for every field and error text, and the pop-up
   * helpers receive it as their second argument.
   */
  public final Object view;
  
  @Override
  public final void onClick (final View view)
  {
    // Only JSONException is caught here; it can come from the JSONObject.put calls in kind 0.
    try {
      switch (kind)
      {
        default:
        // throw null raises a NullPointerException, so an unknown kind fails on the first click
        // instead of doing nothing.
        throw null;
        
        // Each flag is checked first, so only a pop-up currently shown gets a hide call.
        case 3:
        if (((AffiliateRegistrationFragment) target).usernameInfoVisible) {
          AffiliateRegistrationFragment.hideInfoPopUp ((AffiliateRegistrationFragment) target, (View) this.view, "username");
        }
        if (((AffiliateRegistrationFragment) target).passwordInfoVisible) {
          AffiliateRegistrationFragment.hideInfoPopUp ((AffiliateRegistrationFragment) target, (View) this.view, "password");
        }
        return;
        
        // Toggles the password pop-up: it is hidden when passwordInfoVisible is true and shown
        // otherwise; kind 1 does the same for the username.
        case 2:
        if (((AffiliateRegistrationFragment) target).passwordInfoVisible) {
          AffiliateRegistrationFragment.hideInfoPopUp ((AffiliateRegistrationFragment) target, (View) this.view, "password");
        } else {
          AffiliateRegistrationFragment.showInfoPopUp ((AffiliateRegistrationFragment) target, (View) this.view, "password");
        }
        return;
        
        case 1:
        if (((AffiliateRegistrationFragment) target).usernameInfoVisible) {
          AffiliateRegistrationFragment.hideInfoPopUp ((AffiliateRegistrationFragment) target, (View) this.view, "username");
        } else {
          AffiliateRegistrationFragment.showInfoPopUp ((AffiliateRegistrationFragment) target, (View) this.view, "username");
        }
        return;
          
        case 0:
        {
          final AffiliateRegistrationFragment fragment = (AffiliateRegistrationFragment) target;
          final View formView = (View) this.view;
          
          // Every input is made focusable in touch mode first, so the requestFocus calls below can
          // land on any of them while the device is in touch mode.
          EditText editText = formView.findViewById(R.id.ed_full_name);
          editText.setFocusableInTouchMode(true);
          editText = (EditText) formView.findViewById(R.id.ed_dob);
          editText.setFocusableInTouchMode(true);
          editText = (EditText) formView.findViewById(R.id.ed_mobile_no);
          editText.setFocusableInTouchMode(true);
          editText = (EditText) formView.findViewById(R.id.ed_personal_email);
          editText.setFocusableInTouchMode(true);
          editText = (EditText) formView.findViewById(R.id.ed_password);
          editText.setFocusableInTouchMode(true);
          editText = (EditText) formView.findViewById(R.id.ed_confirm_password);
          editText.setFocusableInTouchMode(true);
          editText = (EditText) formView.findViewById(R.id.ed_user_name);
          editText.setFocusableInTouchMode(true);
          // Clears focus left over from earlier typing before validation picks a field to focus.
          formView.findViewById(R.id.ed_full_name).clearFocus();
          formView.findViewById(R.id.ed_dob).clearFocus();
          formView.findViewById(R.id.ed_mobile_no).clearFocus();
          formView.findViewById(R.id.ed_personal_email).clearFocus();
          formView.findViewById(R.id.ed_password).clearFocus();
          formView.findViewById(R.id.ed_confirm_password).clearFocus();
          formView.findViewById(R.id.ed_user_name).clearFocus();
          editText = (EditText) formView.findViewById(R.id.ed_mobile_no);
          // n stays 1 while every field is valid; the first invalid field takes the focus
          int n;
          // The mobile number must be exactly 8 characters, and its content is not checked.
          // Example: 1234567 has length 7, so the mobile error shows, the mobile field takes focus
          // and n becomes 0.
          if (editText.getText().length() != 8) {
            final TextView textView2 = formView.findViewById(R.id.txt_error_mobile);
            textView2.setVisibility(View.VISIBLE);
            ((EditText) formView.findViewById(R.id.ed_mobile_no)).requestFocus();
            n = 0;
          } else {
            final TextView textView = formView.findViewById(R.id.txt_error_mobile);
            textView.setVisibility(View.GONE);
            n = 1;
          }

          // The email is matched against the platform's Patterns.EMAIL_ADDRESS. On failure, focus
          // moves here only if the mobile check passed and n is still 1.
          if (!Patterns.EMAIL_ADDRESS.matcher((CharSequence)((EditText)formView.findViewById(R.id.ed_personal_email)).getText()).matches()) {
            final TextView textView2 = (TextView)formView.findViewById(R.id.txt_error_email);
            textView2.setVisibility(View.VISIBLE);
            if (n != 0) {
              ((EditText)formView.findViewById(R.id.ed_personal_email)).requestFocus();
            }
            n = 0;
          }
          else {
            final TextView textView2 = (TextView)formView.findViewById(R.id.txt_error_email);
            textView2.setVisibility(View.GONE);
          }

          // The strength is computed before the length test, but it is only used when the password
          // has at least 8 characters.
          PasswordStrength passwordStrength = PasswordStrength.companion.evaluate(((EditText)formView.findViewById(R.id.ed_password)).getText().toString());
          // There are three outcomes. Fewer than 8 characters shows the 8-character message;
          // otherwise only a strength of very_strong hides the error, and any other strength shows
          // the invalid-password message. Example: a 7-character password gets the length message
          // whatever its strength.
          if (((EditText)formView.findViewById(R.id.ed_password)).getText().length() < 8) {
            final TextView textView3 = (TextView)formView.findViewById(R.id.txt_error_password);
            textView3.setVisibility(View.VISIBLE);
            final TextView textView4 = (TextView)formView.findViewById(R.id.txt_error_password);
            textView4.setText((CharSequence)fragment.getString(R.string.error_message_8_characters));
            if (n != 0) {
              ((EditText)formView.findViewById(R.id.ed_password)).requestFocus();
            }
            n = 0;
          }
          else if (Objects.equals(passwordStrength.getStrength(), "very_strong")) {
            final TextView textView4 = (TextView)formView.findViewById(R.id.txt_error_password);
            textView4.setVisibility(View.GONE);
          }
          else {
            final TextView textView4 = (TextView)formView.findViewById(R.id.txt_error_password);
            textView4.setVisibility(View.VISIBLE);
            final TextView textView5 = (TextView)formView.findViewById(R.id.txt_error_password);
            textView5.setText((CharSequence)fragment.getString(R.string.error_message_invalid_password));
            if (n != 0) {
              ((EditText)formView.findViewById(R.id.ed_password)).requestFocus();
            }
            n = 0;
          }
          // The confirmation must equal the password exactly, compared as strings.
          final String password = ((EditText)formView.findViewById(R.id.ed_password)).getText().toString();
          if (!Objects.equals(password, ((EditText)formView.findViewById(R.id.ed_confirm_password)).getText().toString())) {
            final TextView textView3 = (TextView)formView.findViewById(R.id.txt_error_confirm_password);
            textView3.setVisibility(View.VISIBLE);
            if (n != 0) {
              ((EditText)formView.findViewById(R.id.ed_confirm_password)).requestFocus();
            }
            n = 0;
          }
          else {
            TextView textView3 = formView.findViewById(R.id.txt_error_confirm_password);
            textView3.setVisibility(View.GONE);
          }
          final EditText editText2 = formView.findViewById(R.id.ed_user_name);

          // A username shorter than 8 characters shows its message and blocks submission, but
          // unlike the fields above it does not request focus.
          if (editText2.getText().length() < 8) {
            TextView textView6 = formView.findViewById(R.id.txt_error_username);
            textView6.setVisibility(View.VISIBLE);
            textView6 = (TextView) formView.findViewById(R.id.txt_error_username);
            textView6.setText(
              (CharSequence) fragment.getString(R.string.error_message_affiliate_username));
            n = 0;
          } else {
            final TextView textView6 = (TextView)formView.findViewById(R.id.txt_error_username);
            textView6.setVisibility(View.GONE);
          }

          final EditText editText1 = formView.findViewById(R.id.ed_user_name);
          final CharSequence text = editText1.getText();
          // A non-empty username is also rejected when fragment.usernameValid is false; no error
          // text is shown here for that case.
          if (text.length() > 0 && !fragment.usernameValid) {
            n = 0;
          }
          // Any failed check stops here, so no request is sent and formData keeps whatever it held
          // before.
          if (n == 0) {
            return;
          }

          // formData is replaced on each passing submit, and the field values go into a nested
          // object stored under affiliateViewData.
          fragment.formData = new JSONObject();
          final JSONObject jsonObject = new JSONObject();
          jsonObject.put("signUpType", fragment.signUpType);
          jsonObject.put("affiliateTypeID", fragment.registrationId);
          jsonObject.put("membershipNumber", fragment.affiliateMembershipId);
          // Keys for the typed fields come from string resources, while signUpType,
          // affiliateTypeID and membershipNumber are literal keys filled from fragment state.
          String string = fragment.getString(R.string.email_field);
          editText = (EditText) formView.findViewById(R.id.ed_personal_email);
          jsonObject.put(string, editText.getText().toString());

          string = fragment.getString(R.string.username_field);
          editText = (EditText) formView.findViewById(R.id.ed_user_name);
          jsonObject.put(string, editText.getText().toString());

          string = fragment.getString(R.string.password_field);
          editText = (EditText) formView.findViewById(R.id.ed_password);
          jsonObject.put(string, editText.getText().toString());

          string = fragment.getString(R.string.confirm_password_field);
          editText = (EditText) formView.findViewById(R.id.ed_confirm_password);
          jsonObject.put(string, editText.getText().toString());

          string = fragment.getString(R.string.mobile_num_field);
          editText = (EditText) formView.findViewById(R.id.ed_mobile_no);
          jsonObject.put(string, editText.getText().toString());

          string = fragment.getString(R.string.full_name_field);
          editText = (EditText) formView.findViewById(R.id.ed_full_name);
          jsonObject.put(string, editText.getText().toString());

          string = fragment.getString(R.string.dob_suggest_field);
          editText = (EditText) formView.findViewById(R.id.ed_dob);
          jsonObject.put(string, editText.getText().toString());

          fragment.formData.put("affiliateViewData", jsonObject);
          // HAVE_RECORD sends only the request id, OTP, username and password to the
          // create-account endpoint; any other value sends the full profile to the affiliate
          // registration endpoint.
          if (Objects.equals(fragment.fromActionParams, "HAVE_RECORD")) {
            // Values from here on are read from fragment.rootView, not from the validated form
            // view. If rootView or a field is null, String.valueOf turns it into the text "null".
            final View rootView = fragment.rootView;
            final ApiClient apiClient = new ApiClient(fragment.getActivity());
            final HashMap params = new HashMap();
            // request_id and otp come from fragment state and are turned into strings with
            // String.valueOf.
            params.put("request_id", String.valueOf(fragment.affiliateOtpUid));
            params.put("otp", String.valueOf(fragment.otpParams));
            EditText field = rootView != null ? (EditText) rootView.findViewById(R.id.ed_user_name) : null;
            params.put("username", String.valueOf(field != null ? field.getText() : null));
            field = rootView != null ? (EditText) rootView.findViewById(R.id.ed_password) : null;
            params.put("password", String.valueOf(field != null ? field.getText() : null));
            // null is passed where PasswordProfileClickListener passes an access token;
            // AffiliateCreateAccountCallback receives the fragment to handle the response.
            apiClient.post(null, "/register/create_affiliate_account", true, params, false, false,
              new AffiliateCreateAccountCallback(fragment));
          } else {
            final View rootView = fragment.rootView;
            final ApiClient apiClient = new ApiClient(fragment.getActivity());
            // The date of birth is read as typed, then parsed and reformatted with the slash-date
            // helpers before it is sent.
            EditText field = rootView != null ? (EditText) rootView.findViewById(R.id.ed_dob) : null;
            String dateOfBirth = String.valueOf(field != null ? field.getText() : null);
            try {
              dateOfBirth = AppUtilsKt.formatDateSlash(AppUtilsKt.parseDateSlash(dateOfBirth));
            } catch (Exception e) {
              // the date helpers do not declare ParseException
              if (!(e instanceof ParseException)) {
                // Any other exception is rethrown unchanged; sneakyThrow never returns, and the
                // throw keyword only satisfies the compiler.
                throw sneakyThrow(e);
              }
              // A ParseException only prints its stack trace, and dateOfBirth keeps the raw field
              // text.
              e.printStackTrace();
            }
            final HashMap params = new HashMap();
            // affiliate_type_id is put as the fragment's value without conversion, while
            // membership_number goes through String.valueOf.
            params.put("affiliate_type_id", fragment.registrationId);
            params.put("membership_number", String.valueOf(fragment.affiliateMembershipId));
            field = rootView != null ? (EditText) rootView.findViewById(R.id.ed_personal_email) : null;
            params.put("email", String.valueOf(field != null ? field.getText() : null));
            field = rootView != null ? (EditText) rootView.findViewById(R.id.ed_user_name) : null;
            params.put("username", String.valueOf(field != null ? field.getText() : null));
            field = rootView != null ? (EditText) rootView.findViewById(R.id.ed_password) : null;
            params.put("password", String.valueOf(field != null ? field.getText() : null));
            field = rootView != null ? (EditText) rootView.findViewById(R.id.ed_mobile_no) : null;
            params.put("handphone", String.valueOf(field != null ? field.getText() : null));
            // country_code is a fixed value and is not read from the form.
            params.put("country_code", "65");
            field = rootView != null ? (EditText) rootView.findViewById(R.id.ed_full_name) : null;
            params.put("full_name", String.valueOf(field != null ? field.getText() : null));
            params.put("date_of_birth", dateOfBirth);
            // AffiliateRegisterApiCallback receives both the fragment and rootView to handle the
            // response.
            apiClient.post(null, "/register/mobile/affiliate", true, params, false, false,
              new AffiliateRegisterApiCallback(fragment, rootView));
          }
          return;
        }
      }
    } catch (JSONException e) {
      // Rethrows the JSONException unchecked, so onClick can keep the View.OnClickListener
      // signature, which declares no exceptions.
      throw sneakyThrow(e);
    }
  }
  
  /**
   * param1 becomes kind, param2 target and param3 view. Nothing is checked here, so a wrong type
   * only fails at the cast in onClick.
   */
  public AffiliateRegistrationClickListener (final int param1, final Object param2, final Object param3)
  {
    kind = param1;
    target = param2;
    view = param3;
  }
  
  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow (final Throwable thrown) throws T
  {
    // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
    // RuntimeException return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
