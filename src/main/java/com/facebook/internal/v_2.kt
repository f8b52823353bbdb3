package com.facebook.internal

import android.util.Log

/** The project's app-wide flags and error reporter. */
object v_2 {
    /** Set once the user has spun the lucky wheel in this run of the app. */
    @JvmField
    var e = false

    /** Caught exceptions go to Logcat. */
    fun h(t: Throwable) {
        Log.e("v_2", "caught", t)
    }
}
