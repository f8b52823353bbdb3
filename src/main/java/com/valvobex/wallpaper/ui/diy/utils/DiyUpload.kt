package com.valvobex.wallpaper.ui.diy.utils

import android.app.Activity
import android.content.Intent
import cache.AppCache
import com.valvobex.wallpaper.data.model.diy.DiyWallpaper

const val DIY_UPLOAD_ACTIVITY = "com.valvobex.wallpaper.ui.diy.upload.DiyUploadActivity"

/** Hands a saved DIY wallpaper (type 1 photo, 2 video, 3 parallax, 4 gravity) to the upload screen. */
fun Activity.openDiyUpload(wallpaper: DiyWallpaper, type: Int, source: String) {
    AppCache.put("diy_wallpaper", wallpaper)
    AppCache.put("diy_type", type)
    AppCache.put("source", source)
    startActivity(Intent().setClassName(this, DIY_UPLOAD_ACTIVITY))
}
