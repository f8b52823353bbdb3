/*
 * Writes minutes into resultText and, when an ad exists, configures and shows a
 * HealthDialogFragment. The configuration goes through static members of HealthDialogFragment: a
 * shared bundle plus the sure, negative and dismiss callbacks and the touch listener. All of these
 * are set before the fragment is created and shown. The fragment is kept in activity.pauseDialog,
 * so the revive path of HandleLiveAdResultAction can dismiss it.
 */
package app.puzzle.actions

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import dialog.HealthDialogFragment
import extensions.ContextUtils

class ShowResurgenceDialogAction(
    val activity: PuzzleActivity
) : Function2<Int, Boolean, Unit> {

    override fun invoke(minutes: Int, adExists: Boolean) {
        // For minutes 5, resultText gets the x_value_text format filled with 5; this happens even
        // when no ad exists.
        activity.binding.resultText.run { text = activity.getString(R.string.x_value_text, minutes) }
        if (adExists) {
            // The dialog reads its state from this shared bundle
            val bundle = HealthDialogFragment.bundle
            // Dimension, color and drawable entries are stored as resource ids, while text entries
            // are resolved to strings here.
            bundle.putInt("generalHeight", R.dimen.puzzle_health_dialog_height)
            bundle.putInt("bottomAdHeight", R.dimen.puzzle_bottom_ad_height)
            bundle.putBoolean("hasExistBottomAd", activity.hasAdView())
            bundle.putCharSequence("content", activity.getString(R.string.puzzle_resurgence_text))
            bundle.putInt("contentColor", R.color.puzzle_health_dialog_content_color)
            bundle.putInt("generalSrcId", R.drawable.ic_puzzle_health_dialog_quit)
            bundle.putCharSequence("negative", activity.getString(R.string.quit))
            bundle.putInt("negativeBgResId", R.drawable.bg_shape_corners_18_solid_d4d4d4)
            bundle.putCharSequence("positive", activity.getString(R.string.sure_text))
            bundle.putBoolean("isShowAdState", true)
            HealthDialogFragment.sureCallback = OnDialogSureCallback(activity)
            HealthDialogFragment.negativeCallback = OnDialogNegativeCallback(activity)
            HealthDialogFragment.dismissCallback = OnDialogDismissCallback(activity)
            HealthDialogFragment.touchListener = activity.adTouchListener
            // The same static bundle object becomes the fragment's arguments.
            val fragment = HealthDialogFragment().apply { arguments = bundle }
            activity.pauseDialog = fragment
            ContextUtils.showDialog(fragment, activity.supportFragmentManager, activity.TAG)
        }
    }
}
