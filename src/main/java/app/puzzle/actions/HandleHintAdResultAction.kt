/*
 * Applies the outcome of a hint ad to the puzzle activity according to the action code, then calls
 * onHintAdDone, including for codes other than 3 and 5.
 */
package app.puzzle.actions

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity

class HandleHintAdResultAction(
    val activity: PuzzleActivity,
    val action: Int,
    val shouldShow: Boolean
) : Function0<Unit> {

    override fun invoke() {
        when (action) {
            5 -> activity.showStoreRewardState(shouldShow, R.string.puzzle_live_ad_error_hint)
            3 -> if (shouldShow) {
                val control = activity.control
                // A hintAmount of 0 or below falls back to 2, so hintAmount 0 passes 2 and
                // hintAmount 3 passes 3.
                control.addReward(1, -1, if (control.hintAmount <= 0) 2 else control.hintAmount, 0)
            } else {
                activity.showMessageOn(activity.binding.sceneHint, R.string.puzzle_live_ad_error_hint)
            }
        }
        activity.puzzleModel.onHintAdDone()
    }
}
