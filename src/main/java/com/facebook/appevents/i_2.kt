package com.facebook.appevents

import android.os.Bundle
import com.valvobex.wallpaper.data.model.Wallpaper

/** The project's event parameter helper. */
object i_2 {
    /** Adds the wallpaper's key and the source to [bundle]. */
    fun f(wallpaper: Wallpaper, source: String, bundle: Bundle) {
        bundle.putString("key", wallpaper.key)
        bundle.putString("source", source)
    }
}
