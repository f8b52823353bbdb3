/*
 * Initializes SPUtils before any activity starts, so its preferences are ready to use.
 */
package com.valvobex.wallpaper

import android.app.Application
import prefs.SPUtils

class WallpaperApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SPUtils.init(this)
    }
}
