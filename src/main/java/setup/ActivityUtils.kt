/*
 * Turns off decor fitting through WindowCompat, so each activity that uses it must apply the
 * system bar insets itself.
 */
package setup

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

object ActivityUtils {
    /** Lays the page out edge to edge under a transparent status bar. */
    fun setUp(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        activity.window.statusBarColor = Color.TRANSPARENT
    }
}
