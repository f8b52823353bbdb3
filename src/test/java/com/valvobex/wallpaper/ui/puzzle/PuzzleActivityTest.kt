/*
 * Robolectric tests for the puzzle game and its store, on a fixed 360x640 dp xhdpi screen so that
 * views get real sizes for drags. Before each test the shared reward ad is destroyed, and
 * afterwards the forced ad failure is cleared, so no ad state carries over between tests. start()
 * puts the wallpaper and play mode into AppCache and then advances looper time until pieces exist
 * or the screen finishes. dropFirstPiece() drags a piece through the window's touch dispatch, so
 * the game's own gesture handling runs. The tests cover winning, lives and revive, hints, ad
 * failures, an unreadable image and buying in the store.
 */
package com.valvobex.wallpaper.ui.puzzle

import adnetwork.AdNetwork
import ads.PuzzleRewardAd
import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cache.AppCache
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.CoinRepository
import com.valvobex.wallpaper.data.WallpaperRepository
import com.valvobex.wallpaper.data.WallpaperStateStore
import com.valvobex.wallpaper.data.model.Wallpaper
import org.junit.After
import puzzle.store.PuzzleStoreDialog
import puzzle.store.StoreItemClickHandler
import puzzle.store.StoreViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PuzzleActivityTest {
    private lateinit var activity: PuzzleActivity

    @Before
    fun resetAd() = PuzzleRewardAd.destroy()

    @After
    fun tearDown() {
        // failure is shared static state, and clearing it lets later tests get fills.
        AdNetwork.failure = null
    }

    /**
     * idleFor advances the looper clock by ms and runs the delayed tasks that fall due, which
     * idle() alone would not do.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts the game as the detail screen does, on the shipped puzzle wallpaper (or a broken image file). */
    private fun start(readable: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        AppCache.put("source", "test")
        // A readable image is the shipped static_3 wallpaper. Otherwise the test uses a cache file
        // that holds text.
        AppCache.put("wallpaper", if (readable) WallpaperRepository.load(app).first { it.key == "static_3" }
            else Wallpaper(key = "p1", url = File(app.cacheDir, "puzzle.png").apply { writeText("not an image") }.path))
        AppCache.put("puzzle_play_mode", 1)
        activity = Robolectric.buildActivity(PuzzleActivity::class.java).setup().get()
        // The setup wait is at most 300 rounds of 50 ms looper time. It stops early on pieces or
        // on finishing, which is the broken-image case.
        repeat(300) {
            idle()
            if (activity.control.pieces.isNotEmpty() || activity.isFinishing) return
            Thread.sleep(10)
        }
    }

    /** Drags the first piece of the list onto its own slot or onto another one, as a finger does, through the window. */
    private fun dropFirstPiece(ownSlot: Boolean) {
        idle()
        val piece = activity.binding.pieceList.getChildAt(0).findViewById<View>(R.id.iv_piece)
        // With ownSlot true, this picks the slot whose tag matches the piece. With it false, it
        // picks the first slot whose tag differs.
        val slot = activity.control.slots.first { (it.tag == piece.tag) == ownSlot }
        val from = Rect().also { piece.getGlobalVisibleRect(it) }
        val to = Rect().also { slot.getGlobalVisibleRect(it) }
        // Each step covers a tenth of the path, so step 5 is the midpoint. The product is a Float,
        // so dividing by 10 is not integer division.
        fun touch(action: Int, step: Int) = activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
            from.exactCenterX() + (to.exactCenterX() - from.exactCenterX()) * step / 10, from.exactCenterY() + (to.exactCenterY() - from.exactCenterY()) * step / 10, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step)
        // the piece follows the finger out of the list onto the board
        assertTrue(Rect().also { piece.getGlobalVisibleRect(it) }.contains(to.centerX(), to.centerY()))
        touch(MotionEvent.ACTION_UP, 10)
    }

    private fun loseAllLives() {
        // liveCount is read once when repeat starts, so exactly that many wrong drops are made.
        repeat(activity.control.liveCount) { dropFirstPiece(false) }
        idle()
    }

    /**
     * tv_positive in the pause dialog is the revive action.
     */
    private fun clickRevive() = activity.pauseDialog!!.requireView().findViewById<View>(R.id.tv_positive).performClick()

    @Test
    fun everyPieceOnItsSlotFinishesOkWithCoins() {
        start()
        assertTrue(activity.binding.pieceList.height > 0)
        idle()
        // A mark wider than its padding means the lives box has content laid out.
        activity.binding.sceneLiveBox.mark.let { assertTrue(it.width > it.paddingLeft + it.paddingRight) }
        val before = CoinRepository.getCoins()
        // Nine correct drops must place every piece. The first list child is used each time
        // because a placed piece leaves the list.
        repeat(9) { dropFirstPiece(true) }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The coin balance grows by exactly the game's pendingCoins.
        assertEquals(before + activity.control.pendingCoins, CoinRepository.getCoins())
        assertTrue(WallpaperStateStore.read(Wallpaper(key = "static_3")).state.unlocked)
    }

    @Test
    fun lastLifeBringsReviveDialogWhoseAdGivesLivesBack() {
        start()
        dropFirstPiece(false)
        // One wrong drop leaves 2 lives.
        assertEquals(2, activity.control.liveCount)
        loseAllLives()
        assertTrue(activity.control.paused)
        clickRevive()
        idle()
        // Revive's ad restores 3 lives, unpauses the game and closes the dialog.
        assertEquals(3, activity.control.liveCount)
        assertTrue(!activity.control.paused)
        assertNull(activity.pauseDialog)
    }

    @Test
    fun emptyHintBoxOffersTheAdAndItsRewardAddsHints() {
        start()
        repeat(2) { activity.binding.sceneHint.performClick() }
        // Two clicks use up the hints, after which the mark offers the ad for +2.
        assertEquals("AD +2", activity.binding.sceneHint.mark.text.toString())
        activity.binding.sceneHint.performClick()
        idle()
        // A third click runs the reward ad, and the hint count rises to 2.
        assertEquals(2, activity.control.hintCount)
    }

    @Test
    fun failedRewardAdShowsTheErrorAndReloads() {
        // The failure is set before start so the first ad load fails. It is cleared after the
        // revive click so the reload can succeed.
        AdNetwork.failure = "no fill"
        start()
        loseAllLives()
        clickRevive()
        AdNetwork.failure = null
        idle()
        // The failed reward shows the ad error toast.
        assertEquals(activity.getString(R.string.puzzle_live_ad_error_hint), ShadowToast.getTextOfLatestToast())
        idle()
        // After the failure, the ad is loaded again.
        assertTrue(PuzzleRewardAd.isLoaded())
    }

    @Test
    fun unreadableImageFinishesWithTheErrorToast() {
        start(readable = false)
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.puzzle_game_error_hint), ShadowToast.getTextOfLatestToast())
    }

    // The store, opened from the game's coin area.
    private fun openLifeStore(): PuzzleStoreDialog {
        start()
        activity.binding.coinLayout.performClick()
        idle()
        val store = activity.supportFragmentManager.findFragmentByTag(PuzzleActivity.STORE_TAG) as PuzzleStoreDialog
        // Page 1 is the lives page. Jumping there without smooth scroll puts it in place after one
        // idle.
        store.binding.viewPager.setCurrentItem(1, false)
        idle()
        return store
    }

    private fun lifeList(store: PuzzleStoreDialog) =
        ((store.binding.viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1) as StoreViewHolder).binding.storeList

    @Test
    fun buyingLivesWithCoinsCountsTheLabelUpAndTakesThePrice() {
        // Passes the difference to bring the balance to 100, so the price check is exact: 100
        // minus 40 for the second item leaves 60.
        CoinRepository.saveCoins(100 - CoinRepository.getCoins())
        val store = openLifeStore()
        assertEquals("x 3", store.binding.actionLife.text)
        lifeList(store).getChildAt(1).performClick()
        // The lives label counts up over time, and one second of looper time lets it reach the
        // end.
        idle(1000)
        assertEquals("x 6", store.binding.actionLife.text)
        assertEquals(60, CoinRepository.getCoins())
        assertEquals(6, activity.control.liveCount)
    }

    @Test
    fun rewardItemShowsLoadingThenTheRewardGivesItsAmount() {
        val store = openLifeStore()
        val list = lifeList(store)
        list.getChildAt(0).performClick()
        // The reward item shows loading while its ad runs.
        assertTrue(list.storeList[0].isLoading())
        idle(1000)
        assertEquals(4, activity.control.liveCount)
        assertEquals("x 4", store.binding.actionLife.text)
        // The reward adds one life, from 3 to 4, updates the label and clears loading.
        assertTrue(!list.storeList[0].isLoading())
    }

    @Test
    fun aMissingRowOrAFailedRewardShowsTheErrorToast() {
        AdNetwork.failure = "no fill"
        val store = openLifeStore()
        // The handler is called directly with arguments that match no row, and it must show the
        // error toast.
        StoreItemClickHandler(store)(2, 99)
        assertEquals(activity.getString(R.string.puzzle_live_ad_error_hint), ShadowToast.getTextOfLatestToast())
        // Clears earlier toasts so the next check sees only a new one.
        ShadowToast.reset()
        lifeList(store).getChildAt(0).performClick()
        idle(1000)
        assertEquals(activity.getString(R.string.puzzle_live_ad_error_hint), ShadowToast.getTextOfLatestToast())
        // A failed reward clears the item's loading state.
        assertTrue(!lifeList(store).storeList[0].isLoading())
    }
}
