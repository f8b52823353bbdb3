/*
 * Runs the crop screen's background work as AsyncTasks. LoadBitmapTask decodes the input with
 * sampling and EXIF rotation, then passes the bitmap or the exception to ImageLoadCallback.
 * CropAndSaveTask maps the crop rectangle from view coordinates to bitmap pixels, optionally clips
 * to a path, scales the result down to the size limits, compresses it to the output path, and
 * reports to CropResultCallback. Errors are returned as results, not thrown, so onPostExecute can
 * always report them.
 */
@file:Suppress("DEPRECATION")

package croptask

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.Rect
import android.net.Uri
import android.os.AsyncTask
import androidx.exifinterface.media.ExifInterface
import cropimage.ImageLoadCallback
import cropmodel.CropImageState
import cropmodel.CropOptions
import cropping.CropResultCallback
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.math.min
import kotlin.math.roundToInt

/** Decodes [input] down to at most maxWidth x maxHeight, turned upright by its EXIF orientation. */
class LoadBitmapTask(
    context: Context,
    private val input: Uri,
    private val output: Uri,
    private val maxWidth: Int,
    private val maxHeight: Int,
    private val callback: ImageLoadCallback
) : AsyncTask<Void, Void, Any>() {
    private val resolver = context.applicationContext.contentResolver
    private var exifDegrees = 0

    /**
     * File uris are read directly, others through the content resolver. A fresh stream is opened
     * for each pass because each decode reads its stream to the end.
     */
    private fun open(): InputStream =
        if (input.scheme == "file") File(input.path!!).inputStream() else resolver.openInputStream(input)!!

    override fun doInBackground(vararg params: Void?): Any = try {
        // The first pass reads only the size; an unreadable image gives 0 x 0 and is rejected.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open().use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IllegalArgumentException("cannot decode image $input")
        var sample = 1
        // Doubles the sample until both sides fit. Example: 4000 x 3000 with a 1080 x 1920 limit
        // stops at 4, giving 1000 x 750.
        while (bounds.outWidth / sample > maxWidth || bounds.outHeight / sample > maxHeight) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = open().use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IllegalArgumentException("cannot decode image $input")
        // The EXIF rotation is read from a third stream and is also passed on to the callback.
        exifDegrees = open().use { ExifInterface(it).rotationDegrees }
        if (exifDegrees == 0) bitmap
        else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { setRotate(exifDegrees.toFloat()) }, true)
    } catch (e: Exception) {
        // The exception becomes the result, and onPostExecute tells it apart by type.
        e
    }

    override fun onPostExecute(result: Any) {
        if (result is Bitmap) callback.onBitmapLoaded(result, exifDegrees, input.path, output.path)
        else callback.onFailure(result as Exception)
    }
}

/** Crops [bitmap] to the crop rectangle of [state] and writes it to the output path. */
open class CropAndSaveTask(
    context: Context,
    private val bitmap: Bitmap?,
    private val state: CropImageState,
    private val options: CropOptions,
    private val callback: CropResultCallback
) : AsyncTask<Void, Void, Throwable?>() {
    /**
     * Null for a rectangular crop; CropPathAndSaveTask supplies a path.
     */
    protected open val path: Path? = null

    override fun doInBackground(vararg params: Void?): Throwable? = try {
        val out = crop(bitmap ?: throw IllegalStateException("image not set"))
        val file = options.outputPath ?: throw IllegalStateException("no output path")
        // Written at quality 100 in options.format to the output path.
        FileOutputStream(file).use { out.compress(options.format, 100, it) }
        null
    } catch (e: Exception) {
        e
    }

    override fun onPostExecute(result: Throwable?) {
        if (result == null) callback.onBitmapCropped() else callback.onCropFailure(result)
    }

    private fun crop(source: Bitmap): Bitmap {
        // The view shows the image rotated, then scaled, so that its bounds lie at currentImageRect.
        val rotated = if (state.currentAngle == 0f) source else Bitmap.createBitmap(
            source, 0, 0, source.width, source.height, Matrix().apply { setRotate(state.currentAngle) }, true
        )
        val scale = state.currentScale
        val image = state.currentImageRect
        val crop = state.cropRect
        // Example: crop.left 300, image.left 100 and scale 2 give left 100 in bitmap pixels.
        val left = ((crop.left - image.left) / scale).roundToInt()
        val top = ((crop.top - image.top) / scale).roundToInt()
        val area = Rect(left, top, left + (crop.width() / scale).roundToInt(), top + (crop.height() / scale).roundToInt())
        // intersect clips the area to the bitmap; an area with no overlap, or one left empty,
        // throws.
        if (!area.intersect(0, 0, rotated.width, rotated.height) || area.isEmpty) throw IllegalStateException("crop area is empty")
        var out = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        path?.let {
            // Maps view coordinates into the output bitmap with the same offset and scale as the
            // area, so the clip lines up with the crop.
            val toBitmap = Matrix().apply {
                setTranslate(-image.left, -image.top)
                postScale(1 / scale, 1 / scale)
                postTranslate(-area.left.toFloat(), -area.top.toFloat())
            }
            // Transforms a copy, so the task's path is not changed.
            canvas.clipPath(Path(it).apply { transform(toBitmap) })
        }
        // Shifted so that the area's top-left corner lands at 0,0.
        canvas.drawBitmap(rotated, -area.left.toFloat(), -area.top.toFloat(), null)
        if (options.maxSizeX > 0 && options.maxSizeY > 0 && (out.width > options.maxSizeX || out.height > options.maxSizeY)) {
            // Example: limits 1000 x 1000 and output 2000 x 1500 give f = 0.5, so the result is
            // 1000 x 750.
            val f = min(options.maxSizeX.toFloat() / out.width, options.maxSizeY.toFloat() / out.height)
            out = Bitmap.createScaledBitmap(out, (out.width * f).roundToInt().coerceAtLeast(1), (out.height * f).roundToInt().coerceAtLeast(1), true)
        }
        return out
    }
}

/** Crops to the bounds of [cropPath] (in view coordinates), leaving outside the path transparent. */
class CropPathAndSaveTask(
    context: Context,
    bitmap: Bitmap?,
    state: CropImageState,
    cropPath: Path,
    options: CropOptions,
    callback: CropResultCallback
) : CropAndSaveTask(context, bitmap, state, options, callback) {
    /**
     * A copy, so later changes to the caller's path do not affect the crop.
     */
    override val path: Path? = Path(cropPath)
}
