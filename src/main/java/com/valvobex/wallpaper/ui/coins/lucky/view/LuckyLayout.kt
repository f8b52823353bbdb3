/*
 * Draws a prize wheel with one sector per entry of LuckyItems.luckyList and spins it by animating
 * the view's own rotation. startSpin clears any highlight and reports the target index to the
 * listener when the turn ends; showResult then highlights a sector. While working is false, the
 * rim alternates colours on each blink.
 */
package com.valvobex.wallpaper.ui.coins.lucky.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import androidx.core.animation.doOnEnd
import luckyview.LuckyItems
import luckyview.LuckyStateListener

/** The wheel: one sector per item of LuckyItems, turned by startSpin; the rim lights blink on message 11. */
class LuckyLayout(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var listener: LuckyStateListener? = null
    private var working = false
    private var resultIndex = -1
    private var lightsOn = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    /**
     * Each message 11 toggles the lights and posts the next one after 500 ms, so a single message
     * starts an endless blink on the main thread.
     */
    val spinHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what != 11) return
            lightsOn = !lightsOn
            invalidate()
            sendEmptyMessageDelayed(11, 500L)
        }
    }

    fun setLuckyStateListener(listener: LuckyStateListener) {
        this.listener = listener
    }

    fun setLuckySpinWorking(working: Boolean) {
        this.working = working
    }

    fun showResult(index: Int) {
        resultIndex = index
        invalidate()
    }

    /** Turns the wheel five times and stops with sector [index] under the pointer at the top. */
    fun startSpin(index: Int) {
        resultIndex = -1
        val sector = 360f / LuckyItems.luckyList.size.coerceAtLeast(1)
        // Sector i is centred (i + 0.5) × sector degrees clockwise from the top, so the view turns
        // back by that much. With 8 items, index 2 stops at 360 − 112.5 = 247.5°. A negative index
        // stops at a whole turn.
        val stop = if (index >= 0) 360f - (index + 0.5f) * sector else 0f
        // Starting from the current angle reduced below one turn keeps every spin about five turns
        // long.
        ValueAnimator.ofFloat(rotation % 360f, 5 * 360f + stop).apply {
            duration = 3000L
            addUpdateListener { rotation = it.animatedValue as Float }
            doOnEnd { listener?.onSpinStopped(index) }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val items = LuckyItems.luckyList
        val size = minOf(width, height).toFloat()
        val oval = RectF((width - size) / 2 + 8, (height - size) / 2 + 8, (width + size) / 2 - 8, (height + size) / 2 - 8)
        val sector = 360f / items.size.coerceAtLeast(1)
        paint.textSize = size / 14
        items.forEachIndexed { i, item ->
            paint.color = when {
                i == resultIndex -> Color.parseColor("#FFFFC107")
                i % 2 == 0 -> Color.parseColor("#FF7E57C2")
                else -> Color.parseColor("#FF5E35B1")
            }
            canvas.drawArc(oval, -90f + i * sector, sector, true, paint)
            canvas.save()
            // Rotating by the sector's mid-angle carries the label, drawn at the top, into the
            // middle of its sector.
            canvas.rotate((i + 0.5f) * sector, oval.centerX(), oval.centerY())
            paint.color = Color.WHITE
            canvas.drawText(item.value.toString(), oval.centerX(), oval.top + size / 6, paint)
            canvas.restore()
        }
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 8f
        paint.color = if (lightsOn && !working) Color.parseColor("#FFFFEB3B") else Color.parseColor("#FFFF9800")
        canvas.drawOval(oval, paint)
        // The paint is reused, so fill is restored for the next frame's sectors.
        paint.style = Paint.Style.FILL
    }
}
