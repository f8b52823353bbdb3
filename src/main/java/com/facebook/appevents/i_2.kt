package com.facebook.appevents

import android.os.Bundle
import com.valvobex.wallpaper.data.model.Wallpaper

/** The project's event parameter helpers: fill a bundle with the shared fields of an event. */
object i_2 {
    /** Adds the wallpaper's key and the source to [bundle]. */
    fun f(wallpaper: Wallpaper, source: String, bundle: Bundle) {
        bundle.putString("key", wallpaper.key)
        bundle.putString("source", source)
    }

    /** The user's coin balance, and the kind of page ([type]) that reports it. */
    fun c(coins: Int, bundle: Bundle, type: Int) {
        bundle.putInt("coin_cnt", coins)
        bundle.putInt("coin_page", type)
    }

    /** The wallpaper the event is about, and where it was opened from. */
    fun e(wallpaper: Wallpaper, source: String, bundle: Bundle) = f(wallpaper, source, bundle)
}
