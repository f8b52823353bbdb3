/*
 * Keeps one banner, shared through the lazy singleton instance. A successful load sets the ready
 * flag. attachAd and showAd use it up: they place the ad and clear the flag, so each load is shown
 * at most once. Screens register containers in adContainers and queue work with addListener.
 * loadAd(activity) runs that queue when the load succeeds and drops it when it fails.
 */
package ads

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import adnetwork.AdNetwork
import app.wallpaper.setas.AdLoadCallback

/** The banner ad of the DIY screens, shown in the containers the screens register. */
class AdManager private constructor() {
    val adContainers = mutableListOf<ViewGroup>()

    /** The screen that last took the ad. */
    var activityName = ""
    /**
     * True from a successful load until the next attach; a failed load also clears it.
     */
    private var ready = false
    private val listeners = mutableListOf<() -> Unit>()

    fun isAdReady() = ready

    fun loadAd(callback: AdLoadCallback) {
        AdNetwork.load(UNIT_ID) { error ->
            ready = error == null
            if (error == null) callback.onAdLoaded() else callback.onAdFailed(AdError(3, error))
        }
    }

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    /** Loads for the listeners, which run once an ad is ready; true as they take over. */
    fun loadAd(activity: Activity): Boolean {
        loadAd(object : AdLoadCallback {
            // The list is copied and cleared before the listeners run, so a listener added during
            // the loop waits for a later load.
            override fun onAdLoaded() = listeners.toList().also { listeners.clear() }.forEach { it() }
            override fun onAdFailed(adError: AdError) = listeners.clear()
        })
        return true
    }

    /** Puts the ready ad into [container]; it is taken out when [lifecycle] is destroyed. */
    fun attachAd(lifecycle: Lifecycle, container: ViewGroup) {
        if (!ready) return
        AdNetwork.showIn(container, lifecycle, UNIT_ID)
        ready = false
    }

    /** Shows a ready ad in the last registered container of [activity]; false when none is ready. */
    fun showAd(activity: Activity): Boolean {
        val container = adContainers.lastOrNull() ?: return false
        // The activity's lifecycle is needed so the ad can be removed when the activity is
        // destroyed.
        if (!ready || activity !is LifecycleOwner) return false
        activityName = activity.javaClass.simpleName
        attachAd(activity.lifecycle, container)
        return true
    }

    companion object {
        const val UNIT_ID = "diy_banner"
        val instance by lazy { AdManager() }
    }
}
