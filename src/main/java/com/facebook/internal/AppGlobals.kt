/*
 * The flag is a plain field and is lost with the process; reportError only logs the throwable with
 * its stack trace.
 */
package com.facebook.internal

import android.util.Log

/** The project's app-wide flags and error reporter. */
object AppGlobals {
    /** Set once the user has spun the lucky wheel in this run of the app. */
    @JvmField
    var luckySpun = false

    /** Caught exceptions go to Logcat. */
    fun reportError(t: Throwable) {
        Log.e("AppGlobals", "caught", t)
    }
}
