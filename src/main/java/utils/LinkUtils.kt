package utils

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.widget.Toast
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R

object LinkUtils {
    /** The live wallpaper now running, or null. */
    fun getWallpaperInfo(context: Context): WallpaperInfo? = WallpaperManager.getInstance(context).wallpaperInfo

    fun showToast(context: Context, resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()

    /** Tells the user how a subscription purchase ended. */
    fun showResult(context: Context, paid: Boolean) =
        showToast(context, if (paid) R.string.subscribe_paid_a else R.string.subscribe_unpaid_a)

    @JvmName("showToastOn")
    fun Context.showToast(resId: Int) = showToast(this, resId)
}

fun Context.showToast(resId: Int) = LinkUtils.showToast(this, resId)
