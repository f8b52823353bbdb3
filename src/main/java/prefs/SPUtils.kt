/*
 * Holds the app's SharedPreferences and reads single values from them with a default.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's SharedPreferences, initialised by WallpaperApplication. */
object SPUtils {
    /**
     * Null until init runs, and callers read it with safe calls, so before init reads give
     * defaults and writes are skipped.
     */
    var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences("wallpaper_prefs", Context.MODE_PRIVATE)
    }
}

/** One preference value: invoke() reads it, or [default] when unset. */
class SpValue<T>(val key: String, val default: T) {
    @Suppress("UNCHECKED_CAST")
    operator fun invoke(): T = (SPUtils.prefs?.all?.get(key) as? T) ?: default
}
