/*
 * Keeps an ordered stack of image layers, draws them bottom to top, and lets a touch pick and drag
 * one. Undo moves the top layer onto a redo stack, and adding a layer empties that stack. Every
 * change goes through publish, which writes the companion flows that all instances share.
 */
package com.valvobex.wallpaper.ui.diy.make

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.valvobex.wallpaper.data.model.diy.GravityElement
import kotlinx.coroutines.flow.MutableStateFlow
import layer.ImageLayer
import java.io.File

/**
 * The DIY canvas: image layers over the photo. A touched layer becomes the active one and follows
 * the finger; a touch on no layer leaves none active. Undo takes the last layer off, redo puts it back.
 * The open canvas's layers and active layer are published in [layers] and [activeUri].
 */
class DiyMakeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val shown = mutableListOf<ImageLayer>()
    private val undone = ArrayDeque<ImageLayer>()
    private var active: ImageLayer? = null
    private var lastX = 0f
    private var lastY = 0f
    private val frame = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3f }

    init {
        publish()
    }

    fun getActiveLayer(): ImageLayer? = active

    fun isEmpty() = shown.isEmpty()

    /** Shows the elements that are not on the canvas yet. */
    fun setMakeState(activity: Activity, elements: List<GravityElement>) {
        // Matching by uri string skips elements already shown; each added one becomes active in
        // turn, ending on the last.
        elements.filter { e -> shown.none { it.uri.toString() == e.url } }.forEach { addImageLayer(Uri.parse(it.url)) }
    }

    /** Adds the image at [uri] in the middle, as the active layer. */
    fun addImageLayer(uri: Uri) {
        // An unreadable image gives a null bitmap; the layer is still added and still hit-tested.
        val bitmap = runCatching {
            val stream = if (uri.scheme == "file") File(uri.path!!).inputStream() else context.contentResolver.openInputStream(uri)
            stream?.use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
        // Before layout the width is 0, so the size falls back to a third of the screen width. A
        // 1080 px view gives a 360 px box, or 360 × 480 for a 3:4 image.
        val size = (if (width > 0) width else resources.displayMetrics.widthPixels) / 3f
        val h = if (bitmap != null && bitmap.width > 0) size * bitmap.height / bitmap.width else size
        val cx = width / 2f
        val cy = height / 2f
        val layer = ImageLayer(uri, bitmap, RectF(cx - size / 2, cy - h / 2, cx + size / 2, cy + h / 2))
        shown.add(layer)
        undone.clear()
        active = layer
        publish()
    }

    fun runWhenReady(block: () -> Unit) {
        if (isLaidOut) block() else post(block)
    }

    fun undo() {
        val layer = shown.removeLastOrNull() ?: return
        undone.addLast(layer)
        // A removed layer must not stay active, or drags would move it while it is hidden.
        if (active === layer) active = null
        publish()
    }

    fun redo() {
        shown.add(undone.removeLastOrNull() ?: return)
        publish()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The last hit is the topmost one drawn; a miss clears the active layer.
                active = shown.lastOrNull { it.bounds.contains(e.x, e.y) }
                publish()
            }
            // Moves by the change since the last event: a down at (100, 100) followed by a move to
            // (110, 95) shifts the box by (10, −5).
            MotionEvent.ACTION_MOVE -> active?.bounds?.offset(e.x - lastX, e.y - lastY)
        }
        lastX = e.x
        lastY = e.y
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        shown.forEach { layer ->
            layer.bitmap?.let { canvas.drawBitmap(it, null, layer.bounds, null) }
            if (layer === active) canvas.drawRect(layer.bounds, frame)
        }
    }

    private fun publish() {
        layers.value = shown.map { it.uri }
        activeUri.value = active?.uri
        invalidate()
    }

    /**
     * Shared by every instance, so the last one to publish wins; each new view publishes on
     * creation, which resets both.
     */
    companion object {
        /** The open canvas's layers, bottom first, and its active layer. */
        val layers = MutableStateFlow<List<Uri?>>(emptyList())
        val activeUri = MutableStateFlow<Uri?>(null)
    }
}
