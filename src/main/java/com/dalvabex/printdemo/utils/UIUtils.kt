/*
 * Shows short toasts from either a string resource id or plain text, using the application
 * instance from App.get() as the context.
 */
package com.dalvabex.printdemo.utils

import android.widget.Toast
import com.example.sdmm_flutter_store.App

object UIUtils {
    fun toast(strRes: Int) {
        Toast.makeText(App.get(), strRes, Toast.LENGTH_SHORT).show()
    }

    fun toast(str: String) {
        Toast.makeText(App.get(), str, Toast.LENGTH_SHORT).show()
    }
}
