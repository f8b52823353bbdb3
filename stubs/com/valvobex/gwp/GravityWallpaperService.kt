// Stand-in for the gravity live wallpaper renderer (a renderer is not rebuilt here): a plain
// WallpaperService that fills its surface with one colour.
package com.valvobex.gwp

import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

class GravityWallpaperService : WallpaperService() {
    override fun onCreateEngine(): Engine = object : Engine() {
        override fun onSurfaceRedrawNeeded(holder: SurfaceHolder) {
            val canvas = holder.lockCanvas() ?: return
            canvas.drawColor(0xFF1B5E20.toInt())
            holder.unlockCanvasAndPost(canvas)
        }
    }
}
