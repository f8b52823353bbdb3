/*
 * Makes the status bar transparent and lays the content out under it, using the deprecated
 * systemUiVisibility flags; that is why the deprecation warning is suppressed.
 */
package systemui

import android.app.Activity
import android.graphics.Color
import android.view.View

object SystemUiUtils {
    /** Lets the screen draw under a see-through status bar (its fake status bar keeps the room). */
    @Suppress("DEPRECATION")
    fun refresh(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
