package ads

import adnetwork.AdNetwork
import adunit.AdUnitRegistry
import adunit.PlacedAd
import android.app.Activity

/** A full-screen (rewarded) ad of one placement; listeners get loaded, failed and closed(rewarded). */
open class RewardAd(private val placement: String) : PlacedAd {
    private var loaded = false
    private var loading = false
    private val listeners = mutableListOf<AdLoadListener>()

    init {
        AdUnitRegistry.units.add(this)
    }

    override fun placementId() = placement

    fun isLoaded() = loaded

    fun addListener(listener: AdLoadListener) {
        listeners.add(listener)
    }

    fun clearListeners() = listeners.clear()

    /** Starts a load unless one is loaded or loading; true when the ad is or will be ready. */
    fun load(activity: Activity? = null): Boolean {
        if (loaded || loading) return true
        loading = true
        AdNetwork.load(placement) { error ->
            loading = false
            loaded = error == null
            listeners.toList().forEach { if (error == null) it.onAdLoaded() else it.onAdFailed() }
        }
        return true
    }

    /** Shows the loaded ad; false when none is loaded. */
    fun show(activity: Activity, rewarded: Boolean): Boolean {
        if (!loaded) return false
        loaded = false
        var earned = false
        AdNetwork.showFullScreen(activity, placement, rewarded, object : AdNetwork.Listener {
            override fun onRewarded() {
                earned = true
            }

            override fun onClosed() = listeners.toList().forEach { it.onAdClosed(earned) }
        })
        return true
    }

    override fun destroy() {
        loaded = false
        loading = false
        listeners.clear()
    }
}

/** The lucky wheel's reward ad. */
object SpinRewardAd : RewardAd("spin_page_reward")

/** The puzzle game's reward ad (lives, hints, coins), preloaded by the detail screen. */
object PuzzleRewardAd : RewardAd("puzzle_reward")
