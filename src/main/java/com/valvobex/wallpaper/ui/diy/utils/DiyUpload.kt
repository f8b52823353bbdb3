/*
 * Passes the wallpaper, its type and its source through AppCache rather than intent extras, then
 * opens DiyUploadActivity.
 */
package com.valvobex.wallpaper.ui.diy.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import cache.AppCache
import cleanup.DiyCleaner
import com.valvobex.wallpaper.data.model.diy.DiyWallpaper
import com.valvobex.wallpaper.ui.diy.upload.DiyUploadActivity

/** Hands a saved DIY wallpaper (type 1 photo, 2 video, 3 parallax, 4 gravity) to the upload screen. */
fun Context.openDiyUpload(wallpaper: DiyWallpaper, type: Int, source: String) {
    AppCache.put("diy_wallpaper", wallpaper)
    AppCache.put("diy_type", type)
    AppCache.put("source", source)
    DiyCleaner.files.clear() // the working files now belong to the saved wallpaper
    val intent = Intent(this, DiyUploadActivity::class.java)
    // Starting an activity from a non-Activity context requires a new task.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
