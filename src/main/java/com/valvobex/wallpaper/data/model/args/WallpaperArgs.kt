/*
 * Carries a source label and an optional wallpaper through a Bundle as one serialized object.
 */
package com.valvobex.wallpaper.data.model.args

import com.valvobex.wallpaper.data.model.SerialParcelable
import com.valvobex.wallpaper.data.model.Wallpaper

class WallpaperArgs(val source: String, val wallpaper: Wallpaper?) : SerialParcelable()
