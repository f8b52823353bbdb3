/*
 * Handles a failed requested reward ad: it clears the pending flag, shows a network-error toast
 * and sets state 15.
 */
package com.valvobex.wallpaper.ui.coins.lucky

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import utils.LinkUtils.showToast

class ShowNetworkErrorAction(private val activity: LuckyActivity) : () -> Unit {

    override fun invoke() {
        activity.viewModel.rewardAdLoadDone = false
        activity.showToast(R.string.network_error)
        activity.luckyBinding.luckSpin.changeState(15)
    }
}
