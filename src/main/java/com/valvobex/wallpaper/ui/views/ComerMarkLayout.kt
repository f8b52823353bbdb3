/*
 * Draws a hint or lives box with two overlays: a corner mark at the top end and a message line at
 * the bottom, both added in code. The status decides visibility: 4 hides the whole box, and any
 * status but 1 hides the message. The mark is filled either by setDefaultStyleBridgeText, as the
 * ad mark, or by setBuyText, with the count.
 */
package com.valvobex.wallpaper.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R

/**
 * A game box (hint or lives) with a corner mark: the count, or an ad mark when the count is 0, and a
 * message line. Status 0 normal, 1 message shown, 4 hidden.
 */
class ComerMarkLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var status = 0
        private set
    val mark = TextView(context).apply {
        setPadding(8, 0, 8, 0)
        textSize = 12f
    }
    val message = TextView(context).apply {
        textSize = 11f
        setTextColor(Color.WHITE)
        setBackgroundColor(0xCCB71C1C.toInt())
        visibility = View.GONE
    }

    init {
        // The mark is anchored at the top end and the message at the bottom centre.
        addView(mark, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        addView(message, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Brought to the front after inflation, so children declared in XML do not cover them.
        mark.bringToFront()
        message.bringToFront()
    }

    fun setStatus(status: Int) {
        this.status = status
        visibility = if (status == 4) View.GONE else View.VISIBLE
        // Only status 1 keeps the message; every other status hides it.
        if (status != 1) message.visibility = View.GONE
    }

    /** The ad mark: watch an ad for [amount]. */
    fun setDefaultStyleBridgeText(amount: Int) {
        mark.text = context.getString(R.string.puzzle_ad_mark, amount)
        mark.setTextColor(Color.WHITE)
        mark.setBackgroundColor(0xFFE53935.toInt())
    }

    fun reset() = setStatus(0)

    fun showMessage(resId: Int) {
        message.setText(resId)
        message.visibility = View.VISIBLE
        // The status is set after the message is made visible; with status 1 setStatus leaves it
        // showing.
        setStatus(1)
    }

    companion object {
        /** The count mark [count] in [colorRes]. */
        fun setBuyText(layout: ComerMarkLayout, count: Int, colorRes: Int) = layout.mark.run {
            text = count.toString()
            setTextColor(ContextCompat.getColor(context, colorRes))
            setBackgroundColor(Color.WHITE)
        }
    }
}
