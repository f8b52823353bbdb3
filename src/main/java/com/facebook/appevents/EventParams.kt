/*
 * Writes shared event fields into a Bundle the caller owns, replacing any earlier values under the
 * same keys.
 */
package com.facebook.appevents

import android.os.Bundle
import com.valvobex.wallpaper.data.model.Wallpaper

/** The project's event parameter helpers: fill a bundle with the shared fields of an event. */
object EventParams {
    /** The wallpaper the event is about (its key), and where it was opened from. */
    fun putWallpaper(wallpaper: Wallpaper, source: String, bundle: Bundle) {
        // This method needs a wallpaper, unlike the AnalyticsReporter helpers, which accept null.
        bundle.putString("key", wallpaper.key)
        bundle.putString("source", source)
    }

    /** The user's coin balance, and the kind of page ([type]) that reports it. */
    fun putCoins(coins: Int, bundle: Bundle, type: Int) {
        bundle.putInt("coin_cnt", coins)
        bundle.putInt("coin_page", type)
    }
}
