/*
 * Likes a wallpaper, either directly or after the shared like reward ad. The view model listens to
 * LikeRewardAd for its whole life. The flags watchingAd and showAdWhenLoaded, set by the caller,
 * decide which ad events count. A closed ad that was watched toggles the like when a reward was
 * earned, then resets the flags and calls the onLiked, onFailed and onDone callbacks.
 */
package like

import ads.AdCallback
import ads.LikeRewardAd
import adsdk.AdUnit
import analytics.AnalyticsReporter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvobex.wallpaper.data.WallpaperStateStore
import com.valvobex.wallpaper.data.model.Wallpaper
import com.valvobex.wallpaper.ui.my.like.WallpaperLikedReport

/** Likes the wallpaper, after the like reward ad for users who are not VIP; the liked state is saved. */
class WallpaperLikeViewModel : ViewModel() {
    val wallpaper = MutableLiveData<Wallpaper>()
    var likedReport: WallpaperLikedReport? = null
    /**
     * Only while this is true does a closed ad lead to a like or a failure.
     */
    var watchingAd = false
    /**
     * True while a like waits for the ad to load so it can be shown at once.
     */
    var showAdWhenLoaded = false
    private var onLiked: () -> Unit = {}
    private var onFailed: () -> Unit = {}
    private var onDone: () -> Unit = {}

    /**
     * The listener is registered on the shared placement, so it gets events from every load and
     * show of LikeRewardAd.
     */
    private val adListener = object : AdCallback() {
        override fun onAdLoaded(oid: String, adId: AdUnit) {
            if (!showAdWhenLoaded) return
            // The flag is cleared before showing, so a later load does not show the ad again.
            showAdWhenLoaded = false
            // A show that is refused, for example because nothing is loaded, ends the like as
            // failed.
            if (!LikeRewardAd.show(rewarded = true)) likeFailed()
        }

        override fun onAdFailed(oid: String, errorMsg: String) {
            // A failure counts only while a like is waiting to show the ad.
            if (showAdWhenLoaded) likeFailed()
        }

        override fun onAdClosed(oid: String) {
            if (!watchingAd) return
            // rewarded is this listener's flag, which AdPlacement.show sets to false before each
            // show.
            if (rewarded) toggleLike { onLiked() } else onFailed()
            // Resets both flags after the outcome, so the next close of the shared ad is ignored.
            onLikeFailed()
            onDone()
        }
    }

    init {
        LikeRewardAd.addListener(adListener)
    }

    /**
     * LikeRewardAd outlives this view model, so without this call the listener would keep
     * receiving events after the view model is cleared.
     */
    override fun onCleared() = LikeRewardAd.removeListener(adListener)

    fun bindWallpaper(value: Wallpaper) {
        wallpaper.value = value
    }

    /** [onLiked] after a like earned by the ad, [onFailed] when it was not earned, [onDone] after either. */
    fun observeLikeResult(onLiked: () -> Unit, onFailed: () -> Unit, onDone: () -> Unit) {
        this.onLiked = onLiked
        this.onFailed = onFailed
        this.onDone = onDone
    }

    /** Likes or unlikes the wallpaper, saves it and calls back with the new liked state. */
    fun toggleLike(callback: (Int) -> Unit) {
        // With no wallpaper bound it returns and the callback is never called.
        val value = wallpaper.value ?: return
        // 1 becomes 0, and any other value becomes 1. For example, 0 becomes 1 and the callback
        // then gets 1.
        value.state.likedState = if (value.state.likedState == 1) 0 else 1
        // The new state is saved before the analytics event is logged and before the callback
        // runs.
        WallpaperStateStore.save(value)
        AnalyticsReporter.logEvent(
            "wallpaper_like",
            mapOf("key" to value.key, "liked" to value.state.likedState, "source" to likedReport?.source, "page" to likedReport?.page)
        )
        callback(value.state.likedState)
    }

    /** Drops the pending ad like. */
    fun onLikeFailed() {
        watchingAd = false
        showAdWhenLoaded = false
    }

    /**
     * The ad-side failure: it resets the flags and then reports a failure and then done.
     */
    private fun likeFailed() {
        onLikeFailed()
        onFailed()
        onDone()
    }
}
