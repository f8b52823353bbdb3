/*
 * Ad banner wiring for the gravity screen. BannerAdListener puts a loaded banner into its
 * container, and in both outcomes it hands the activity a BannerCallback. When that callback runs,
 * it shows the ad row only if the row has children.
 */
package gravity

import ads.AdError
import ads.BannerAdManager
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import app.wallpaper.setas.AdLoadCallback
import com.valvobex.wallpaper.ui.diy.gravity.DiyGravityActivity

/** After the banner step: the ad row shows only while it holds an ad. */
class BannerCallback(private val activity: DiyGravityActivity) : Runnable {
    override fun run() {
        val adLayout = activity.viewBinding.adLayout
        // An empty row is GONE, so it takes no space when no banner went in.
        adLayout.visibility = if (adLayout.childCount > 0) View.VISIBLE else View.GONE
    }
}

/** A banner that loaded goes into [container]; either way the screen goes on. */
class BannerAdListener(
    private val activity: DiyGravityActivity,
    private val container: ViewGroup,
    private val owner: LifecycleOwner
) : AdLoadCallback {
    override fun onAdLoaded() {
        // The banner is tied to owner's lifecycle, and the placement ignores a lifecycle that is
        // already destroyed.
        BannerAdManager.instance.show(owner.lifecycle, container)
        activity.setBannerCallback(BannerCallback(activity))
    }

    /**
     * A failed load still hands over the callback, so the row gets hidden and the screen goes on.
     */
    override fun onAdFailed(adError: AdError) = activity.setBannerCallback(BannerCallback(activity))
}
