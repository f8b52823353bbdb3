/*
 * Robolectric tests for WallpaperDetailActivity. open puts the wallpaper into AppCache under
 * wallpaper_details, starts the activity with source test and idles the main looper. The tests
 * follow the main flows: a free static wallpaper through preview, set dialog and success page; a
 * like through a reward ad that is saved and shown on reopen; a puzzle lock; a coin price paid
 * only when the balance allows; and the offline toast. A last test checks that back closes the
 * author label, then the like panel, then the screen with its result extras.
 */
package com.valvobex.wallpaper.ui.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import app.wallpaper.setas.SetAsWallpaperFragment
import cache.AppCache
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.CoinRepository
import com.valvobex.wallpaper.data.WallpaperStateStore
import com.valvobex.wallpaper.data.model.Lock
import com.valvobex.wallpaper.data.model.Wallpaper
import com.valvobex.wallpaper.data.model.WallpaperState
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import com.valvobex.wallpaper.ui.setas.SetWpSuccessActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import preview.StaticPreviewFragment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallpaperDetailActivityTest {
    private lateinit var controller: ActivityController<WallpaperDetailActivity>
    private val activity get() = controller.get()
    private val binding get() = activity.binding

    private fun open(wallpaper: Wallpaper): WallpaperDetailActivity {
        AppCache.put("wallpaper_details", wallpaper)
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, WallpaperDetailActivity::class.java).putExtra("source", "test")
        controller = Robolectric.buildActivity(WallpaperDetailActivity::class.java, intent).setup()
        idle()
        return activity
    }

    @After
    fun close() {
        // Every test opens the activity, so controller is always set here. The like test has
        // already destroyed its first instance and reopened it.
        controller.pause().stop().destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(check: () -> Boolean) {
        // Polls up to 500 times with a 10 ms sleep, idling the looper each round, for work that
        // finishes off the main thread.
        repeat(500) { idle(); if (check()) return; Thread.sleep(10) }
        throw AssertionError("condition not met")
    }

    /**
     * Null while the set-as dialog is not showing.
     */
    private fun setAsDialog() = activity.supportFragmentManager.fragments.filterIsInstance<SetAsWallpaperFragment>().firstOrNull()

    @Test
    fun freeStaticWallpaperShowsPreviewThenSetDialogThenSuccessPage() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "w.png")
        // A real PNG file, whose path serves as the wallpaper url.
        file.outputStream().use { Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        open(Wallpaper(key = "s1", url = file.absolutePath))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fl_content) is StaticPreviewFragment)
        // These English strings assume the default resources.
        assertEquals("Set wallpaper", binding.tvFunction.text.toString())
        binding.tvFunction.performClick()
        idle()
        setAsDialog()!!.binding.setAsWallpaperTV.performClick()
        // Waits until setting the wallpaper has started the success page.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(SetWpSuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The follow-up page from the set dialog's result is stored in AppCache under
        // rate_follow_type.
        assertEquals("show_set_wallpaper_success", AppCache.get("rate_follow_type"))
        assertEquals(1, WallpaperStateStore.read(Wallpaper(key = "s1")).state.set)
    }

    @Test
    fun likeThroughRewardAdIsSavedAndShownOnReopenWithItsBanner() {
        open(Wallpaper(key = "l1"))
        // The banner ad is already attached when the screen opens.
        assertTrue(binding.adLayout.childCount > 0)
        binding.ivLikeWallpaper.performClick()
        assertEquals(View.VISIBLE, binding.likeLayout.visibility)
        // OK in the like panel watches the reward ad, and the panel closes once the like is done.
        binding.okLayout.performClick()
        waitFor { binding.likeLayout.visibility == View.GONE }
        // The like is saved as likedState 1 under the key.
        assertEquals(1, WallpaperStateStore.read(Wallpaper(key = "l1")).state.likedState)
        controller.pause().stop().destroy()
        open(Wallpaper(key = "l1"))
        assertTrue(binding.adLayout.childCount > 0)
        // The reopened screen reads the saved like and shows the detail_liked drawable.
        assertEquals(R.drawable.detail_liked, shadowOf(binding.ivLikeWallpaper.drawable).createdFromResId)
    }

    @Test
    fun puzzleLockedWallpaperOpensPuzzleAndItsResultUnlocks() {
        val wallpaper = Wallpaper(key = "p1", lock = Lock(puzzle = true))
        open(wallpaper)
        assertEquals("Unlock", binding.tvFunction.text.toString())
        binding.tvFunction.performClick()
        // Unlocking a puzzle wallpaper starts PuzzleActivity for a result. It hands over the same
        // wallpaper object, play mode 1 and the source through AppCache.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PuzzleActivity::class.java.name, intent.component!!.className)
        assertSame(wallpaper, AppCache.get("wallpaper"))
        assertEquals(1, AppCache.get("puzzle_play_mode"))
        assertEquals("test", AppCache.get("source"))
        // the solved puzzle saves the wallpaper unlocked, then hands back RESULT_OK
        controller.pause()
        WallpaperStateStore.save(Wallpaper(key = "p1", state = WallpaperState(unlocked = true)))
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
        controller.resume()
        // After resuming, the screen reads the saved unlocked state and the button switches to Set
        // wallpaper.
        waitFor { binding.tvFunction.text.toString() == "Set wallpaper" }
    }

    @Test
    fun coinPriceIsPaidFromTheBalanceOnlyWhenItIsEnough() {
        CoinRepository.saveCoins(5)
        open(Wallpaper(key = "c1", unlockByCoin = true, lock = Lock(coinCount = 30)))
        // valueLayout shows the coin price.
        assertEquals(View.VISIBLE, binding.valueLayout.visibility)
        binding.tvFunction.performClick()
        idle()
        // With 5 coins against a price of 30, nothing is deducted and no set dialog opens; the
        // like panel shows instead.
        assertEquals(5, CoinRepository.getCoins())
        assertNull(setAsDialog())
        assertEquals(View.VISIBLE, binding.likeLayout.visibility)

        CoinRepository.saveCoins(25)
        binding.tvFunction.performClick()
        idle()
        // After 25 coins are saved, the same click spends the whole balance, saves the wallpaper
        // as unlocked and opens the set dialog.
        assertEquals(0, CoinRepository.getCoins())
        assertTrue(WallpaperStateStore.read(Wallpaper(key = "c1")).state.unlocked)
        assertTrue(setAsDialog() != null)
    }

    @Test
    fun offlineTheSetDialogStaysClosedAndTheNetworkToastShows() {
        open(Wallpaper(key = "o1"))
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the activity treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null)
        binding.tvFunction.performClick()
        idle()
        assertNull(setAsDialog())
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backClosesAuthorLabelThenLikePanelThenScreenWithResult() {
        open(Wallpaper(key = "b1"))
        binding.ivAuthor.performClick()
        assertTrue(binding.tvWallpaperAuthor.isShown)
        // The first back only hides the author label.
        activity.onBackPressed()
        assertEquals(View.GONE, binding.tvWallpaperAuthor.visibility)
        binding.ivLikeWallpaper.performClick()
        activity.onBackPressed()
        assertEquals(View.GONE, binding.likeLayout.visibility)
        assertTrue(!activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The exit result carries start_activity_result_exit_ad set to 2 and a refresh_data extra.
        assertEquals(2, shadowOf(activity).resultIntent.getIntExtra("start_activity_result_exit_ad", 0))
        assertTrue(shadowOf(activity).resultIntent.hasExtra("refresh_data"))
    }
}
