/*
 * Turns every report into one Logcat info line: the event name, then its parameter map. The typed
 * report methods put the wallpaper key, null when there is no wallpaper, beside their own fields.
 * The Bundle forms flatten the bundle into a map and add the action.
 */
package analytics

import android.os.Bundle
import android.util.Log
import com.valvobex.wallpaper.data.model.Wallpaper

/** The app's analytics: events go to Logcat. */
object AnalyticsReporter {
    const val TAG = "Analytics"

    fun logEvent(name: String, params: Map<String, Any?> = emptyMap()) {
        Log.i(TAG, "$name $params")
    }

    fun reportSetAs(wallpaper: Wallpaper?, source: String, target: String, result: String) =
        logEvent("set_as", mapOf("key" to wallpaper?.key, "source" to source, "target" to target, "result" to result))

    /**
     * Bundle.get is deprecated but reads a value of any type. A null bundle gives only the action
     * entry, and an action key already in the bundle is replaced by the action argument.
     */
    @Suppress("DEPRECATION")
    fun logEvent(category: String, action: String, params: Bundle?) =
        logEvent(category, params?.keySet().orEmpty().associateWith { params?.get(it) } + ("action" to action))

    fun reportDetailShow(wallpaper: Wallpaper?, source: String) =
        logEvent("detail_show", mapOf("key" to wallpaper?.key, "source" to source))

    fun reportLikeClick(from: String, source: String, coins: Int, wallpaper: Wallpaper?) =
        logEvent("like_click", mapOf("from" to from, "source" to source, "coins" to coins, "key" to wallpaper?.key))

    fun reportSetAsClick(wallpaper: Wallpaper?, source: String, reason: String) =
        logEvent("set_as_click", mapOf("key" to wallpaper?.key, "source" to source, "reason" to reason))

    fun log(name: String, action: String, extra: Bundle?) = logEvent(name, action, extra)

    fun reportEvent(name: String, action: String, extra: Bundle?) = logEvent(name, action, extra)

    fun report(name: String, action: String) = logEvent(name, action, null)
}
