/*
 * Builds its own children in code: a zero-height status bar spacer, then a 48 dp row of text
 * buttons whose clicks go to the current ToolBarActionListener. The showUndo attribute decides
 * whether undo and redo join the row; without it they still exist and keep their listeners but are
 * never shown.
 */
package com.valvobex.wallpaper.ui.diy.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import toolbar.ToolBarActionListener

/** The DIY screens' title bar: a fake status bar above a row with cancel, (undo, redo) and the action. */
class DiyToolBarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val fakeStatusBarView = View(context)
    val backView = button(R.string.cancel)
    val undoView = button(R.string.undo)
    val redoView = button(R.string.redo)
    val actionView = button(R.string.save)
    private var listener: ToolBarActionListener? = null

    init {
        orientation = VERTICAL
        addView(fakeStatusBarView, LayoutParams(-1, 0))
        val row = LinearLayout(context)
        row.addView(backView)
        // A zero-width spacer with weight 1 pushes everything after it to the right edge.
        row.addView(View(context), LayoutParams(0, 1, 1f))
        val a = context.obtainStyledAttributes(attrs, R.styleable.DiyToolBarView)
        if (a.getBoolean(R.styleable.DiyToolBarView_showUndo, false)) {
            row.addView(undoView)
            row.addView(redoView)
        }
        // The typed array is recycled as soon as the attribute has been read.
        a.recycle()
        row.addView(actionView)
        // 48 dp in pixels: at density 2.0 the row is 96 px high.
        addView(row, LayoutParams(-1, (48 * resources.displayMetrics.density).toInt()))
        // Clicks made before a listener is set are ignored.
        backView.setOnClickListener { listener?.onCancel() }
        actionView.setOnClickListener { listener?.onSave() }
        undoView.setOnClickListener { listener?.onUndo() }
        redoView.setOnClickListener { listener?.onRedo() }
    }

    private fun button(text: Int) = TextView(context).apply {
        setText(text)
        gravity = Gravity.CENTER
        setTextColor(0xFFFFFFFF.toInt())
        setPadding(40, 0, 40, 0)
        layoutParams = LayoutParams(-2, -1)
    }

    fun setActionText(text: String) {
        actionView.text = text
    }

    fun setToolBarListener(l: ToolBarActionListener) {
        listener = l
    }
}
