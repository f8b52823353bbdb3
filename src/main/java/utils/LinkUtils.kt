package utils

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.widget.Toast

object LinkUtils {
    /** The live wallpaper now running, or null. */
    fun getWallpaperInfo(context: Context): WallpaperInfo? = WallpaperManager.getInstance(context).wallpaperInfo

    fun showToast(context: Context, resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}

fun Context.showToast(resId: Int) = LinkUtils.showToast(this, resId)
