/*
 * Runs two Robolectric checks on the widget's biometric classes. The first shows a BiometricDialog
 * on a fully set-up Activity and clicks its button to close it. The second feeds BiometricPrompt
 * events into a FingerprintAuthenticationCallback and records, in order, which FingerprintCallback
 * method each one reaches.
 */
package com.quavanix.widget.biometric

import android.app.Activity
import androidx.biometric.BiometricPrompt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class BiometricTest {
    @Test
    fun dialogButtonDismissesTheDialog() {
        // setup() takes the Activity through create, start and resume, so the dialog has a live
        // window to show on.
        val dialog = BiometricDialog(Robolectric.buildActivity(Activity::class.java).setup().get())
        dialog.show()
        assertTrue(dialog.isShowing)
        dialog.button.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun promptEventsReachTheCallback() {
        val heard = mutableListOf<Any?>()
        val callback = FingerprintAuthenticationCallback(object : FingerprintCallback {
            override fun onCancel() { heard += "cancel" }
            override fun onError(message: CharSequence?) { heard += message }
            override fun onSucceeded28(result: BiometricPrompt.AuthenticationResult) { heard += result }
            override fun onFailed() { heard += "failed" }
        })
        // The result is built through reflection from a null CryptoObject and the biometric result
        // type.
        val result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult::class.java,
                ClassParameter.from(BiometricPrompt.CryptoObject::class.java, null),
                ClassParameter.from(Int::class.javaPrimitiveType, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC))

        callback.onAuthenticationError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Cancel")
        callback.onAuthenticationError(BiometricPrompt.ERROR_LOCKOUT, "Too many attempts")
        callback.onAuthenticationFailed()
        callback.onAuthenticationSucceeded(result)

        // Call order is kept: the negative-button error becomes onCancel, which drops the message,
        // while lockout passes its message on, and success hands over the same result object.
        assertEquals(listOf("cancel", "Too many attempts", "failed", result), heard)
        // Passes only if a callback built with null takes the event without throwing.
        FingerprintAuthenticationCallback(null).onAuthenticationFailed()
    }
}
