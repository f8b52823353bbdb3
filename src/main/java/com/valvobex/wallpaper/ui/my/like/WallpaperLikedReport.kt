package com.valvobex.wallpaper.ui.my.like

/** Where a like happened: the source, the page and the coin balance at the time. */
data class WallpaperLikedReport(val source: String, val page: String, val coins: Int)
