/*
 * Robolectric tests for SetAsWallpaperFragment. Each shows the dialog in a bare FragmentActivity,
 * clicks one of its set buttons and waits for the set_as_request fragment result. They cover a
 * static image set on home and then lock with its saved set state, and a missing image failing.
 * They also check that the rate dialog setting changes the follow-up page. For live kinds they
 * check the live wallpaper picker intent, whose result code decides success.
 */
package app.wallpaper.setas

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.WallpaperStateStore
import com.valvobex.wallpaper.data.model.ParallaxWallpaper
import com.valvobex.wallpaper.data.model.Wallpaper
import com.valvobex.wallpaper.data.model.args.WallpaperArgs
import com.kk.parallax.threed.wallpaper.ParallaxWallpaperService
import config.RemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SetAsWallpaperFragmentTest {
    private lateinit var activity: FragmentActivity
    private var result: Bundle? = null

    @After
    fun resetConfig() {
        // RemoteConfig values last across tests in the same process, so the rate dialog switch
        // goes back to 0 after each one.
        RemoteConfig.values["set_as_rate_dialog"] = "0"
    }

    private fun show(wallpaper: Wallpaper): SetAsWallpaperFragment {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The listener stores the bundle in result, which awaitResult polls.
        activity.supportFragmentManager.setFragmentResultListener("set_as_request", activity) { _, bundle -> result = bundle }
        val fragment = SetAsWallpaperFragment.newInstance(WallpaperArgs("test", wallpaper))
        fragment.show(activity.supportFragmentManager, "set_as")
        // Idling the main looper lets the dialog commit and create its views before binding is
        // used.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    private fun awaitResult(): Bundle {
        // Up to 500 rounds of 10 ms, about 5 s in all. The result can arrive after background
        // work, so the looper is idled every round to deliver it.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no set_as_request result")
    }

    private fun imageFile(): String {
        val file = File(activity.cacheDir, "wallpaper.png")
        // A real 40x60 PNG, so the fragment gets a decodable image.
        file.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    @Test
    fun staticWallpaperIsSetOnHomeThenLockAndSavedAsSet() {
        val wallpaper = Wallpaper(key = "w1")
        var fragment = show(wallpaper)
        // The url is filled in after the dialog is shown. The test relies on the fragment reading
        // it when the button is clicked.
        wallpaper.url = imageFile()
        fragment.binding.setAsWallpaperTV.performClick()
        assertTrue(awaitResult().getBoolean("set_as_result"))
        val shadowManager = shadowOf(WallpaperManager.getInstance(activity))
        assertNotNull(shadowManager.getBitmap(WallpaperManager.FLAG_SYSTEM))
        // Setting the home screen alone leaves the lock bitmap empty.
        assertNull(shadowManager.getBitmap(WallpaperManager.FLAG_LOCK))
        assertEquals("show_set_wallpaper_success", result!!.getString("subsequent_page"))
        // Read back through a fresh Wallpaper with the same key, which proves the set state was
        // saved and not only kept on the object.
        assertEquals(1, WallpaperStateStore.read(Wallpaper(key = "w1")).state.set)

        result = null
        // A second dialog on the same activity for the same wallpaper, this time for the lock
        // screen.
        fragment = SetAsWallpaperFragment.newInstance(WallpaperArgs("test", wallpaper))
        fragment.show(activity.supportFragmentManager, "set_as")
        shadowOf(Looper.getMainLooper()).idle()
        fragment.binding.setAsScreenlockTV.performClick()
        assertTrue(awaitResult().getBoolean("set_as_result"))
        assertNotNull(shadowManager.getBitmap(WallpaperManager.FLAG_LOCK))
    }

    @Test
    fun unreadableImageFailsAndRateDialogWinsOnSuccess() {
        val fragment = show(Wallpaper(key = "w2", url = "/no/such/image.png"))
        fragment.binding.setAsBothTV.performClick()
        assertFalse(awaitResult().getBoolean("set_as_result"))
        // A failed set still saves a set value for the key.
        assertEquals(2, WallpaperStateStore.read(Wallpaper(key = "w2")).state.set)

        // With set_as_rate_dialog at 1, a successful set names the rate dialog as the next page
        // instead of the success page.
        RemoteConfig.values["set_as_rate_dialog"] = "1"
        result = null
        val wallpaper = Wallpaper(key = "w3")
        val second = show(wallpaper)
        wallpaper.url = imageFile()
        second.binding.setAsBothTV.performClick()
        assertEquals("show_set_rate_dialog", awaitResult().getString("subsequent_page"))
    }

    @Test
    fun liveKindOpensThePickerAndItsResultDecides() {
        val fragment = show(ParallaxWallpaper().apply { key = "p1" })
        // Live kinds offer no option to set both.
        assertEquals(android.view.View.GONE, fragment.binding.setAsBothTV.visibility)
        fragment.binding.setAsWallpaperTV.performClick()
        val shadowActivity = shadowOf(activity)
        val intent = shadowActivity.nextStartedActivityForResult.intent
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        val component = intent.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!
        assertEquals(ParallaxWallpaperService::class.java.name, component.className)
        // Sending RESULT_OK back as the picker's answer is what makes the fragment report success.
        shadowActivity.receiveResult(intent, Activity.RESULT_OK, null)
        assertTrue(awaitResult().getBoolean("set_as_result"))

        result = null
        val again = show(ParallaxWallpaper().apply { key = "p2" })
        again.binding.setAsWallpaperTV.performClick()
        val second = shadowOf(activity).nextStartedActivityForResult.intent
        // A cancelled picker gives false, yet the set value for p2 is still saved.
        shadowOf(activity).receiveResult(second, Activity.RESULT_CANCELED, null)
        assertFalse(awaitResult().getBoolean("set_as_result"))
        assertEquals(2, WallpaperStateStore.read(Wallpaper(key = "p2")).state.set)
    }
}
