/*
 * Robolectric tests for the gravity DIY editor, plus two top-level helpers that the parallax and
 * upload tests import. pickAndCrop() stands in for the user: it writes a 60x60 PNG, fires the pick
 * action, answers the GET_CONTENT request with that file, runs the CropActivity the screen then
 * launches and returns the crop's result. The main test adds an element, changes its speed, undoes
 * and redoes, saves into the upload screen and then leaves through the hint dialog.
 */
package com.valvobex.wallpaper.ui.diy.gravity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import cache.AppCache
import com.valvobex.wallpaper.data.model.diy.DiyGravityWallpaper
import com.valvobex.wallpaper.ui.diy.crop.CropActivity
import com.valvobex.wallpaper.ui.diy.upload.DiyUploadActivity
import dialog.DiyHintDialog
import dialog.LoadingDialog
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

/** Picks an image the test made through [pick], runs the crop screen it opens and hands its result back. */
fun pickAndCrop(activity: AppCompatActivity, pick: () -> Unit) {
    // The file lives in the host activity's cache dir, so its file URI can be read during the same
    // test.
    val image = File(activity.cacheDir, "picked.png")
    image.outputStream().use { Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    pick()
    // nextStartedActivityForResult pops the recorded launch, which must be the content picker.
    val picker = shadowOf(activity).nextStartedActivityForResult.intent
    assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
    // Delivers the picker's answer as if the user chose the file.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
    // Handling the pick must record a second launch, which is the crop screen.
    val cropIntent = shadowOf(activity).nextStartedActivityForResult.intent
    // Robolectric only records launches, so the crop activity is built by hand from that intent.
    val crop = Robolectric.buildActivity(CropActivity::class.java, cropIntent).setup().get()
    waitFor { crop.cropImageView.getViewBitmap() != null }
    crop.binding.diyTitleBar.actionView.performClick()
    waitFor { crop.isFinishing }
    // Hands the crop's actual result code and intent back to the host under the crop request.
    shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    // With a condition that is always true, this is just one drain of the main looper.
    waitFor { true }
}

/**
 * It runs up to 500 rounds of draining and 10 ms sleeps, then throws. It is top level so other
 * packages can import it.
 */
fun waitFor(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiyGravityActivityTest {
    private fun start(): DiyGravityActivity {
        AppCache.put("source", "test")
        // A source tag and a null input URI start the editor on an empty canvas.
        AppCache.put("input_uri", null)
        return Robolectric.buildActivity(DiyGravityActivity::class.java).setup().get()
    }

    @Test
    fun addSpeedUndoRedoAndSave() {
        val activity = start()
        val b = activity.viewBinding
        pickAndCrop(activity) { b.addElement.performClick() }
        assertFalse(b.makeView.isEmpty())
        assertTrue(activity.supportFragmentManager.fragments.none { it is LoadingDialog })
        // single() fails if the pick added no element or more than one.
        val element = activity.viewModel.diyGravity.elements.single()
        assertTrue(File(Uri.parse(element.url).path!!).exists())

        // Setting progress directly does not reach onStopTrackingTouch, so the test calls the
        // listener itself. Progress 30 is expected to give density 70.
        b.seekSpeed.progress = 30
        shadowOf(b.seekSpeed).onSeekBarChangeListener.onStopTrackingTouch(b.seekSpeed)
        assertEquals(70f, element.density)

        b.toolbar.undoView.performClick()
        waitFor { activity.viewModel.diyGravity.elements.isEmpty() }
        // Undo must empty both the model and the canvas.
        assertTrue(b.makeView.isEmpty())
        b.toolbar.redoView.performClick()
        waitFor { activity.viewModel.diyGravity.elements.isNotEmpty() }
        // Redo restores the element with its changed density, not the density it was added with.
        assertEquals(70f, activity.viewModel.diyGravity.elements.single().density)

        b.toolbar.actionView.performClick()
        waitFor { true }
        // Saving starts the upload screen and hands over diy_type 4 and the wallpaper through
        // AppCache.
        assertEquals(DiyUploadActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(4, AppCache.getInt("diy_type"))
        assertEquals(element.url, (AppCache.get("diy_wallpaper") as DiyGravityWallpaper).elements.single().url)

        activity.onBackPressed()
        waitFor { true }
        // After a save, back shows a DiyHintDialog instead of finishing.
        val hint = activity.supportFragmentManager.fragments.single { it is DiyHintDialog } as DiyHintDialog
        assertFalse(activity.isFinishing)
        (hint.dialog as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Only the dialog's positive button finishes the screen.
        waitFor { activity.isFinishing }
        assertTrue("a saved wallpaper keeps its images", File(Uri.parse(element.url).path!!).exists())
    }

    @Test
    fun backOnEmptyCanvasLeavesAtOnce() {
        val activity = start()
        activity.onBackPressed()
        // With nothing drawn, back finishes without any dialog.
        assertTrue(activity.isFinishing)
    }
}
