// Stand-in for uCrop's crop views (com.yalantis.ucrop.view, a modified build of the library that
// can't be had): a small working replacement with the members the crop screen calls.
// GestureCropImageView shows the bitmap, keeps the crop rectangle [cropRect] for the target aspect
// ratio, moves, scales and rotates the image; PathOverlayView records a drawn path; the screen's
// tasks crop from what these hold.
package com.yalantis.ucrop.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max

interface TransformImageListener {
    fun onLoadFailure(e: Exception)
}

/** Holds the image view and its three overlays. */
class UCropView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val cropImageView = GestureCropImageView(context)
    private val overlayView = OverlayView(cropImageView)
    private val pathOverlayView = PathOverlayView(cropImageView)
    private val shapeOverlayView = ShapeOverlayView(cropImageView)

    init {
        listOf(cropImageView, overlayView, pathOverlayView, shapeOverlayView).forEach { addView(it, LayoutParams(-1, -1)) }
        cropImageView.overlays = listOf(overlayView, pathOverlayView, shapeOverlayView)
    }

    fun getCropImageView() = cropImageView
    fun getOverlayView() = overlayView
    fun getPathOverlayView() = pathOverlayView
    fun getShapeOverlayView() = shapeOverlayView
}

/**
 * Unlike uCrop's GestureCropImageView, which also rotates with two fingers and zooms on a double
 * tap, this stub handles only pinch scaling and one-finger drags. Its postScale applies any
 * factor, where uCrop's crop view keeps the scale between its minimum and maximum.
 */
class GestureCropImageView(context: Context) : ImageView(context) {
    /** The image's corners in view coordinates. */
    @JvmField var currentImageCorners = FloatArray(8)
    @JvmField var isPathCropMode = false
    @JvmField var isShapeCropMode = false
    @JvmField val cropRect = RectF()
    @JvmField val cropPathBounds = RectF()
    @JvmField val cropPath = Path()
    /** Largest result size, 0 for none. */
    @JvmField var maxResultImageSizeX = 0
    @JvmField var maxResultImageSizeY = 0
    /** The path last drawn on the path overlay. */
    val drawnPath = Path()
    internal var overlays = listOf<View>()
    private val m = Matrix()
    private var bitmap: Bitmap? = null
    private var targetRatio = 0f
    private var exif = 0
    private var inputPath: String? = null
    private var outputPath: String? = null
    private var listener: TransformImageListener? = null
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            postScale(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setImage(bitmap: Bitmap, exifDegrees: Int, input: String?, output: String?) {
        this.bitmap = bitmap
        exif = exifDegrees
        inputPath = input
        outputPath = output
        setImageBitmap(bitmap)
        fitCropBounds()
    }

    fun getViewBitmap() = bitmap
    fun getImageInputPath() = inputPath
    fun getImageOutputPath() = outputPath
    fun getExifInfo() = exif
    /**
     * Uses only the screen diagonal, where uCrop also caps this size by the largest bitmap the
     * canvas and OpenGL accept.
     */
    fun getMaxBitmapSize() = resources.displayMetrics.let { hypot(it.widthPixels.toFloat(), it.heightPixels.toFloat()).toInt() }
    fun setMaxResultImageSizeX(size: Int) { maxResultImageSizeX = size }
    fun setMaxResultImageSizeY(size: Int) { maxResultImageSizeY = size }
    fun setTransformImageListener(l: TransformImageListener) { listener = l }
    fun onLoadFailure(e: Exception) = listener?.onLoadFailure(e)

    fun getCurrentScale(): Float = FloatArray(9).also { m.getValues(it) }.let { hypot(it[Matrix.MSCALE_X], it[Matrix.MSKEW_Y]) }
    fun getCurrentAngle(): Float = FloatArray(9).also { m.getValues(it) }
        .let { -Math.toDegrees(atan2(it[Matrix.MSKEW_X], it[Matrix.MSCALE_X]).toDouble()).toFloat() }

    /** 0 keeps the image's own ratio. */
    fun setTargetAspectRatio(ratio: Float) {
        targetRatio = ratio
        fitCropBounds()
    }

    fun setPathCropMode(on: Boolean) {
        isPathCropMode = on
        if (on) setCropPath(drawnPath)
    }

    fun setShapeCropMode(on: Boolean) {
        isShapeCropMode = on
        if (on) setCropPath(Path().apply { addOval(cropRect, Path.Direction.CW) })
    }

    fun setCropPath(path: Path) {
        cropPath.set(path)
        cropPath.computeBounds(cropPathBounds, true)
    }

    /** Stops running animations: this stand-in runs none. */
    fun cancelAllAnimations() {}

    fun postRotate(degrees: Float) = update { m.postRotate(degrees, cropRect.centerX(), cropRect.centerY()) }
    fun postScale(factor: Float, px: Float, py: Float) = update { m.postScale(factor, factor, px, py) }

    /** Scales and moves the image so that its bounds cover the crop rectangle. */
    fun setImageToWrapCropBounds(animate: Boolean) {
        // The animate argument is ignored and the image jumps into place at once, where uCrop
        // animates the move when it is true.
        val bounds = imageBounds()
        if (bounds.isEmpty) return
        val f = max(1f, max(cropRect.width() / bounds.width(), cropRect.height() / bounds.height()))
        if (f > 1f) postScale(f, cropRect.centerX(), cropRect.centerY())
        val b = imageBounds()
        val dx = if (b.left > cropRect.left) cropRect.left - b.left else if (b.right < cropRect.right) cropRect.right - b.right else 0f
        val dy = if (b.top > cropRect.top) cropRect.top - b.top else if (b.bottom < cropRect.bottom) cropRect.bottom - b.bottom else 0f
        update { m.postTranslate(dx, dy) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) fitCropBounds()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (e.pointerCount == 1) update { m.postTranslate(e.x - lastX, e.y - lastY) }
            MotionEvent.ACTION_UP -> setImageToWrapCropBounds(true)
        }
        lastX = e.x
        lastY = e.y
        return true
    }

