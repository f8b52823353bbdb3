/*
 * Holds the detail screen's wallpaper and drives its unlock paths. bindWallpaper must come first:
 * every lock check reads wallpaper.value with its saved state, and an unlocked state makes all of
 * them false. The unlock reward ad reports back through a listener that stays registered from init
 * to onCleared. loadAssets downloads the image, plus the video for video wallpapers, into filesDir
 * on the IO dispatcher, then emits progress and completion events on the main thread. Any change
 * the opening screen must reload sets refreshData.
 */
package wallpaperdetail

import ads.AdCallback
import ads.MysteryRewardAd
import ads.UnlockRewardAd
import adsdk.AdUnit
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.wallpaper.setas.SetAsViewModel
import com.valvobex.wallpaper.data.CoinRepository
import com.valvobex.wallpaper.data.WallpaperStateStore
import com.valvobex.wallpaper.data.model.VideoWallpaper
import com.valvobex.wallpaper.data.model.Wallpaper
import event.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** The detail screen's wallpaper: its lock, the unlock reward ad, its files and the set result. */
open class WallpaperDetailViewModel(application: Application) : AndroidViewModel(application) {
    var source = ""
    /**
     * Set by unlockByAd and cleared when the ad closes. While it is false the listener ignores
     * loads and closes, so ad events this screen didn't ask for change nothing.
     */
    var watchingAd = false
    /** Handed back to the opener: the wallpaper's state changed here, so its list reloads. */
    var refreshData = false
    val wallpaper = MutableLiveData<Wallpaper>()
    val coins: LiveData<Int> = CoinRepository.coinsLiveData
    val closeEvent = MutableLiveData<Event<Unit>>()
    val luckyVisible = MutableLiveData<Boolean>()
    val showSetAsDialog = MutableLiveData<Event<Unit>>()
    val showPuzzle = MutableLiveData<Event<Unit>>()
    /** The page to open after a successful set ("subsequent_page" of the set-as result). */
    val setWallpaperSuccess = MutableLiveData<Event<String>>()
    val unlockStateChanged = MutableLiveData<Event<Unit>>()
    val assetsLoaded = MutableLiveData<Event<Unit>>()
    val downloading = MutableLiveData<Event<Boolean>>()
    val likeTrigger = MutableLiveData<Event<Unit>>()

    private val unlockAdListener = object : AdCallback() {
        override fun onAdLoaded(oid: String, adId: AdUnit) {
            // A load started by unlockByAd is shown as soon as the ad is ready.
            if (watchingAd) UnlockRewardAd.show(rewarded = true)
        }

        override fun onAdClosed(oid: String) {
            if (!watchingAd) return
            // Cleared before the reward check, so a second close event does nothing.
            watchingAd = false
            // rewarded comes from AdCallback. Without the reward, closing the ad leaves the
            // wallpaper locked.
            if (rewarded) unlock()
        }
    }

    init {
        UnlockRewardAd.addListener(unlockAdListener)
    }

    /**
     * Removes the listener added in init, so the shared ad object stops calling into this view
     * model.
     */
    override fun onCleared() = UnlockRewardAd.removeListener(unlockAdListener)

    /** Binds [value] with its saved liked, set and unlocked state. */
    fun bindWallpaper(value: Wallpaper) {
        wallpaper.value = WallpaperStateStore.read(value)
    }

    /**
     * Null when no wallpaper is bound or it is already unlocked, and that makes every lock check
     * below false.
     */
    private fun lock() = wallpaper.value?.takeUnless { it.state.unlocked }?.lock

    /**
     * Coin locks are not counted here; isUnlockByCoin reports them separately.
     */
    fun isLocked() = isUnlockByAd() || isUnlockByPuzzle()

    fun isUnlockByAd() = lock()?.rewardAd == true

    fun isUnlockByPuzzle() = lock()?.puzzle == true

    /**
     * Needs both the unlockByCoin flag and a positive coinCount. A coinCount of 0, or no lock at
     * all, means there is no coin price.
     */
    fun isUnlockByCoin() = wallpaper.value?.unlockByCoin == true && (lock()?.coinCount ?: 0) > 0

    fun isMysteryUnlock() = wallpaper.value?.hasMysteryAndUnlock == true

    /** Shows the unlock reward ad ([mystery]: the mystery gift ad), or loads it and shows it once loaded. */
    fun unlockByAd(activity: Activity, mystery: Boolean) {
        val ad = if (mystery) MysteryRewardAd else UnlockRewardAd
        watchingAd = true
        // show returns false when no ad is ready. load follows, and for UnlockRewardAd the
        // listener's onAdLoaded then shows it because watchingAd is already set.
        if (!ad.show(activity, true)) ad.load(activity)
    }

    /**
     * Saves the unlock first so later reads through WallpaperStateStore see it. It then flags
     * refreshData and notifies the screen.
     */
    private fun unlock() {
        val value = wallpaper.value ?: return
        // The bound object is changed in place, which doesn't notify wallpaper's observers;
        // unlockStateChanged does that.
        value.state.unlocked = true
        WallpaperStateStore.save(value)
        refreshData = true
        unlockStateChanged.value = Event(Unit)
    }

    /** Fetches the wallpaper's files into local storage ([force]: again, and the state is read anew). */
    fun loadAssets(context: Context, force: Boolean) {
        val value = wallpaper.value ?: return
        // Emitted before the coroutine starts. The matching false comes only after every file has
        // been tried.
        downloading.value = Event(true)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Empty URLs are dropped before indexing, so index 0 is the first URL that is
                // present. A wallpaper with no image url and key k gets its video as
                // wallpapers/k_0.
                listOf(value.url, (value as? VideoWallpaper)?.videoUrl.orEmpty()).filter { it.isNotEmpty() }
                    .forEachIndexed { i, url ->
                        val file = File(context.filesDir, "wallpapers/${value.key}_$i")
                        // A file already on disk is reused unless force is set. A failed download
                        // is swallowed for that file only, so the next file is still tried.
                        if (force || !file.exists()) runCatching { fetch(context, url, file) }
                    }
            }
            if (force) {
                WallpaperStateStore.read(value)
                refreshData = true
            }
            // These three events fire even when some or all downloads failed.
            downloading.value = Event(false)
            assetsLoaded.value = Event(Unit)
            unlockStateChanged.value = Event(Unit)
        }
    }

    private fun fetch(context: Context, url: String, file: File) {
        // A null stream skips the file, and no file is created.
        val input = SetAsViewModel.open(context, url) ?: return
        // Creates the wallpapers directory the first time it's needed.
        file.parentFile?.mkdirs()
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
    }

    /** Reads the set-as dialog's result: after a successful set, the page it names opens. */
    fun onSetAsResult(result: Bundle) {
        // A result with no subsequent_page emits nothing.
        result.getString("subsequent_page")?.let { setWallpaperSuccess.value = Event(it) }
    }
}
