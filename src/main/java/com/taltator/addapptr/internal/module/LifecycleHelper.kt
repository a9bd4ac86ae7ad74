package com.taltator.addapptr.internal.module

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * Tells the SDK's parts when the app's activities pause and resume: onAppWillPause as any
 * activity of the app pauses, onAppPaused once none is started any more, and onActivityPause /
 * onActivityResume with the activity the app hands to AATKit.
 */
object LifecycleHelper {

    interface Listener {
        fun onAppWillPause()
        fun onAppPaused()
        fun onActivityPause()
        fun onActivityResume()
    }

    private val listeners = LinkedHashSet<Listener>()
    private val handler = Handler(Looper.getMainLooper())
    private var registeredApplication: Application? = null
    private var startedActivities = 0

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {
            startedActivities++
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {
            forEach { it.onAppWillPause() }
        }

        override fun onActivityStopped(activity: Activity) {
            if (startedActivities > 0) startedActivities--
            if (startedActivities == 0) forEach { it.onAppPaused() }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    @JvmStatic
    fun init(application: Application) {
        if (registeredApplication !== application) {
            registeredApplication?.unregisterActivityLifecycleCallbacks(callbacks)
            application.registerActivityLifecycleCallbacks(callbacks)
            registeredApplication = application
        }
    }

    @JvmStatic
    fun addListener(listener: Listener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    @JvmStatic
    fun removeListener(listener: Listener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    @JvmStatic
    fun onActivityPause() {
        forEach { it.onActivityPause() }
    }

    @JvmStatic
    fun onActivityResume() {
        forEach { it.onActivityResume() }
    }

    private fun forEach(action: (Listener) -> Unit) {
        // A listener may remove itself while it is called, so each round works on a copy.
        val copy = synchronized(listeners) { ArrayList(listeners) }
        if (Looper.myLooper() == Looper.getMainLooper()) copy.forEach(action) else handler.post { copy.forEach(action) }
    }
}
