/*
 * Small context helpers for links, toasts and the running live wallpaper. The link openers add
 * FLAG_ACTIVITY_NEW_TASK, so any Context can start them, not only an Activity.
 */
package utils

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R

object LinkUtils {
    /** The live wallpaper now running, or null. */
    fun getWallpaperInfo(context: Context): WallpaperInfo? = WallpaperManager.getInstance(context).wallpaperInfo

    /** Opens [packageName]'s store page; false when no store app can take it. */
    fun openInPlayStore(context: Context, packageName: String, referrer: String?): Boolean {
        val query = if (referrer == null) "" else "&referrer=$referrer"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName$query"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Checked first because startActivity throws ActivityNotFoundException when no app can
        // handle the intent.
        if (intent.resolveActivity(context.packageManager) == null) return false
        context.startActivity(intent)
        return true
    }

    fun openUrl(context: Context, url: String) = context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )

    fun showToast(context: Context, resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()

    /** Tells the user how a subscription purchase ended. */
    fun showResult(context: Context, paid: Boolean) =
        showToast(context, if (paid) R.string.subscribe_paid_a else R.string.subscribe_unpaid_a)

    /**
     * Without the JvmName, this extension would clash on the JVM with showToast(Context, Int),
     * because the receiver becomes the same first parameter.
     */
    @JvmName("showToastOn")
    fun Context.showToast(resId: Int) = showToast(this, resId)
}
