/*
 * Tracks whether the editors' interstitial is loaded. preload requests it and sets isLoaded from
 * the result; no other code can change isLoaded.
 */
package ads

import android.app.Activity
import adnetwork.AdNetwork

/** The full-screen ad of the DIY editors, preloaded when an editor opens. */
object InterstitialAdManager {
    const val UNIT_ID = "diy_interstitial"
    var isLoaded = false
        private set

    /** Loads unless one is ready; [reload] loads again anyway. */
    fun preload(activity: Activity, reload: Boolean) {
        if (!isLoaded || reload) AdNetwork.load(UNIT_ID) { error -> isLoaded = error == null }
    }
}
