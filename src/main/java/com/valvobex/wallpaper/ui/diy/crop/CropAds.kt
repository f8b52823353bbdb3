/*
 * Ad steps for the crop screen: whether the banner loads or fails, the activity proceeds with a
 * step that shows the ad row only if it holds a view.
 */
package com.valvobex.wallpaper.ui.diy.crop

import ads.AdError
import ads.AdManager
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import app.wallpaper.setas.AdLoadCallback as AdListener

/** After the ad step: the ad row shows only while it holds an ad. */
class AdContinuation(private val activity: CropActivity) : Runnable {
    override fun run() {
        val adLayout = activity.binding.adLayout
        adLayout.visibility = if (adLayout.childCount > 0) View.VISIBLE else View.GONE
    }
}

/** A banner that loaded goes into [container]; either way the screen proceeds. */
class AdLoadCallback(
    private val activity: CropActivity,
    private val container: ViewGroup,
    private val owner: LifecycleOwner
) : AdListener {
    override fun onAdLoaded() {
        // A loaded ad is attached, tied to the owner's lifecycle, before the row's visibility is
        // decided.
        AdManager.instance.attachAd(owner.lifecycle, container)
        activity.proceed(AdContinuation(activity))
    }

    override fun onAdFailed(adError: AdError) = activity.proceed(AdContinuation(activity))
}
