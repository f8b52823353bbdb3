/*
 * Builds a parallax DIY wallpaper. loadLayers mirrors the canvas's layers and active layer into
 * the wallpaper and publishes the active layer's power for the bars. The made map keeps one
 * ParallaxLayer per url, so a layer's power survives undo and redo. saveWallpaper opens the upload
 * screen with type 3.
 */
package parallax

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import cache.AppCache
import com.valvobex.wallpaper.data.model.diy.DiyParallaxWallpaper
import com.valvobex.wallpaper.data.model.diy.ParallaxLayer
import com.valvobex.wallpaper.data.model.diy.ParallaxPower
import com.valvobex.wallpaper.ui.diy.make.DiyMakeView
import com.valvobex.wallpaper.ui.diy.utils.openDiyUpload
import kotlinx.coroutines.flow.combine

/** The parallax wallpaper being made: its layers follow the canvas's layers. */
class ParallaxViewModel(application: Application) : AndroidViewModel(application) {
    val diyWallpaper = DiyParallaxWallpaper()

    /** The power of the canvas's active layer, for the bars. */
    val layerPower = MutableLiveData<ParallaxPower>()
    val saveResult = MutableLiveData<Boolean>()
    /**
     * The source is read once, when the view model is created.
     */
    val extra = Bundle().apply { putString("source", AppCache.getString("source")) }
    private val made = HashMap<String, ParallaxLayer>()

    /** Keeps the layers in step with the canvas (add, undo, redo) until the screen closes. */
    suspend fun loadLayers() {
        // Runs again when either the layer list or the active uri changes, and suspends until the
        // calling coroutine ends.
        combine(DiyMakeView.layers, DiyMakeView.activeUri) { uris, active -> uris to active }.collect { (uris, active) ->
            diyWallpaper.layers.clear()
            // Layers that are reused keep their ParallaxPower, because made returns the same
            // object for the same url.
            uris.forEach { uri -> diyWallpaper.layers.add(made.getOrPut(uri.toString()) { ParallaxLayer(uri.toString()) }) }
            // When no layer matches the active uri, including a null one, layerPower keeps its
            // last value.
            diyWallpaper.layers.find { it.url == active?.toString() }?.let { layerPower.value = it.power }
        }
    }

    /** Saves the wallpaper and goes on to the upload screen. */
    fun saveWallpaper() {
        // Starts the upload screen from the application context.
        getApplication<Application>().openDiyUpload(diyWallpaper, 3, AppCache.getString("source"))
        // Set after the upload screen is started, so observers can react, for example by closing
        // this screen.
        saveResult.value = true
    }
}
