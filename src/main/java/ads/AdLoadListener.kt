/*
 * Receives an ad's load result and, when the ad closes, whether its reward was earned.
 */
package ads

/** Callbacks of the project's ads: each has a default, so a listener overrides only what it needs. */
interface AdLoadListener {
    fun onAdLoaded() {}
    fun onAdFailed() {}
    fun onAdClosed(rewarded: Boolean) {}
}
