/*
 * Loads the wheel page's native ad and hands each result once to the listeners queued by then.
 * showIn uses up a loaded ad: it places the ad in a container and removes that container from
 * adContainers in the callback it gives to AdNetwork.showIn.
 */
package ads

import adnetwork.AdNetwork
import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle

/** The native ad of the lucky wheel page, placed in one of [adContainers]. */
object SpinNativeAd {
    private const val UNIT_ID = "spin_page_native"
    val adContainers = mutableListOf<ViewGroup>()
    var lastPageName: String? = null
    private var loaded = false
    private val listeners = mutableListOf<AdLoadListener>()

    fun isLoaded() = loaded

    fun addListener(listener: AdLoadListener) {
        listeners.add(listener)
    }

    /**
     * Each call starts its own request, and the queue is emptied by whichever request ends first.
     */
    fun load(activity: Activity) {
        AdNetwork.load(UNIT_ID) { error ->
            loaded = error == null
            val current = listeners.toList()
            listeners.clear()
            current.forEach { if (error == null) it.onAdLoaded() else it.onAdFailed() }
        }
    }

    /** Puts the loaded ad into [container]; it leaves when [lifecycle] is destroyed. */
    fun showIn(lifecycle: Lifecycle, container: ViewGroup) {
        if (!loaded) return
        // loaded is cleared before the ad is shown, so a repeat call returns at once until the
        // next load.
        loaded = false
        AdNetwork.showIn(container, lifecycle, UNIT_ID) { adContainers.remove(container) }
    }
}
