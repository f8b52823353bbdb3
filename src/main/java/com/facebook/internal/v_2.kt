package com.facebook.internal

import android.util.Log

/** The project's error reporter: caught exceptions go to Logcat. */
object v_2 {
    fun h(t: Throwable) {
        Log.e("v_2", "caught", t)
    }
}
