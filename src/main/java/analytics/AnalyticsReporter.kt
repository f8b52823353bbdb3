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

    /** An event with an action and the screen's extra parameters. */
    fun logEvent(name: String, action: String, extra: Bundle?) =
        logEvent(name, mapOf("action" to action) + (extra?.keySet()?.associateWith { extra.getString(it) } ?: emptyMap()))

    fun log(name: String, action: String, extra: Bundle?) = logEvent(name, action, extra)

    fun reportEvent(name: String, action: String, extra: Bundle?) = logEvent(name, action, extra)

    fun report(name: String, action: String) = logEvent(name, action, null)
}
