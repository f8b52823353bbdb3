/*
 * Robolectric tests of ApplyDiyWallpaperDialog shown over a plain FragmentActivity. show() gives
 * the dialog its DIY wallpaper argument, shows it and drains the main looper. A tap on a "set as"
 * row then either applies a still image through WallpaperManager, checked per flag on its shadow,
 * or starts the live wallpaper picker for a result. Applying ends asynchronously, so
 * awaitDismissed polls until the dialog has removed itself. The three tests cover a static
 * wallpaper, a parallax wallpaper, and a gravity wallpaper that is already the running live
 * wallpaper.
 */
package sydaria

import adnetwork.AdNetwork
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.kk.parallax.threed.wallpaper.ParallaxWallpaperService
import com.valvobex.gwp.GravityWallpaperService
import com.valvobex.wallpaper.data.model.diy.DiyGravityWallpaper
import com.valvobex.wallpaper.data.model.diy.DiyParallaxWallpaper
import com.valvobex.wallpaper.data.model.diy.DiyWallpaper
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApplyDiyWallpaperDialogTest {
    /**
     * JUnit creates a new instance of the class for each test method, so every test gets a new
     * activity.
     */
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** Shown as the "My wallpaper" list shows a saved DIY wallpaper. */
    private fun show(wallpaper: DiyWallpaper) = ApplyDiyWallpaperDialog().apply {
        arguments = bundleOf("arguments_args" to wallpaper)
        show(screen.supportFragmentManager, "apply_diy")
        // Idling commits the fragment transaction, so the dialog is added and its binding exists
        // before a test clicks its views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds. The sleeps give background work
     * time to finish, and each idle runs what it posted to the main thread. The loop returns as
     * soon as the dialog is no longer added, and otherwise fails the test.
     */
    private fun awaitDismissed(dialog: ApplyDiyWallpaperDialog) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!dialog.isAdded) return
            Thread.sleep(10)
        }
        throw AssertionError("dialog still shown")
    }

    @Test
    fun staticDiyWallpaperIsAppliedOnHomeThenOnBoth() {
        val file = File(screen.cacheDir, "diy.png")
        // The DIY image is a 30 by 50 PNG in the cache folder, referred to by its absolute path
        // rather than a URL.
        file.outputStream().use { Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val wallpaper = DiyWallpaper(imgUrl = file.absolutePath, bgColor = "#FF000000")
        // One shadow serves both dialogs, so the lock-screen check after the second apply sees the
        // home image the first apply left.
        val manager = shadowOf(WallpaperManager.getInstance(screen))

        var dialog = show(wallpaper)
        dialog.binding.setAsWallpaperTV.performClick()
        awaitDismissed(dialog)
        assertNotNull(manager.getBitmap(WallpaperManager.FLAG_SYSTEM))
        // "Set as wallpaper" sets only the home screen, so no lock-screen bitmap exists yet.
        assertNull(manager.getBitmap(WallpaperManager.FLAG_LOCK))
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast())

        dialog = show(wallpaper)
        dialog.binding.setAsBothTV.performClick()
        awaitDismissed(dialog)
        assertNotNull(manager.getBitmap(WallpaperManager.FLAG_LOCK))
    }

    @Test
    fun parallaxOpensThePickerAndOkDismissesWithSuccessToast() {
        val dialog = show(DiyParallaxWallpaper())
        assertEquals(View.GONE, dialog.binding.setAsBothTV.visibility)
        dialog.binding.setAsWallpaperTV.performClick()
        val intent = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        val component = intent.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!
        assertEquals(ParallaxWallpaperService::class.java.name, component.className)

        // The shadow delivers RESULT_OK to the request the dialog started for that intent. That
        // callback is what dismisses the dialog with the success toast.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null)
        awaitDismissed(dialog)
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun runningGravityIsReportedAtOnceAndInitialisesAds() {
        // Robolectric's WallpaperManager shadow needs this permission before setWallpaperComponent
        // on the next line is accepted.
        shadowOf(screen.application).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        // This makes the gravity service the current live wallpaper, so applying a gravity DIY
        // wallpaper needs no picker.
        WallpaperManager.getInstance(screen).setWallpaperComponent(ComponentName(screen, GravityWallpaperService::class.java))
        val dialog = show(DiyGravityWallpaper())
        dialog.binding.setAsWallpaperTV.performClick()
        awaitDismissed(dialog)
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        assertTrue(AdNetwork.initialized)
        assertFalse(dialog.pendingApply)
    }
}