    private fun imageBounds() = RectF(0f, 0f, (bitmap?.width ?: 0).toFloat(), (bitmap?.height ?: 0).toFloat()).also { m.mapRect(it) }

    /** Centres the largest rectangle of the target ratio and lets the image cover it. */
    private fun fitCropBounds() {
        val bmp = bitmap ?: return
        if (width == 0 || height == 0) return
        val ratio = if (targetRatio > 0) targetRatio else bmp.width.toFloat() / bmp.height
        val pad = 16 * resources.displayMetrics.density
        val w = width - 2 * pad
        val h = height - 2 * pad
        val cw = if (w / h > ratio) h * ratio else w
        val ch = cw / ratio
        cropRect.set((width - cw) / 2, (height - ch) / 2, (width + cw) / 2, (height + ch) / 2)
        if (isShapeCropMode) setShapeCropMode(true)
        val scale = max(cw / bmp.width, ch / bmp.height)
        update {
            m.setScale(scale, scale)
            m.postTranslate(cropRect.centerX() - bmp.width * scale / 2, cropRect.centerY() - bmp.height * scale / 2)
        }
    }

    private fun update(change: () -> Unit) {
        change()
        val w = (bitmap?.width ?: 0).toFloat()
        val h = (bitmap?.height ?: 0).toFloat()
        m.mapPoints(currentImageCorners, floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h))
        imageMatrix = m
        invalidate()
        overlays.forEach { it.invalidate() }
    }
}

private val shade = Paint().apply { color = 0x99000000.toInt() }
private val line = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3f; isAntiAlias = true }

/** Shades the image outside [path] and outlines it. */
private fun Canvas.shadeOutside(view: View, path: Path) {
    val outside = Path().apply {
        addRect(0f, 0f, view.width.toFloat(), view.height.toFloat(), Path.Direction.CW)
        fillType = Path.FillType.EVEN_ODD
        addPath(path)
    }
    drawPath(outside, shade)
    drawPath(path, line)
}

/** The crop frame over the image, with an optional 3 x 3 grid. */
class OverlayView(private val image: GestureCropImageView) : View(image.context) {
    private var showGrid = true
    var freestyleCropMode = 0
        private set
    var keepAspectRatio = false
        private set

    /**
     * Only stores the mode: this overlay handles no touches, so the frame cannot be dragged or
     * resized as uCrop's freestyle mode allows.
     */
    fun setFreestyleCropMode(mode: Int) { freestyleCropMode = mode }
    fun setShowCropGrid(show: Boolean) { showGrid = show; invalidate() }
    fun setKeepAspectRatio(keep: Boolean) { keepAspectRatio = keep }

    override fun onDraw(canvas: Canvas) {
        val r = image.cropRect
        canvas.shadeOutside(this, Path().apply { addRect(r, Path.Direction.CW) })
        if (showGrid) for (k in 1..2) {
            canvas.drawLine(r.left + r.width() * k / 3, r.top, r.left + r.width() * k / 3, r.bottom, line)
            canvas.drawLine(r.left, r.top + r.height() * k / 3, r.right, r.top + r.height() * k / 3, line)
        }
    }
}

fun interface PathStateChangedListener {
    fun onPathStateChanged()
}

/**
 * Records a path drawn with one finger. [hasPath]: a closed path is drawn; [isCropped]: the path
 * crop is applied (the outside is shaded and drawing stops until [reset]).
 */
class PathOverlayView(private val image: GestureCropImageView) : View(image.context) {
    @JvmField var isCropped = false
    @JvmField var hasPath = false
    private val path = Path()
    private var listener: PathStateChangedListener? = null

    fun setPathStateChangedListener(l: PathStateChangedListener) { listener = l }

    fun reset() = change(Path(), applied = false)

    fun crop() {
        if (hasPath) change(path, applied = true)
    }

    private fun change(newPath: Path, applied: Boolean) {
        path.set(newPath)
        image.drawnPath.set(path)
        image.setCropPath(path)
        hasPath = !path.isEmpty
        isCropped = applied && hasPath
        invalidate()
        listener?.onPathStateChanged()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (isCropped) return false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> { path.reset(); path.moveTo(e.x, e.y); hasPath = false }
            MotionEvent.ACTION_MOVE -> path.lineTo(e.x, e.y)
            MotionEvent.ACTION_UP -> change(Path(path).apply { close() }, applied = false)
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        if (isCropped) canvas.shadeOutside(this, path) else canvas.drawPath(path, line)
    }
}

/** Shows the crop shape: an oval in the crop rectangle. */
class ShapeOverlayView(private val image: GestureCropImageView) : View(image.context) {
    override fun onDraw(canvas: Canvas) = canvas.shadeOutside(this, Path().apply { addOval(image.cropRect, Path.Direction.CW) })
}
