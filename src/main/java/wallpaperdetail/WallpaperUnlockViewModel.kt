/*
 * Shares one wallpaper between a screen's previews and turns an unlock signal into a saved,
 * unlocked state. Setting unlockSuccess runs the unlock through the overridden setValue. That
 * marks the bound wallpaper unlocked, saves it, then emits unlocked and a wallpaper_unlocked
 * message. likedChanged and message are read-only views of private LiveData that only this class
 * writes.
 */
package wallpaperdetail

import analytics.AnalyticsReporter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.WallpaperStateStore
import com.valvobex.wallpaper.data.model.Wallpaper
import event.Event

/** The screen's wallpaper for its previews, and the unlock by the mystery gift ad. */
class WallpaperUnlockViewModel : ViewModel() {
    val wallpaper = MutableLiveData<Wallpaper>()
    private val _unlocked = MutableLiveData<Event<Unit>>()
    val unlocked: LiveData<Event<Unit>> = _unlocked
    private val _likedChanged = MutableLiveData<Event<Int>>()
    val likedChanged: LiveData<Event<Int>> = _likedChanged
    private val _message = MutableLiveData<Event<Int>>()
    val message: LiveData<Event<Int>> = _message

    /** Posting here unlocks the wallpaper and saves it. */
    val unlockSuccess = object : MutableLiveData<Event<Unit>>() {
        override fun setValue(value: Event<Unit>?) {
            // The signal is stored first. If no wallpaper is bound, the unlock stops there.
            super.setValue(value)
            val current = wallpaper.value ?: return
            current.state.unlocked = true
            WallpaperStateStore.save(current)
            _unlocked.value = Event(Unit)
            // message carries a string resource id for the screen to show.
            _message.value = Event(R.string.wallpaper_unlocked)
        }
    }

    /** 272: unlocked by the gift ad; 256: the unlock failed. */
    fun reportUnlock(code: Int) =
        AnalyticsReporter.logEvent("wallpaper_unlock", mapOf("key" to wallpaper.value?.key, "code" to code))

    /**
     * Republished as a one-shot Event, so each change is handled only once.
     */
    fun updateLikedState(likedState: Int) {
        _likedChanged.value = Event(likedState)
    }
}
