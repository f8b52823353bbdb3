/*
 * Gives the display's height-to-width ratio in pixels; for example, 2400 by 1080 gives about 2.22.
 */
package display

import android.app.Activity

object ScreenHelper {
    /** The screen's height over its width. */
    fun getScreenRatio(activity: Activity): Float =
        activity.resources.displayMetrics.let { it.heightPixels.toFloat() / it.widthPixels }
}
