/*
 * Builds the catalogue from a JSON array in the app's assets, making one typed object per entry,
 * and overlays each entry's saved state. Each call reads both again and returns new objects.
 */
package com.valvobex.wallpaper.data

import android.content.Context
import com.valvobex.wallpaper.data.model.AnimWallpaper
import com.valvobex.wallpaper.data.model.Author
import com.valvobex.wallpaper.data.model.GravityWallpaper
import com.valvobex.wallpaper.data.model.Lock
import com.valvobex.wallpaper.data.model.ParallaxWallpaper
import com.valvobex.wallpaper.data.model.VideoWallpaper
import com.valvobex.wallpaper.data.model.Wallpaper
import org.json.JSONArray

/** The wallpapers that ship with the app (assets/wallpapers.json), with their saved states. */
object WallpaperRepository {
    fun load(context: Context): List<Wallpaper> {
        val array = JSONArray(context.assets.open("wallpapers.json").bufferedReader().use { it.readText() })
        return (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            // An unknown kind falls back to a plain static Wallpaper.
            val wallpaper = when (json.getString("kind")) {
                "video" -> VideoWallpaper()
                "parallax" -> ParallaxWallpaper()
                "gravity" -> GravityWallpaper()
                "anim" -> AnimWallpaper()
                else -> Wallpaper()
            }
            wallpaper.apply {
                // key and url are required: getString throws JSONException when either is missing,
                // which fails the whole load. The other fields default to empty, 0 or false.
                key = json.getString("key")
                url = json.getString("url")
                author = Author(json.optString("author"))
                lock = Lock(json.optInt("coinCount"), json.optBoolean("puzzle"), json.optBoolean("rewardAd"))
                unlockByCoin = json.optBoolean("unlockByCoin")
                WallpaperStateStore.read(this)
            }
        }
    }
}
