// Stand-in for the parallax live wallpaper renderer (a renderer is not rebuilt here): a plain
// WallpaperService that fills its surface with one colour.
package com.kk.parallax.threed.wallpaper

import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

class ParallaxWallpaperService : WallpaperService() {
    override fun onCreateEngine(): Engine = object : Engine() {
        override fun onSurfaceRedrawNeeded(holder: SurfaceHolder) {
            val canvas = holder.lockCanvas() ?: return
            canvas.drawColor(0xFF1A237E.toInt())
            holder.unlockCanvasAndPost(canvas)
        }
    }
}
