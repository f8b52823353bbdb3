/*
 * Sends a wallpaper-change broadcast limited to this app's package, so only the app's own
 * components receive it.
 */
package anim

import android.content.Context
import android.content.Intent

object AnimWallpaperHelper {
    const val ACTION_WALLPAPER_CHANGED = "com.valvobex.animwallpaper.WALLPAPER_CHANGED"

    /** Tells the running anim wallpaper service to load the newly chosen wallpaper. */
    fun notifyWallpaperChanged(context: Context) =
        context.sendBroadcast(Intent(ACTION_WALLPAPER_CHANGED).setPackage(context.packageName))
}
