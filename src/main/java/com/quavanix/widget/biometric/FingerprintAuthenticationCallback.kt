/*
 * Passes BiometricPrompt authentication events on to a FingerprintCallback. Each handler calls
 * super first and does nothing more when the callback is null.
 */
package com.quavanix.widget.biometric

import androidx.biometric.BiometricPrompt

class FingerprintAuthenticationCallback internal constructor(private val callback: FingerprintCallback?) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        if (callback == null) return
        // A press on the prompt's negative button arrives as this error code and is reported as a
        // cancel. Every other code goes to onError with its message.
        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
            callback.onCancel()
        } else callback.onError(errString)
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        if (callback == null) return
        callback.onSucceeded28(result)
    }

    /**
     * BiometricPrompt calls this for a rejected attempt while the prompt stays open, so it can
     * fire several times before a final success or error.
     */
    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        if (callback == null) return
        callback.onFailed()
    }
}
