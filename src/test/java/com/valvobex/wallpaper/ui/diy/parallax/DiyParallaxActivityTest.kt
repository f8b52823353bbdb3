/*
 * Robolectric test for the parallax DIY editor. start() seeds AppCache with a source tag, diy_type
 * 3 and a photo URI. The test adds two layers through pickAndCrop and checks how the X and Y speed
 * bars map to each layer's power, and which layer they write to. It then saves and checks what is
 * handed to the upload screen. A second test leaves an empty canvas with back.
 */
package com.valvobex.wallpaper.ui.diy.parallax

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.SeekBar
import cache.AppCache
import com.valvobex.wallpaper.data.model.diy.DiyParallaxWallpaper
import com.valvobex.wallpaper.ui.diy.gravity.pickAndCrop
import com.valvobex.wallpaper.ui.diy.gravity.waitFor
import com.valvobex.wallpaper.ui.diy.upload.DiyUploadActivity
import androidx.lifecycle.ViewModelProvider
import parallax.ParallaxViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiyParallaxActivityTest {
    /**
     * This URI is never read. It only has to come back unchanged as the saved imgUrl.
     */
    private val photo = Uri.parse("file:///photo.png")

    private fun start(): DiyParallaxActivity {
        AppCache.put("source", "test")
        AppCache.put("diy_type", 3)
        AppCache.put("input_uri", photo)
        return Robolectric.buildActivity(DiyParallaxActivity::class.java).setup().get()
    }

    private fun release(bar: SeekBar, progress: Int) {
        // Setting progress directly notifies only onProgressChanged, so the stop callback is
        // called by hand to commit the value.
        bar.progress = progress
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
    }

    @Test
    fun layerPowersFollowTheBarsAndAreSaved() {
        val activity = start()
        val b = activity.binding
        pickAndCrop(activity) { b.addLayer.performClick() }
        pickAndCrop(activity) { b.addLayer.performClick() }
        val layers = ViewModelProvider(activity).get(ParallaxViewModel::class.java).diyWallpaper.layers
        assertEquals(2, layers.size)

        release(b.seekSpeedX, 70)
        assertEquals(0f, layers[0].power.powerX)
        // Only the layer added last takes the X value, and the first keeps 0. Both expected powers
        // fit (progress − 50) / 50: 70 gives 0.4 and 20 gives −0.6.
        assertEquals(0.4f, layers[1].power.powerX, 0.001f)

        val t = SystemClock.uptimeMillis()
        // A touch near the top-left corner moves the selection to the first layer, so the Y bar
        // then writes to layers[0].
        b.makeView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        waitFor { true }
        release(b.seekSpeedY, 20)
        assertEquals(-0.6f, layers[0].power.powerY, 0.001f)

        b.toolbar.actionView.performClick()
        waitFor { true }
        // The application shadow records every start. The sequence is read until the upload screen
        // appears, and if none is found, first() throws when the sequence ends on null.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.first { it.component != null && it.component!!.className == DiyUploadActivity::class.java.name }
        // The upload screen is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val saved = AppCache.get("diy_wallpaper") as DiyParallaxWallpaper
        assertEquals(photo.toString(), saved.imgUrl)
        // Powers are formatted to one decimal to avoid float noise. The second layer's Y stays 0.
        assertEquals(listOf("0.0 -0.6", "0.4 0.0"), saved.layers.map { "%.1f %.1f".format(it.power.powerX, it.power.powerY) })
        assertEquals(3, AppCache.getInt("diy_type"))
    }

    @Test
    fun backOnEmptyCanvasLeavesAtOnce() {
        val activity = start()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
