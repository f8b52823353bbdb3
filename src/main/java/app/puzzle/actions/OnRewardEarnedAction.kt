/*
 * Handles the result of a rewarded coin ad. On success it saves the pending coins and publishes
 * the current and pending amounts; on failure it shows a toast. Both paths reload the reward and
 * clear rewardPending.
 */
package app.puzzle.actions

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import common.Resource
import utils.LinkUtils

class OnRewardEarnedAction(
    val activity: PuzzleActivity
) : Function1<Boolean, Unit> {

    override fun invoke(success: Boolean) {
        if (success) {
            // A null coin value counts as 0, so 10 current coins with 5 pending publishes Pair(10,
            // 5).
            val current = activity.puzzleModel.coins.value ?: 0
            val pending = activity.control.pendingCoins
            activity.puzzleModel.repo.saveCoins(pending)
            activity.rewardModel.rewardResult.value =
                Resource(Pair(current, pending))
            activity.rewardModel.loadReward()
        } else {
            LinkUtils.showToast(activity, R.string.puzzle_live_ad_error_hint)
            activity.rewardModel.loadReward()
        }
        activity.puzzleModel.rewardPending = false
    }
}
