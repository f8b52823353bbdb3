/*
 * When invoked, shows an error toast, calls syncState while the activity is still open, and only
 * then finishes the activity.
 */
package app.puzzle.actions

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import utils.LinkUtils

class FinishOnErrorAction(
    val activity: PuzzleActivity
) : Function0<Unit> {

    override fun invoke() {
        LinkUtils.showToast(activity, R.string.puzzle_game_error_hint)
        activity.syncState()
        activity.finish()
    }
}
