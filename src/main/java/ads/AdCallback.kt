/*
 * Every ad event gets an empty default except onAdRewarded, which sets rewarded. A subclass that
 * overrides onAdRewarded must call super, or the flag stays false.
 */
package ads

import adsdk.AdUnit

/** A listener of one ad placement; [rewarded] tells, once the ad closes, whether its reward was earned. */
open class AdCallback {
    var rewarded = false

    open fun onAdLoaded(oid: String, adId: AdUnit) {}
    open fun onAdFailed(oid: String, errorMsg: String) {}
    open fun onAdOpened(oid: String) {}
    open fun onAdRewarded(oid: String) {
        rewarded = true
    }
    open fun onAdClosed(oid: String) {}
}
