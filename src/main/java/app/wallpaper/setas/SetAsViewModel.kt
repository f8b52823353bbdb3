/*
 * Sets the chosen wallpaper on the home screen, the lock screen or both. A live kind only fires
 * its own one-shot event for the observing screen to handle. A static image posts a loading event,
 * is read and set on an IO thread, then reports a SetResult. The companion's helpers need only a
 * Context.
 */
package app.wallpaper.setas

import android.app.Application
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valvobex.wallpaper.data.WallpaperStateStore
import com.valvobex.wallpaper.data.model.AnimWallpaper
import com.valvobex.wallpaper.data.model.GravityWallpaper
import com.valvobex.wallpaper.data.model.ParallaxWallpaper
import com.valvobex.wallpaper.data.model.VideoWallpaper
import com.valvobex.wallpaper.data.model.Wallpaper
import config.RemoteConfig
import event.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.InputStream
import java.net.URL

/**
 * showToast is true on every failure, and on success unless the remote set_success_page value is
 * 1.
 */
class SetResult(val success: Boolean, val showToast: Boolean)

class SetAsViewModel(application: Application) : AndroidViewModel(application) {
    var source: String = ""
    var wallpaper: Wallpaper? = null

    private val _showLoading = MutableLiveData<Event<Unit>>()
    val showLoading: LiveData<Event<Unit>> = _showLoading
    private val _setResultEvent = MutableLiveData<Event<SetResult>>()
    val setResultEvent: LiveData<Event<SetResult>> = _setResultEvent
    private val _videoWallpaperEvent = MutableLiveData<Event<Unit>>()
    val videoWallpaperEvent: LiveData<Event<Unit>> = _videoWallpaperEvent
    private val _parallaxEvent = MutableLiveData<Event<Unit>>()
    val parallaxEvent: LiveData<Event<Unit>> = _parallaxEvent
    private val _gravityEvent = MutableLiveData<Event<Unit>>()
    val gravityEvent: LiveData<Event<Unit>> = _gravityEvent
    private val _animEvent = MutableLiveData<Event<Unit>>()
    val animEvent: LiveData<Event<Unit>> = _animEvent

    fun setAsHomeScreen() = setAs(WallpaperManager.FLAG_SYSTEM)

    fun setAsLockScreen() = setAs(WallpaperManager.FLAG_LOCK)

    fun setAsBothScreen() = setAs(WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK)

    /** Live kinds go to the system picker through the fragment; a static one is set here. */
    private fun setAs(flags: Int) {
        // Any wallpaper that is none of the four live types is treated as a static image and read
        // from its url.
        when (val current = wallpaper ?: return) {
            is VideoWallpaper -> _videoWallpaperEvent.value = Event(Unit)
            is ParallaxWallpaper -> _parallaxEvent.value = Event(Unit)
            is GravityWallpaper -> _gravityEvent.value = Event(Unit)
            is AnimWallpaper -> _animEvent.value = Event(Unit)
            else -> {
                _showLoading.value = Event(Unit)
                // viewModelScope runs on the main dispatcher, so the result LiveData is set on the
                // main thread; setImage switches to IO by itself.
                viewModelScope.launch {
                    val success = setImage(getApplication(), current.url, flags)
                    // For example, a success with the value 0 still shows a toast; only a success
                    // with 1 gives false.
                    val showToast = !success || RemoteConfig.getString("set_success_page") != "1"
                    _setResultEvent.value = Event(SetResult(success, showToast))
                }
            }
        }
    }

    suspend fun setWallpaperAsSet(wallpaper: Wallpaper) = WallpaperStateStore.save(wallpaper)

    suspend fun setWallpaperAsSetFail(wallpaper: Wallpaper) = WallpaperStateStore.save(wallpaper)

    companion object {
        private const val ASSET_PATH = "/android_asset/"

        /** Opens [url]: a file path, file: (assets too), content: or http(s): address. */
        fun open(context: Context, url: String): InputStream? {
            val uri = Uri.parse(url)
            return when {
                uri.path.orEmpty().startsWith(ASSET_PATH) -> context.assets.open(uri.path!!.removePrefix(ASSET_PATH))
                // No scheme means a bare path, such as /sdcard/a.jpg, which is read as a file.
                uri.scheme == null -> File(url).inputStream()
                // These schemes go through the ContentResolver. Any other scheme, such as http, is
                // opened as a blocking URL stream.
                uri.scheme in listOf("content", "file", "android.resource") -> context.contentResolver.openInputStream(uri)
                else -> URL(url).openStream()
            }
        }

        /** Reads the image at [url] (see [open]); null when it cannot. */
        fun readImage(context: Context, url: String): Bitmap? = try {
            // use closes the stream even when decoding throws; a null stream or data that cannot
            // be decoded gives null.
            open(context, url)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            // Any failure to open or decode is logged and becomes null.
            Log.e("SetAsViewModel", "cannot read $url", e)
            null
        }

        /** Sets the image at [url] on [flags]; false when it cannot be read or set. */
        suspend fun setImage(context: Context, url: String, flags: Int): Boolean = withContext(Dispatchers.IO) {
            // An image that cannot be read returns false before WallpaperManager is touched.
            val bitmap = readImage(context, url) ?: return@withContext false
            try {
                val manager = WallpaperManager.getInstance(context)
                // From API 24 the flags are honoured, with no crop hint and backup allowed. Older
                // versions take no flags, so every target sets the same wallpaper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) manager.setBitmap(bitmap, null, true, flags) else manager.setBitmap(bitmap)
                true
            } catch (e: Exception) {
                Log.e("SetAsViewModel", "cannot set $url", e)
                false
            }
        }
    }
}
