/*
 * Receives the outcome of one ad load: success, or failure with an AdError.
 */
package app.wallpaper.setas

import ads.AdError

interface AdLoadCallback {
    fun onAdLoaded()
    fun onAdFailed(adError: AdError)
}
