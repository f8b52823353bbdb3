/*
 * setOpenFrom stores the activity's simple class name and logs it as an "open_from" event under
 * "screen". openFrom stays null until the first call.
 */
package common

import analytics.AnalyticsReporter
import android.app.Activity

/** Remembers which screen the app was last opened on, for the analytics. */
object EventsService {
    var openFrom: String? = null
        private set

    fun setOpenFrom(activity: Activity) {
        openFrom = activity.javaClass.simpleName
        AnalyticsReporter.logEvent("open_from", mapOf("screen" to openFrom))
    }
}
