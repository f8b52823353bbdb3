/*
 * Robolectric tests for the lucky wheel screen. The lazy controller puts a source and a wallpaper
 * into AppCache before building LuckyActivity, and idle advances the main looper's clock so the
 * spin and its delays finish. The tests cover a free spin and then an ad-paid spin adding to the
 * coin balance, with the day's state saved. They also cover a failed reward ad, and LuckyPool
 * drawing without repeats.
 */
package com.valvobex.wallpaper.ui.coins.lucky

import adnetwork.AdNetwork
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import cache.AppCache
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.CoinRepository
import com.valvobex.wallpaper.data.model.Wallpaper
import lucky.LuckyPool
import lucky.LuckyViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LuckyActivityTest {
    /**
     * Lazy, so the cache is filled just before the activity is built, on first access.
     */
    private val controller by lazy {
        AppCache.put("source", "test")
        AppCache.put("wallpaper", Wallpaper(key = "w1"))
        Robolectric.buildActivity(LuckyActivity::class.java).setup().also { idle() }
    }
    private val activity get() = controller.get()

    @After
    fun tearDown() {
        // Only a resumed activity is paused and stopped here; one the test already stopped goes
        // straight to destroy.
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) controller.pause().stop()
        controller.destroy()
        // AdNetwork.failure is shared state, so resetting it keeps the failing-ad case out of
        // other tests.
        AdNetwork.failure = null
    }

    /**
     * idleFor runs the tasks due within the given seconds of looper time; 0 runs only those
     * already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Clicks the spin button and waits for the wheel to stop; returns the reward dialog's value text. */
    private fun spinTo(click: View = activity.luckyBinding.luckSpin): String {
        click.performClick()
        // Five seconds of looper time cover the whole spin.
        idle(5)
        return activity.rewardDialog!!.findViewById<TextView>(R.id.tv_reward_value)!!.text.toString()
    }

    @Test
    fun freeSpinThenAdSpinPayIntoTheBalance() {
        val before = CoinRepository.getCoins()
        // spinState is 14 before the first spin and 15 once its reward is collected.
        assertEquals(14, activity.luckyBinding.luckSpin.spinState)
        val text = spinTo()
        val won = activity.viewModel.lotteryData!!.value
        assertTrue(text.contains("$won"))
        activity.rewardDialog!!.findViewById<View>(R.id.tv_collect)!!.performClick()
        idle(2)
        // Collecting adds exactly the value won, as read from the view model's lotteryData.
        assertEquals(before + won, CoinRepository.getCoins())
        assertEquals(15, activity.luckyBinding.luckSpin.spinState)

        // The second spin of the day asks for a reward ad; its reward spins the wheel.
        activity.luckyBinding.luckSpin.performClick()
        // The second click opens the watch-ad panel instead of spinning.
        assertEquals(View.VISIBLE, activity.binding.watchAdLayout.visibility)
        spinTo(activity.binding.okLayout)
        // The two spins drew two different pool items.
        assertEquals(2, activity.luckyPool.drawnItems.toSet().size)
        // Coming back to the page shows no ad by itself (no third spin).
        controller.pause().stop().restart().resume()
        idle(5)
        controller.pause().stop()
        // A new view model (the next open) reads the balance and the day's spin state back.
        LuckyViewModel().run {
            assertEquals(before + won, totalCoinsLiveData.value)
            // Both spins are recorded in alreadyLotteryList for the day.
            assertEquals(1, trackConfig.exemptAdNumber)
            assertEquals(2, trackConfig.alreadyLotteryList.size)
        }
    }

    @Test
    fun failedRewardAdShowsTheErrorAndBacksToState15() {
        // Setting failure makes AdNetwork's reward ad fail to load.
        AdNetwork.failure = "no fill"
        spinTo()
        // Spin again asks for a reward ad, which then fails.
        activity.rewardDialog!!.findViewById<View>(R.id.tv_spin_again)!!.performClick()
        idle(2)
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        assertEquals(15, activity.luckyBinding.luckSpin.spinState)
        // rewardAdLoadDone stays false after the failure.
        assertEquals(false, activity.viewModel.rewardAdLoadDone)
    }

    @Test
    fun weightedDrawNeverRepeatsUntilAllAreDrawn() {
        // clear() resets the pool, so draws made earlier in the process don't count.
        val pool = LuckyPool().apply { clear() }
        val drawn = List(pool.luckyItems.size) { pool.draw() }
        // N draws from N items return every index exactly once.
        assertEquals(pool.luckyItems.indices.toSet(), drawn.toSet())
        // Once every item has been drawn, draw returns -1.
        assertEquals(-1, pool.draw())
    }
}
