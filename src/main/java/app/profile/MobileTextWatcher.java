/*
 * Validates a mobile number field on every edit. After each change it checks the length and the
 * first digit locally; on failure it shows an error text and a mismatch icon and disables submit.
 * When the local check passes, it hides the error and posts the number with country code 65 to a
 * validation endpoint, handing the same error, status and submit views to ValidateMobileCallback.
 * Only afterTextChanged does any work.
 */
package app.profile;

import android.view.View;
import app.network.ApiClient;
import kotlin.jvm.internal.Intrinsics;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.profile.EditProfileActivity;
import com.galvovik.hometeamns.view.profile.ValidateMobileCallback;

import java.util.HashMap;
import java.util.Objects;

public final class MobileTextWatcher implements TextWatcher {
    /**
     * The views are fixed at construction; the watcher reads the field and writes to the other
     * three.
     */
    public final EditText editText;
    public final TextView errorText;
    public final ImageView statusImage;
    public final Button submitButton;
    public final EditProfileActivity activity;

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public MobileTextWatcher(EditProfileActivity activity, EditText editText, TextView errorText, ImageView statusImage, Button submitButton) {
        this.activity = activity;
        this.editText = editText;
        this.errorText = errorText;
        this.statusImage = statusImage;
        this.submitButton = submitButton;
    }

    /**
     * valid stays false unless both local checks pass, and only then is the network request sent.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        EditProfileActivity activity = this.activity;
        EditText editText = this.editText;
        Intrinsics.checkExpressionValueIsNotNull(editText, "edFieldMobile");
        TextView errorText = this.errorText;
        Intrinsics.checkExpressionValueIsNotNull(errorText, "txtErrorField");
        ImageView statusImage = this.statusImage;
        Intrinsics.checkExpressionValueIsNotNull(statusImage, "imgStatus");
        Button submitButton = this.submitButton;
        Intrinsics.checkExpressionValueIsNotNull(submitButton, "btnSubmit");
        int defaultIndex = EditProfileActivity.DEFAULT_INDEX;
        Objects.requireNonNull(activity);
        boolean valid = false;
        // The status icon is shown on every edit, whether the result is valid or not.
        statusImage.setVisibility(View.VISIBLE);
        // Exactly 8 characters are required: "9123456" with 7 or "912345678" with 9 fails here.
        // Only the length and the first character are checked; no other characters are inspected.
        if (editText.getText().length() != 8) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(activity.getString(R.string.error_message_8_characters));
            statusImage.setImageResource(R.drawable.ic_mismatch);
            submitButton.setEnabled(false);
        } else {
            CharSequence text = editText.getText();
            Intrinsics.checkExpressionValueIsNotNull(text, "editText.text");
            String firstDigit = text.subSequence(0, 1).toString();
            // Counts how many of the allowed leading digits (8, 9) the number fails to start with
            int mismatches = !Intrinsics.areEqual(firstDigit, "8") ? 1 : 0;
            CharSequence text2 = editText.getText();
            Intrinsics.checkExpressionValueIsNotNull(text2, "editText.text");
            String firstDigit2 = text2.subSequence(0, 1).toString();
            // Example: "81234567" counts 0 and then 1 mismatch and passes; "71234567" counts 1 and
            // then 2 and fails. The count reaches 2 only when the first digit is neither 8 nor 9.
            if (!Intrinsics.areEqual(firstDigit2, "9")) {
                mismatches++;
            }
            if (mismatches >= 2) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(activity.getString(R.string.error_message_invalid_mobile));
                statusImage.setImageResource(R.drawable.ic_mismatch);
                submitButton.setEnabled(false);
            } else {
                // On success the icon and the submit button are not changed here; the callback
                // receives them to reflect the server's result.
                errorText.setVisibility(View.GONE);
                valid = true;
            }
        }
        if (valid) {
            // Sent for every edit that yields a locally valid number, without an access token and
            // with country code 65 fixed.
            String mobile = editText.getText().toString();
            ApiClient apiClient = new ApiClient(activity);
            HashMap params = new HashMap<>();
            params.put("handphone", mobile);
            params.put("country_code", "65");
            apiClient.post(null, "/common/validate_mobile", false, params, false, false,
                    new ValidateMobileCallback(activity, errorText, statusImage, submitButton));
        }
    }
}
