// Stand-in for the ad network SDK (no ad network can be had here): loads "ads" that are plain
// placeholder views, and delivers the SDK's callbacks (loaded, failed, opened, rewarded, closed)
// on the main thread. A test makes loads fail by setting [AdNetwork.failure].
package adnetwork

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

object AdNetwork {
    var initialized = false
        private set

    /** While set, every load fails with this message. */
    var failure: String? = null

    private val main = Handler(Looper.getMainLooper())

    interface Listener {
        fun onOpened() {}
        fun onRewarded() {}
        fun onClosed() {}
    }

    fun initialize(context: Context) {
        initialized = true
    }

    /** Loads the ad of [unitId]; [callback] gets null when loaded, or the error message. */
    fun load(unitId: String, callback: (error: String?) -> Unit) {
        val error = failure
        main.post { callback(error) }
    }

    /** Shows a loaded banner or native ad, a placeholder view, in [container] until [lifecycle] ends. */
    fun showIn(container: ViewGroup, lifecycle: Lifecycle, unitId: String, onRemoved: () -> Unit = {}): View {
        val view = adView(container.context, unitId)
        container.removeAllViews()
        container.addView(view)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                container.removeView(view)
                onRemoved()
            }
        })
        return view
    }

    private fun adView(context: Context, unitId: String): View = TextView(context).apply {
        text = "Ad"
        tag = unitId
        gravity = Gravity.CENTER
        minHeight = (50 * context.resources.displayMetrics.density).toInt()
        setTextColor(Color.BLACK)
        setBackgroundColor(0xFFFFE082.toInt())
    }

    /** Shows a loaded interstitial or rewarded ad: opened, rewarded (when [rewarded]), closed. */
    fun showFullScreen(activity: Activity, unitId: String, rewarded: Boolean, listener: Listener) {
        main.post {
            listener.onOpened()
            if (rewarded) listener.onRewarded()
            listener.onClosed()
        }
    }
}
