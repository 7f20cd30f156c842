/*
 * Adapts the androidx BiometricPrompt callback to the app's BiometricCallback, forwarding errors
 * and successes to it.
 */
package app.biometric;

import android.util.Log;

import androidx.biometric.BiometricPrompt;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final BiometricCallback callback;

    public BiometricAuthCallback(BiometricCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // The error text is converted to a String to fit onErrorMessage.
        callback.onErrorMessage(errorCode, errString.toString());
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        callback.onSuccess(result);
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected biometric is not final for the prompt, so it is only logged and the callback
        // is not told.
        Log.w(BiometricAuthCallback.class.getSimpleName(), "Authentication failed for an unknown reason");
    }
}
