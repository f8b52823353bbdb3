/*
 * One ad slot on the ad network, and the list of the app's slots. A slot loads at most one ad at a
 * time, turns a load result into listener calls, and uses up the loaded ad on a full-screen or
 * banner show. Each show needs a new load first. Listeners are called over a copy of the list, so
 * they can remove themselves from inside a callback.
 */
package placement

import ads.AdCallback
import ads.DetailBannerAd
import ads.DetailEnterAd
import ads.DetailExitAd
import ads.DownloadAd
import ads.LikeRewardAd
import ads.MysteryRewardAd
import ads.PushEnterAd
import ads.PushExitAd
import ads.SetSuccessAd
import ads.SetWallpaperAd
import ads.UnlockRewardAd
import adnetwork.AdNetwork
import adsdk.AdUnit
import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import premium.PremiumStatus
import java.lang.ref.WeakReference

/** One ad slot on the ad network: loads, shows full screen or as a banner, and tells its listeners. */
open class AdPlacement(val oid: String, private val noAdsForVip: Boolean = true) {
    /**
     * True between a successful load and the next show.
     */
    protected var loaded = false
    protected var loading = false
    /**
     * A weak reference, so the slot does not keep the loading activity alive for a later show.
     */
    private var host: WeakReference<Activity>? = null
    private val listeners = mutableListOf<AdCallback>()

    fun isLoaded() = loaded

    fun addListener(listener: AdCallback) {
        listeners += listener
    }

    fun removeListener(listener: AdCallback) {
        listeners -= listener
    }

    /**
     * Drops all listeners. The load state is kept.
     */
    fun release() = listeners.clear()

    /** Starts loading; false when refused (VIP users get no ads, unless [noAdsForVip] is false). */
    fun load(activity: Activity? = null): Boolean {
        if (noAdsForVip && PremiumStatus.isVip()) return false
        // The host is replaced even when a load is already in progress or done, so a later show
        // uses the newest activity.
        host = WeakReference(activity)
        // A second call during a load, or after one, starts no new request but still returns true.
        if (loaded || loading) return true
        loading = true
        AdNetwork.load(oid) { error ->
            loading = false
            // A null error means success, and every listener then gets onAdLoaded. Otherwise every
            // listener gets onAdFailed with the error.
            loaded = error == null
            each { if (error == null) it.onAdLoaded(oid, AdUnit(oid)) else it.onAdFailed(oid, error) }
        }
        return true
    }

    /** Shows the loaded ad full screen over [activity] (by default the one that loaded it); false when none is loaded. */
    fun show(activity: Activity? = host?.get(), rewarded: Boolean): Boolean {
        if (!loaded || activity == null) return false
        // Marks the ad as used before showing it, so a second call returns false until the next
        // load.
        loaded = false
        // Sets every listener's reward flag to false, so a reward from an earlier show does not
        // carry over.
        each { it.rewarded = false }
        AdNetwork.showFullScreen(activity, oid, rewarded, object : AdNetwork.Listener {
            override fun onOpened() = each { it.onAdOpened(oid) }
            override fun onRewarded() = each { it.onAdRewarded(oid) }
            override fun onClosed() = each { it.onAdClosed(oid) }
        })
        return true
    }

    /** Puts the loaded banner into [parent] until [lifecycle] ends; a destroyed [lifecycle] takes none. */
    fun show(lifecycle: Lifecycle, parent: ViewGroup) {
        // The loaded ad stays available when the lifecycle is already destroyed.
        if (!loaded || lifecycle.currentState == Lifecycle.State.DESTROYED) return
        loaded = false
        // The banner goes into parent and is tied to the given lifecycle.
        AdNetwork.showIn(parent, lifecycle, oid)
    }

    private fun each(action: (AdCallback) -> Unit) = listeners.toList().forEach(action)
}

object AdPlacements {
    /**
     * Built on first access.
     */
    val placements: List<AdPlacement> by lazy {
        listOf(
            DetailBannerAd, DetailEnterAd, DetailExitAd, DownloadAd, LikeRewardAd, MysteryRewardAd,
            PushEnterAd, PushExitAd, SetSuccessAd, SetWallpaperAd, UnlockRewardAd
        )
    }
}
