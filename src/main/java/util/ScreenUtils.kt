/*
 * Changes only the status bar colour and sets no layout flags.
 */
package util

import android.app.Activity
import android.graphics.Color

object ScreenUtils {
    /** Draws the page under a transparent status bar. */
    fun setupWindow(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
    }
}
