/*
 * A text label for one crop ratio choice; setting a ratio changes only the shown title.
 */
package com.valvobex.wallpaper.ui.diy.crop.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import cropping.AspectRatio

/** One aspect ratio entry of the crop screen, named by its title. */
class AspectRatioView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /** The entry that keeps the image's own ratio. */
    var isOrigin = false

    fun setAspectRatio(ratio: AspectRatio) {
        text = ratio.title
    }
}
