package ads

import android.app.Activity
import adnetwork.AdNetwork

/** The banner ad shared by the screens: preloaded so it is ready when a screen shows it. */
class BannerAdManager private constructor() {
    var isLoaded = false
        private set

    fun preload(activity: Activity) {
        if (!isLoaded) AdNetwork.load(UNIT_ID) { error -> isLoaded = error == null }
    }

    companion object {
        const val UNIT_ID = "banner"
        val instance by lazy { BannerAdManager() }
    }
}
