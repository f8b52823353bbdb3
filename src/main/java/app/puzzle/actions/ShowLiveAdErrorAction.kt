/*
 * Reports a failed ad for action code 3 as a message on the scene hint box and for code 5 as a
 * toast; any other code does nothing.
 */
package app.puzzle.actions

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import utils.LinkUtils

class ShowLiveAdErrorAction(
    val type: Int,
    val activity: PuzzleActivity
) : Function0<Unit> {

    override fun invoke() {
        when (type) {
            3 -> activity.showMessageOn(activity.binding.sceneHint, R.string.puzzle_live_ad_error_hint)
            5 -> LinkUtils.showToast(activity, R.string.puzzle_live_ad_error_hint)
        }
    }
}
