/*
 * Fills its frame with one centre-cropped image over the wallpaper's background colour. It loads
 * the preview with Glide on the application context and clears it when the given lifecycle is
 * destroyed.
 */
package com.valvobex.wallpaper.ui.diy.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.valvobex.wallpaper.data.model.diy.DiyWallpaper
import fb.DiyHelper

/** A DIY wallpaper's preview: its background colour and image. */
class DiyPreviewLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(image, LayoutParams(-1, -1))
    }

    /** Shows [wallpaper]; the image is let go when [lifecycle] ends. */
    fun bind(lifecycle: Lifecycle, wallpaper: DiyWallpaper) {
        // parseColor throws on a malformed colour; runCatching keeps the previous background
        // instead.
        runCatching { setBackgroundColor(Color.parseColor(wallpaper.bgColor)) }
        val url = DiyHelper.previewUrl(wallpaper)
        // The application context keeps Glide from tying the load to an activity, hence the
        // explicit clear below.
        if (url.isNotEmpty()) Glide.with(context.applicationContext).load(url).into(image)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = Glide.with(context.applicationContext).clear(image)
        })
    }
}
