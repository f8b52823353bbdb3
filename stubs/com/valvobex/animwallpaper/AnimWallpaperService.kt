// Stand-in for the anim live wallpaper renderer (a renderer is not rebuilt here): a plain
// WallpaperService that fills its surface with one colour.
package com.valvobex.animwallpaper

import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

class AnimWallpaperService : WallpaperService() {
    override fun onCreateEngine(): Engine = object : Engine() {
        override fun onSurfaceRedrawNeeded(holder: SurfaceHolder) {
            val canvas = holder.lockCanvas() ?: return
            canvas.drawColor(0xFF4A148C.toInt())
            holder.unlockCanvasAndPost(canvas)
        }
    }
}
