/*
 * What the caller of a biometric prompt hears back: a cancel, an error with its message, a
 * success with the androidx result, or a rejected attempt.
 */
package com.quavanix.widget.biometric

import androidx.biometric.BiometricPrompt

interface FingerprintCallback {
    fun onCancel()

    fun onError(message: CharSequence?)

    fun onSucceeded28(result: BiometricPrompt.AuthenticationResult)

    fun onFailed()
}
