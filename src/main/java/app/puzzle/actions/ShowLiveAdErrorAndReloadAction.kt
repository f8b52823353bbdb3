/*
 * Shows the ad error toast, then calls loadReward on the reward model so that loading starts
 * again.
 */
package app.puzzle.actions

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import utils.LinkUtils

class ShowLiveAdErrorAndReloadAction(
    val activity: PuzzleActivity
) : Function0<Unit> {

    override fun invoke() {
        LinkUtils.showToast(activity, R.string.puzzle_live_ad_error_hint)
        activity.rewardModel.loadReward()
    }
}
