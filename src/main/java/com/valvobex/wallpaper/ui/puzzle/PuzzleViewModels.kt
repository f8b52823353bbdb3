/*
 * PuzzleActivity gets these ViewModels through viewModels(). PuzzleViewModel carries the coin
 * LiveData from CoinRepository and two flags: showRewardAd sets them, and adListener reads them.
 * PuzzleRewardViewModel preloads the reward ad and exposes the coin reward result that the
 * activity animates.
 */
package com.valvobex.wallpaper.ui.puzzle

import ads.PuzzleRewardAd
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvobex.wallpaper.data.CoinRepository
import common.Resource

/** The game's coins and ad state: one reward ad at a time. */
class PuzzleViewModel : ViewModel() {
    val repo = CoinRepository
    val coins: LiveData<Int> = repo.coinsLiveData
    /**
     * Set for coin ads only; adShowing covers every other kind, and showRewardAd refuses while
     * either flag is true.
     */
    var rewardPending = false
    var adShowing = false

    fun onHintAdDone() {
        adShowing = false
    }

    fun resumeAfterAd() {
        adShowing = false
    }
}

/** The coin reward: (balance before, coins added) once earned; loadReward preloads the reward ad. */
class PuzzleRewardViewModel : ViewModel() {
    val rewardResult = MutableLiveData<Resource<Pair<Int, Int>>>()

    fun loadReward() = PuzzleRewardAd.load()
}

/** Whether the page shows a native ad. */
class PuzzleAdViewModel : ViewModel() {
    val hasAd = MutableLiveData(false)

    fun update(hasAdView: Boolean) {
        hasAd.value = hasAdView
    }
}
