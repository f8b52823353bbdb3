/*
 * One top-level helper for activities. LAYOUT_STABLE keeps the content insets fixed while system
 * bars show or hide.
 */
package screen

import android.app.Activity
import android.graphics.Color
import android.view.View

/** Lays the screen out under a transparent status bar. */
fun applyFullScreen(activity: Activity) {
    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    activity.window.statusBarColor = Color.TRANSPARENT
}
