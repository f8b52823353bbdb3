/*
 * Applies the outcome of a life-restoring ad to the puzzle activity for the given action code.
 * Every path ends with resumeAfterAd, whether the ad succeeded or failed, or the code matched no
 * branch.
 */
package app.puzzle.actions

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import extensions.ContextUtils
import utils.LinkUtils

class HandleLiveAdResultAction(
    val activity: PuzzleActivity,
    val action: Int,
    val shouldShow: Boolean
) : Function0<Unit> {

    override fun invoke() {
        // 1: revive from the health dialog, 3: scene live box, 5: store reward
        when (action) {
            1 -> if (shouldShow) {
                // The dialog that ShowResurgenceDialogAction stored in pauseDialog is dismissed
                // before lives are added; if none is set, nothing is dismissed.
                activity.pauseDialog?.let { ContextUtils.dismissDialog(it) }
                val control = activity.control
                // A liveAmount of 0 or below adds 2 lives; a liveAmount of 3 adds 3.
                control.liveCount += if (control.liveAmount > 0) control.liveAmount else 2
                control.refreshLives()
                control.resume()
            } else {
                LinkUtils.showToast(activity, R.string.puzzle_live_ad_error_hint)
            }
            3 -> if (shouldShow) {
                activity.binding.sceneLiveBox.setStatus(0)
                val control = activity.control
                control.addReward(2, -1, if (control.liveAmount <= 0) 2 else control.liveAmount, 0)
            } else {
                activity.showMessageOn(activity.binding.sceneLiveBox, R.string.puzzle_live_ad_error_hint)
            }
            5 -> activity.showStoreRewardState(shouldShow, R.string.puzzle_live_ad_error_hint)
        }
        activity.puzzleModel.resumeAfterAd()
    }
}
