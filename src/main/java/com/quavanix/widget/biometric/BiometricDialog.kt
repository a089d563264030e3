/*
 * A plain dialog titled with the authentication string and holding one cancel button, whose
 * click goes to the ButtonListener; DismissButtonListener, the default, closes the dialog.
 */
package com.quavanix.widget.biometric

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button

class BiometricDialog(context: Context, listener: ButtonListener = DismissButtonListener()) : Dialog(context) {

    val button = Button(context)

    init {
        setTitle(R.string.authentication)
        button.setText(android.R.string.cancel)
        button.setOnClickListener { listener.onClick(this, it) }
        setContentView(button)
    }

    interface ButtonListener {
        fun onClick(dialog: BiometricDialog?, v: View?)
    }
}
