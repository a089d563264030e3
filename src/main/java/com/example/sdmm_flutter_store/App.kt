/*
 * Application subclass that keeps itself as a process-wide singleton, starts the POSConnect
 * printer library and tracks whether the app is visible. Two sources write isInForeground: a
 * process lifecycle observer and per-activity callbacks that count started activities. Whichever
 * fires last sets the value.
 */
package com.example.sdmm_flutter_store

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import net.posprinter.POSConnect

class App : Application(), Application.ActivityLifecycleCallbacks {

    companion object{
         /**
          * lateinit, so calling get() before onCreate has run throws
          * UninitializedPropertyAccessException.
          */
         private lateinit var app: App

        fun get(): App {
            return app
        }
    }

    /**
     * Volatile so that a read on any thread sees the latest write made on the main thread.
     */
    @Volatile
    var isInForeground = false

    private var startedCount = 0
    var isConnect = false
    override fun onCreate() {
        // Set before anything else, so that get() already works during POSConnect.init and the
        // later setup steps.
        app = this
        super.onCreate()
        POSConnect.init(this)
        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                isInForeground = true
            }

            override fun onStop(owner: LifecycleOwner) {
                isInForeground = false
            }
        })
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Example: the first activity starts and the count goes from 0 to 1, giving true. A second
        // one makes it 2. Stopping one gives 1, still true. Stopping the last gives 0, so false.
        isInForeground = ++startedCount > 0
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        isInForeground = --startedCount > 0
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
