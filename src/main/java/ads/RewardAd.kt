/*
 * Adapts the AdPlacement callbacks to the simpler AdLoadListener. Every instance is added to
 * AdUnitRegistry when it is built, so screens can find it by placementId and destroy it.
 */
package ads

import adsdk.AdUnit
import adunit.AdUnitRegistry
import adunit.PlacedAd
import placement.AdPlacement

/** A rewarded ad slot (for VIP users too) whose listeners get loaded, failed and closed(rewarded). */
open class RewardAd(placement: String) : AdPlacement(placement, noAdsForVip = false), PlacedAd {
    init {
        AdUnitRegistry.units.add(this)
    }

    override fun placementId() = oid

    /**
     * Each listener gets its own AdCallback, so the rewarded value passed on close is the one set
     * by that wrapper's own onAdRewarded.
     */
    fun addListener(listener: AdLoadListener) = addListener(object : AdCallback() {
        override fun onAdLoaded(oid: String, adId: AdUnit) = listener.onAdLoaded()
        override fun onAdFailed(oid: String, errorMsg: String) = listener.onAdFailed()
        override fun onAdClosed(oid: String) = listener.onAdClosed(rewarded)
    })

    fun clearListeners() = release()

    override fun destroy() {
        // Both flags are reset before release, so the next load starts fresh.
        loaded = false
        loading = false
        release()
    }
}

/** The lucky wheel's reward ad. */
object SpinRewardAd : RewardAd("spin_page_reward")

/** The puzzle game's reward ad (lives, hints, coins), preloaded by the detail screen. */
object PuzzleRewardAd : RewardAd("puzzle_reward")
