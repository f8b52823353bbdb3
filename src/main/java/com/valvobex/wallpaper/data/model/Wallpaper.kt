/*
 * Plain mutable models for catalogue wallpapers, all Serializable because SerialParcelable
 * serializes the whole graph. WallpaperRepository fills them from the catalogue, and
 * WallpaperStateStore persists only their state.
 */
package com.valvobex.wallpaper.data.model

import java.io.Serializable

class Author(var name: String? = null) : Serializable

/** coinCount: the coin price; puzzle: unlocked by solving its puzzle. */
class Lock(var coinCount: Int = 0, var puzzle: Boolean = false, var rewardAd: Boolean = false) : Serializable

/** set: 0 never, 1 set, 2 failed; updateTime: epoch millis; likedState: 0 or 1 (liked). */
class WallpaperState(var set: Int = 0, var updateTime: Long = 0L, var likedState: Int = 0, var unlocked: Boolean = false) : Serializable

/** A static wallpaper, set from the image at [url]; the live kinds below extend it. */
open class Wallpaper(
    var key: String = "",
    var url: String = "",
    var author: Author? = null,
    var lock: Lock = Lock(),
    var unlockByCoin: Boolean = false,
    var hasMysteryAndUnlock: Boolean = false,
    var state: WallpaperState = WallpaperState()
) : SerialParcelable()

/** [videoUrl]: the video file the video wallpaper service plays. */
class VideoWallpaper(var videoUrl: String = "") : Wallpaper()

/**
 * These three add no fields; only their type, chosen from the catalogue's kind, sets them apart.
 */
class ParallaxWallpaper : Wallpaper()

class GravityWallpaper : Wallpaper()

class AnimWallpaper : Wallpaper()
