/*
 * Shares one banner through the lazy singleton. preload requests quietly when nothing is loaded.
 * load always requests, reports the result once to the queued listeners, then empties the queue.
 * show places the banner and clears isLoaded.
 */
package ads

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import adnetwork.AdNetwork
import app.wallpaper.setas.AdLoadCallback

/** The banner ad shared by the screens: preloaded so it is ready when a screen shows it. */
class BannerAdManager private constructor() {
    var isLoaded = false
        private set

    fun preload(activity: Activity) {
        // A failed preload only leaves isLoaded false; no listener hears of it.
        if (!isLoaded) AdNetwork.load(UNIT_ID) { error -> isLoaded = error == null }
    }

    private val listeners = mutableListOf<AdLoadCallback>()

    fun addListener(listener: AdLoadCallback) {
        listeners.add(listener)
    }

    /** Starts a load whose end the listeners hear; true as the listeners take over. */
    fun load(activity: Activity): Boolean {
        AdNetwork.load(UNIT_ID) { error ->
            isLoaded = error == null
            // The list is copied and then cleared, so listeners added during the callbacks wait
            // for the next load.
            val current = listeners.toList()
            listeners.clear()
            current.forEach { if (error == null) it.onAdLoaded() else it.onAdFailed(AdError(3, error)) }
        }
        return true
    }

    /** Puts the loaded banner into [container]; it is taken out when [lifecycle] is destroyed. */
    fun show(lifecycle: Lifecycle, container: ViewGroup) {
        if (!isLoaded) return
        AdNetwork.showIn(container, lifecycle, UNIT_ID)
        isLoaded = false
    }

    companion object {
        const val UNIT_ID = "banner"
        val instance by lazy { BannerAdManager() }
    }
}
