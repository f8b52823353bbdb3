/*
 * Resizes after the normal measure; a ratio of 0 or less, which is the default, keeps the standard
 * size.
 */
package com.valvobex.view

import android.content.Context
import android.util.AttributeSet
import android.view.View.MeasureSpec
import androidx.appcompat.widget.AppCompatImageView

/** An image view whose height is its width times the ratio, within the space it is given. */
class RatioImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private var ratio = 0f

    fun setRatio(ratio: Float) {
        this.ratio = ratio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (ratio <= 0f) return
        // Only an EXACTLY or AT_MOST height caps the result. For example, with width 300, ratio 2
        // and a cap of 400, h is 600, which is over the cap, so the view becomes 200 wide by 400
        // high.
        val maxH = MeasureSpec.getSize(heightMeasureSpec).takeIf { MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED }
        var w = measuredWidth
        var h = (w * ratio).toInt()
        if (maxH != null && h > maxH) {
            h = maxH
            w = (h / ratio).toInt()
        }
        setMeasuredDimension(w, h)
    }
}
