package coroutine

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import m3.h_2

/** The app-wide scope (m3.h_2): work launched here outlives the screen. */
val AppScope: CoroutineScope get() = h_2.c()

/** Logs a failure of the launched work instead of crashing the app. */
val SafeCoroutineContext = CoroutineExceptionHandler { _, e -> Log.w("SafeCoroutine", "launched work failed", e) }

object AppDispatchers {
    val main = Dispatchers.Main
}
