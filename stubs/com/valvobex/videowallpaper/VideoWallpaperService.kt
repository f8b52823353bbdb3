// Stand-in for the video live wallpaper renderer (a renderer is not rebuilt here): a plain
// WallpaperService that fills its surface with one colour.
package com.valvobex.videowallpaper

import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

class VideoWallpaperService : WallpaperService() {
    override fun onCreateEngine(): Engine = object : Engine() {
        override fun onSurfaceRedrawNeeded(holder: SurfaceHolder) {
            val canvas = holder.lockCanvas() ?: return
            canvas.drawColor(0xFF263238.toInt())
            holder.unlockCanvasAndPost(canvas)
        }
    }
}
