/*
 * Sizes a placeholder view from the platform's own status bar dimension.
 */
package statusbar

import android.app.Activity
import android.view.View

object StatusBarHelper {
    /** Gives [fakeStatusBar] the status bar's height, so content below it starts under the bar. */
    fun applyFakeStatusBar(activity: Activity, fakeStatusBar: View) {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // The dimen is looked up by name. If it isn't found, id is 0 and the view gets height 0.
        fakeStatusBar.layoutParams.height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        fakeStatusBar.requestLayout()
    }
}
