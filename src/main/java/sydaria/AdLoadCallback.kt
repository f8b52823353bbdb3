/*
 * Passes the setas ad-load callbacks on to ApplyDiyWallpaperDialog. A failed load is ignored, so
 * the dialog simply shows no ad.
 */
package sydaria

import ads.AdError
import app.wallpaper.setas.AdLoadCallback as AdLoadListener

/** Shows the dialog's ad once it has loaded. */
class AdLoadCallback(private val dialog: ApplyDiyWallpaperDialog) : AdLoadListener {
    override fun onAdLoaded() = dialog.showAd()

    override fun onAdFailed(adError: AdError) {}
}
