/*
 * Validates the e-mail field every time its text changes. The check has two stages: a local format
 * test with Android's Patterns.EMAIL_ADDRESS, and a server request. Only the after-change callback
 * does any work.
 */
package app.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.profile.EditProfileActivity;
import com.galvovik.hometeamns.view.profile.ValidateEmailCallback;

import java.util.Objects;

import app.network.ApiClient;
import java.util.Collections;
import kotlin.jvm.internal.Intrinsics;

public final class EmailValidationWatcher implements TextWatcher {
  public final EditProfileActivity activity;
  public final EditText emailField;
  public final TextView errorText;
  public final ImageView statusImage;
  public final Button submitButton;

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  // checks the e-mail format locally, then asks the server to validate it
  @Override
  public void afterTextChanged(Editable s) {
    EditProfileActivity editProfileActivity = this.activity;
    EditText field = this.emailField;
    Intrinsics.checkNotNullExpressionValue(field, "edField");
    TextView txtError = this.errorText;
    Intrinsics.checkNotNullExpressionValue(txtError, "txtErrorField");
    ImageView imgStatus = this.statusImage;
    Intrinsics.checkNotNullExpressionValue(imgStatus, "imgStatus");
    Button btnSubmit = this.submitButton;
    Intrinsics.checkNotNullExpressionValue(btnSubmit, "btnSubmit");
    Objects.requireNonNull(editProfileActivity);
    boolean isValidFormat = false;
    // The status icon is made visible on every change, whatever the result.
    imgStatus.setVisibility(View.VISIBLE);
    // A failed format check shows the invalid-email message and the mismatch icon, and disables
    // submit. No request is sent.
    if (!Patterns.EMAIL_ADDRESS.matcher(field.getText()).matches()) {
      txtError.setVisibility(View.VISIBLE);
      txtError.setText(editProfileActivity.getString(R.string.error_message_invalid_email));
      imgStatus.setImageResource(R.drawable.ic_mismatch);
      btnSubmit.setEnabled(false);
    } else {
      txtError.setVisibility(View.GONE);
      // When the format passes, only the error is hidden. The icon and the submit button are left
      // for ValidateEmailCallback to set.
      isValidFormat = true;
    }
    if (isValidFormat) {
      String email = field.getText().toString();
      // One request is sent per text change that passes the local check. The same four views go to
      // ValidateEmailCallback, so the server result updates the same widgets.
      new ApiClient(editProfileActivity).post(null, "/common/validate_email", false,
          Collections.singletonMap("email", email), false, false,
          new ValidateEmailCallback(editProfileActivity, field, txtError, imgStatus, btnSubmit));
    }
  }

  public EmailValidationWatcher(EditProfileActivity activity, EditText emailField, TextView errorText,
                                ImageView statusImage, Button submitButton) {

    this.activity = activity;
    this.emailField = emailField;
    this.errorText = errorText;
    this.statusImage = statusImage;
    this.submitButton = submitButton;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
