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

    /** A page's event: [page]_[action] with the bundle's values. */
    fun logEvent(page: String, action: String, bundle: Bundle) =
        logEvent("${page}_$action", bundle.keySet().associateWith { @Suppress("DEPRECATION") bundle.get(it) })
}
