/*
 * Starts androidx's BiometricPrompt on the activity and passes its events to the callback.
 */
package com.quavanix.widget.biometric

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Callbacks run on the activity's main executor through FingerprintAuthenticationCallback. The
 * prompt is shown at once and returned so the caller can cancel it. PromptInfo.Builder.build
 * requires a negative button text unless device credentials are allowed.
 */
fun authenticate(activity: FragmentActivity, callback: FingerprintCallback): BiometricPrompt {
    val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), FingerprintAuthenticationCallback(callback))
    prompt.authenticate(BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.authentication))
            .setNegativeButtonText(activity.getString(android.R.string.cancel))
            .build())
    return prompt
}
