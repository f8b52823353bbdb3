// Stand-in for uCrop's rotation wheel (part of the modified uCrop library that can't be had): a row of
// ticks that reports horizontal drags to its ScrollingListener.
package com.yalantis.ucrop.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class HorizontalProgressWheelView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    interface ScrollingListener {
        fun onScroll(delta: Float, totalDistance: Float)
        fun onScrollEnd()
    }

    private var listener: ScrollingListener? = null
    private var lastX = 0f
    private var total = 0f
    private val paint = Paint().apply { color = Color.WHITE; strokeWidth = 2f }

    fun setScrollingListener(l: ScrollingListener) { listener = l }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                total += e.x - lastX
                listener?.onScroll(e.x - lastX, total)
                invalidate()
            }
            MotionEvent.ACTION_UP -> listener?.onScrollEnd()
        }
        lastX = e.x
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val step = 12 * resources.displayMetrics.density
        var x = (total % step + step) % step
        while (x < width) {
            canvas.drawLine(x, height * 0.3f, x, height * 0.7f, paint)
            x += step
        }
    }
}
