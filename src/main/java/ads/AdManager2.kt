/*
 * Holds one native ad, shared through the lazy singleton. load requests the ad unless one is
 * already loaded or a request is in flight. When the request ends, it hands the result once to
 * every queued listener and empties the queue. show places the loaded ad, keeps its view for
 * destroy and clears loaded, so a second show needs a new load.
 */
package ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import adnetwork.AdNetwork
import app.wallpaper.setas.AdLoadCallback

/** The native ad of the set-as dialogs. */
class AdManager2 private constructor() {
    private var loaded = false
    private var loading = false
    private var adView: View? = null
    private val listeners = mutableListOf<AdLoadCallback>()

    fun isLoaded() = loaded

    fun addListener(listener: AdLoadCallback) {
        listeners.add(listener)
    }

    fun load(activity: Activity) {
        // Listeners added while a request is running still hear its result, because the queue is
        // read only when the request ends.
        if (loaded || loading) return
        loading = true
        AdNetwork.load(UNIT_ID) { error ->
            loading = false
            loaded = error == null
            val current = listeners.toList()
            listeners.clear()
            if (error == null) current.forEach { it.onAdLoaded() }
            else current.forEach { it.onAdFailed(AdError(3, error)) }
        }
    }

    /** Puts the loaded ad into [adParent]; it is taken out when [lifecycle] is destroyed. */
    fun show(lifecycle: Lifecycle, adParent: ViewGroup) {
        if (!loaded) return
        adView = AdNetwork.showIn(adParent, lifecycle, UNIT_ID)
        loaded = false
    }

    fun destroy() {
        (adView?.parent as? ViewGroup)?.removeView(adView)
        adView = null
        listeners.clear()
    }

    companion object {
        const val UNIT_ID = "set_as_native"
        val instance by lazy { AdManager2() }
    }
}
