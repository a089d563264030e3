/*
 * Implements the BiometricDialog button listener by dismissing the given dialog. A null dialog is
 * ignored.
 */
package com.quavanix.widget.biometric

import android.view.View

/**
 * Default implementation for a click of the biometric prompt button
 * Just closes the prompt
 */
class DismissButtonListener : BiometricDialog.ButtonListener {
    override fun onClick(dialog: BiometricDialog?, v: View?) {
        dialog?.dismiss()
    }
}
