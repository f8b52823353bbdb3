/*
 * Robolectric tests for the crop screen, run with native graphics so that bitmaps really decode
 * and encode. start() writes an input file to the cache dir, by default a blank 200x100 PNG, and
 * launches CropActivity through createIntent. savedSize() presses the action button, waits for the
 * screen to finish, checks RESULT_OK and the output URI, then decodes the PNG that was written.
 * The tests cover a square ratio, a crop to a drawn path, cancelling, a launch with no input and
 * an unreadable input.
 */
package com.valvobex.wallpaper.ui.diy.crop

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import cache.AppCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One output path is shared by every test, and the cancel test fills it first so it can prove
     * the file gets deleted.
     */
    private val output = File(app.cacheDir, "out.png")

    /**
     * By default the input is a 200 by 100 transparent ARGB PNG.
     */
    private fun start(write: (File) -> Unit = { f -> f.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }): CropActivity {
        val input = File(app.cacheDir, "in.png").also(write)
        // createIntent takes the context, a source tag, the action label, then the input and
        // output URIs.
        val intent = CropActivity.createIntent(app, "test", "Next", Uri.fromFile(input), Uri.fromFile(output))
        return Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun savedSize(activity: CropActivity): Pair<Int, Int> {
        activity.binding.diyTitleBar.actionView.performClick()
        // Saving completes asynchronously, so the test polls for finishing before it reads the
        // result.
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(Uri.fromFile(output), shadowOf(activity).resultIntent.data)
        val png = output.inputStream().use { BitmapFactory.decodeStream(it) }
        return png.width to png.height
    }

    @Test
    fun squareRatioSavesSquarePng() {
        // An earlier launch with output bounds leaves none to this one, which has none.
        CropActivity.createIntent(app, "test", "Next", Uri.EMPTY, null, 50, 50)
        val activity = start()
        // The source bitmap loads asynchronously, and ratio or save clicks before it arrives would
        // have nothing to act on.
        waitFor { activity.cropImageView.getViewBitmap() != null }
        assertEquals("Next", activity.binding.diyTitleBar.actionView.text.toString())
        assertEquals(0 to 0, activity.cropImageView.maxResultImageSizeX to activity.cropImageView.maxResultImageSizeY)
        // The view at index 1 is expected to be a 1:1 ratio, since the saved image must come out
        // square.
        activity.aspectRatioViews[1].performClick()
        val (w, h) = savedSize(activity)
        assertEquals(w, h)
        // For a 200x100 source, the largest square crop is the full height: 100 by 100.
        assertEquals(100, h)
    }

    @Test
    fun drawnPathCropsToItsBounds() {
        val activity = start()
        waitFor { activity.cropImageView.getViewBitmap() != null }
        activity.binding.ivMenuPath.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the path menu must show the path tools.
        assertTrue(activity.binding.pathGroup.isShown)
        val r = activity.cropImageView.cropRect
        // The four corners form a rectangle 60 px wide and 30 px tall in view coordinates, 10 px
        // in from the crop rect's top-left corner.
        val points = listOf(r.left + 10 to r.top + 10, r.left + 70 to r.top + 10, r.left + 70 to r.top + 40, r.left + 10 to r.top + 40)
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // All events share one down time and event time, with metaState 0. The first event is
            // DOWN and the rest are MOVEs.
            activity.pathOverlayView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        // Lifting at the starting corner closes the outline.
        activity.pathOverlayView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.left + 10, r.top + 40, 0))
        // The reset/apply control becomes activated only once a path exists.
        assertTrue(activity.binding.pathResetTV.isActivated)
        activity.binding.pathResetTV.performClick()
        // Clicking it applies the path crop to the overlay.
        assertTrue(activity.pathOverlayView.isCropped)
        val scale = activity.cropImageView.getCurrentScale()
        val (w, h) = savedSize(activity)
        // The saved size is the view-space size divided by the current scale. At scale 2 that
        // gives 30x15. The 1 px tolerance absorbs rounding.
        assertEquals(60 / scale, w.toFloat(), 1f)
        assertEquals(30 / scale, h.toFloat(), 1f)
    }

    @Test
    fun cancelRemovesOutputAndMissingInputFinishes() {
        // A stale output file exists before the screen starts.
        output.writeText("old")
        val activity = start()
        activity.binding.diyTitleBar.backView.performClick()
        // Back must delete the output file and report RESULT_CANCELED.
        assertFalse(output.exists())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)

        // The intent built here is discarded. The screen built next gets no intent and a null
        // cached input_uri, and it must finish immediately.
        CropActivity.createIntent(app, "test", "", Uri.fromFile(output), null)
        AppCache.put("input_uri", null)
        val second = Robolectric.buildActivity(CropActivity::class.java).setup().get()
        assertTrue(second.isFinishing)
    }

    @Test
    fun unreadableImageReportsFailure() {
        // The input file holds text, so decoding it fails.
        val activity = start { it.writeText("not an image") }
        waitFor { activity.isFinishing }
        // Failure comes back as result code 47 with a non-empty error_message extra, not as
        // RESULT_CANCELED.
        assertEquals(47, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getStringExtra("error_message")!!.isNotEmpty())
    }
}
