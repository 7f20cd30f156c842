package app.biometric;

import androidx.biometric.BiometricPrompt;

/**
 * Only final outcomes arrive here. Rejected attempts that leave the prompt open are never
 * forwarded.
 */
public interface BiometricCallback {

    /**
     * Called when the biometric authentication succeeds.
     */
    void onSuccess(BiometricPrompt.AuthenticationResult code);

    /**
     * Called when the biometric authentication reports an error.
     */
    void onErrorMessage(int code, String errorMessage);
}
