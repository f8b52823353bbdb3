/*
 * Stores the user's DIY wallpapers by serializing the whole list into one file in the app's files
 * directory, newest first. Every save reads the list, updates it and writes the whole file again.
 * The helper also gives each wallpaper kind its type code and picks a preview image.
 */
package fb

import android.app.Activity
import android.content.Context
import com.valvobex.wallpaper.data.model.diy.DiyGravityWallpaper
import com.valvobex.wallpaper.data.model.diy.DiyParallaxWallpaper
import com.valvobex.wallpaper.data.model.diy.DiyVideoWallpaper
import com.valvobex.wallpaper.data.model.diy.DiyWallpaper
import tracking.ScreenTracker
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** The app's DIY store: the user's saved DIY wallpapers, newest first, in one file. */
object DiyHelper {
    private fun file(context: Context) = File(context.filesDir, "diy_wallpapers.bin")

    @Suppress("UNCHECKED_CAST")
    fun getWallpapers(context: Context): List<DiyWallpaper> = runCatching {
        // Any failure, such as a missing file or content that cannot be read, gives an empty list.
        ObjectInputStream(file(context).inputStream()).use { it.readObject() as List<DiyWallpaper> }
    }.getOrDefault(emptyList())

    /** Saves [wallpaper], replacing an earlier save of it. */
    fun saveWallpaper(context: Context, wallpaper: DiyWallpaper) {
        // The new wallpaper goes first and any earlier entry with the same id is dropped. For
        // example, a stored [A, B] with a new B2 that has B's id becomes [B2, A].
        val all = listOf(wallpaper) + getWallpapers(context).filter { it.id != wallpaper.id }
        // Writes an ArrayList so the object stream holds a concrete serializable list. This
        // replaces the file's contents.
        ObjectOutputStream(file(context).outputStream()).use { it.writeObject(ArrayList(all)) }
    }

    /** 1 photo, 2 video, 3 parallax ("4d"), 4 gravity. */
    fun getDiyType(wallpaper: DiyWallpaper) = when (wallpaper) {
        is DiyVideoWallpaper -> 2
        is DiyParallaxWallpaper -> 3
        is DiyGravityWallpaper -> 4
        else -> 1
    }

    /** The image that shows the wallpaper: its photo, else its first layer or element. */
    fun previewUrl(wallpaper: DiyWallpaper): String = wallpaper.imgUrl.ifEmpty {
        (wallpaper as? DiyParallaxWallpaper)?.layers?.firstOrNull()?.url
            ?: (wallpaper as? DiyGravityWallpaper)?.elements?.firstOrNull()?.url ?: ""
    }

    /**
     * Forwards the resume to ScreenTracker.
     */
    fun onActivityResume(activity: Activity) = ScreenTracker.onResume(activity)
}
