/*
 * Takes its width from the parent's spec and its height from the system status bar dimension.
 */
package com.valvobex.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A spacer as tall as the status bar, for full-screen layouts. */
class FakeStatusBarView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An id of 0 means the platform has no such dimension, and the height is then 0.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), if (id > 0) resources.getDimensionPixelSize(id) else 0)
    }
}
