/*
 * Robolectric tests for the wallpaper detail screen, driven through its real views and lifecycle.
 * open() puts the wallpaper into AppCache before building the activity and passes the push flag as
 * an intent extra. Work that finishes off the main thread is awaited with waitFor, which drains
 * the main looper between checks. The tests cover three paths: setting a wallpaper through the
 * set-as dialog and refreshing on resume, saving a like through the overlay and reward flow, and a
 * push launch that opens the dialog at once.
 */
package com.valvobex.wallpaper.ui.detail

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.wallpaper.setas.SetAsWallpaperFragment
import cache.AppCache
import com.valvobex.wallpaper.data.WallpaperRepository
import com.valvobex.wallpaper.data.WallpaperStateStore
import com.valvobex.wallpaper.data.model.Wallpaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import wallpaperdetail.WallpaperDetailViewModel
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallpaperDetailTestActivityTest {
    private lateinit var controller: ActivityController<WallpaperDetailTestActivity>
    /**
     * Both getters re-read the controller on every use, so they always follow the activity that
     * open() built last.
     */
    private val activity get() = controller.get()
    private val binding get() = activity.binding

    private fun open(wallpaper: Wallpaper, push: Boolean = false) {
        // The cache entry is written before the build because setup() runs create, start and
        // resume straight away.
        AppCache.put("wallpaper_details", wallpaper)
        val intent = Intent(RuntimeEnvironment.getApplication(), WallpaperDetailTestActivity::class.java)
            .putExtra("has_push_wallpaper", push)
        controller = Robolectric.buildActivity(WallpaperDetailTestActivity::class.java, intent).setup()
        // Drains tasks that creation posted, so views and dialogs are settled before a test
        // touches them.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(check: () -> Boolean) {
        // Runs up to 500 rounds, each draining the looper and then sleeping 10 ms, so the wait
        // gives up after roughly five seconds.
        repeat(500) { idle(); if (check()) return; Thread.sleep(10) }
        throw AssertionError("condition not met")
    }

    /**
     * Returns null once the dialog is dismissed, and the first test's wait relies on that.
     */
    private fun setAsDialog() = activity.supportFragmentManager.fragments.filterIsInstance<SetAsWallpaperFragment>().firstOrNull()

    @Test
    fun functionButtonSetsTheWallpaperAndTheScreenRefreshesOnResume() {
        open(WallpaperRepository.load(RuntimeEnvironment.getApplication()).first { it.key == "static_1" })
        binding.tvFunction.performClick()
        idle()
        setAsDialog()!!.binding.setAsWallpaperTV.performClick()
        waitFor { setAsDialog() == null }
        // The set-as dialog must leave the stored state's set value at 1 for this key.
        assertEquals(1, WallpaperStateStore.read(Wallpaper(key = "static_1")).state.set)
        // ViewModelProvider on the activity returns the instance the activity already holds, so
        // refreshData is the screen's own flag.
        val model = ViewModelProvider(activity)[WallpaperDetailViewModel::class.java]
        assertFalse(model.refreshData)
        // A pause and resume pair is what must flip refreshData to true.
        controller.pause().resume()
        waitFor { model.refreshData }
        // Setting the wallpaper must also leave its file under wallpapers/ in filesDir.
        assertTrue(File(activity.filesDir, "wallpapers/static_1_0").exists())
    }

    @Test
    fun likeOverlayThenRewardAdSavesTheLikedState() {
        open(Wallpaper(key = "t2"))
        binding.ivLikeWallpaper.performClick()
        // Clicking like shows the overlay and drops the ad card's elevation to 0 while it is up.
        assertEquals(View.VISIBLE, binding.likeLayout.visibility)
        assertEquals(0f, binding.adFrameLayout.cardElevation)
        binding.okLayout.performClick()
        // The liked state is saved asynchronously after the reward step, so the test polls for
        // likedState 1.
        waitFor { WallpaperStateStore.read(Wallpaper(key = "t2")).state.likedState == 1 }
    }

    @Test
    fun pushLaunchOfAPlainWallpaperOpensTheSetDialogAtOnce() {
        open(Wallpaper(key = "t3"), push = true)
        // With push set, the dialog must already exist right after open() with no click.
        assertNotNull(setAsDialog())
    }
}
