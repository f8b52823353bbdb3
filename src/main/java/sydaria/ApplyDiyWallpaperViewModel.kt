/*
 * Backs the apply dialog for a DIY wallpaper. The three set methods map to the WallpaperManager
 * home flag, lock flag or both. Video, parallax and gravity wallpapers only fire their own event
 * for the dialog and ignore the flags. Any other kind fires loadingEvent, sets its imgUrl through
 * SetAsViewModel.setImage and then posts an ApplyResult. Nothing happens while wallpaper is null.
 */
package sydaria

import android.app.Application
import android.app.WallpaperManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.wallpaper.setas.SetAsViewModel
import com.valvobex.wallpaper.data.model.diy.DiyGravityWallpaper
import com.valvobex.wallpaper.data.model.diy.DiyParallaxWallpaper
import com.valvobex.wallpaper.data.model.diy.DiyVideoWallpaper
import com.valvobex.wallpaper.data.model.diy.DiyWallpaper
import event.Event
import kotlinx.coroutines.launch

/**
 * apply always passes true for showMessage.
 */
class ApplyResult(val success: Boolean, val showMessage: Boolean)

class ApplyDiyWallpaperViewModel(application: Application) : AndroidViewModel(application) {
    var wallpaper: DiyWallpaper? = null

    val loadingEvent = MutableLiveData<Event<Unit>>()
    val resultEvent = MutableLiveData<Event<ApplyResult>>()
    val videoEvent = MutableLiveData<Event<Unit>>()
    val parallaxEvent = MutableLiveData<Event<Unit>>()
    val gravityEvent = MutableLiveData<Event<Unit>>()

    fun setAsWallpaper() = apply(WallpaperManager.FLAG_SYSTEM)

    fun setAsLockScreen() = apply(WallpaperManager.FLAG_LOCK)

    /**
     * The two flags are OR'd together, so one call sets both the home and the lock screen.
     */
    fun setAsBoth() = apply(WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK)

    /** Live kinds go to the system picker through the dialog; a static one's image is set here. */
    private fun apply(flags: Int) {
        when (val current = wallpaper ?: return) {
            is DiyVideoWallpaper -> videoEvent.value = Event(Unit)
            is DiyParallaxWallpaper -> parallaxEvent.value = Event(Unit)
            is DiyGravityWallpaper -> gravityEvent.value = Event(Unit)
            else -> {
                loadingEvent.value = Event(Unit)
                viewModelScope.launch {
                    val success = SetAsViewModel.setImage(getApplication(), current.imgUrl, flags)
                    // Posted after the suspending set returns, on the view model scope's main
                    // dispatcher, so a plain value assignment is allowed.
                    resultEvent.value = Event(ApplyResult(success, true))
                }
            }
        }
    }
}
