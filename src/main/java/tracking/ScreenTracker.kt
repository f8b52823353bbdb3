/*
 * Logs one screen_view event per call, named by the activity's simple class name.
 */
package tracking

import android.app.Activity
import analytics.AnalyticsReporter

object ScreenTracker {
    fun onResume(activity: Activity) = AnalyticsReporter.logEvent("screen_view", mapOf("screen" to activity.javaClass.simpleName))
}
