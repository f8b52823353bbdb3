package com.facebook.internal

/** The project's app-wide flags. */
object v_2 {
    /** Set once the user has spun the lucky wheel in this run of the app. */
    @JvmField
    var e = false
}
