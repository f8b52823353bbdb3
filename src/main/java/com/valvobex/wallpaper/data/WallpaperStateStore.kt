/*
 * Persists each wallpaper's WallpaperState as a JSON string in shared preferences under PREFIX
 * plus the wallpaper's key, and copies it back on read. WallpaperRepository calls read for every
 * wallpaper it loads.
 */
package com.valvobex.wallpaper.data

import com.valvobex.wallpaper.data.model.Wallpaper
import org.json.JSONObject
import prefs.SPUtils

/** The app's wallpaper state store: each wallpaper's set, liked and unlocked state by its key. */
object WallpaperStateStore {
    private const val PREFIX = "wallpaper_state_"

    fun save(wallpaper: Wallpaper) {
        val state = wallpaper.state
        val json = JSONObject().put("set", state.set).put("updateTime", state.updateTime)
            .put("likedState", state.likedState).put("unlocked", state.unlocked)
        // When SPUtils.prefs is null nothing is written; apply() commits in the background.
        SPUtils.prefs?.edit()?.putString(PREFIX + wallpaper.key, json.toString())?.apply()
    }

    /** Copies the saved state, if any, into [wallpaper] and returns it. */
    fun read(wallpaper: Wallpaper): Wallpaper {
        // With no prefs or no stored entry the wallpaper comes back as it was; fields absent from
        // the JSON read as 0 or false.
        val json = SPUtils.prefs?.getString(PREFIX + wallpaper.key, null)?.let(::JSONObject) ?: return wallpaper
        wallpaper.state.apply {
            set = json.optInt("set")
            updateTime = json.optLong("updateTime")
            likedState = json.optInt("likedState")
            unlocked = json.optBoolean("unlocked")
        }
        return wallpaper
    }
}
