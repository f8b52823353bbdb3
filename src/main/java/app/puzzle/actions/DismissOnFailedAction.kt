/*
 * When invoked, dismisses the activity's loading dialog if one is set and shows a failure toast;
 * with no dialog set, only the toast appears.
 */
package app.puzzle.actions

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import extensions.ContextUtils
import utils.LinkUtils

class DismissOnFailedAction(
    val activity: PuzzleActivity
) : Function0<Unit> {

    override fun invoke() {
        activity.loadingDialog?.let { ContextUtils.dismissDialog(it) }
        LinkUtils.showToast(activity, R.string.failed)
    }
}
