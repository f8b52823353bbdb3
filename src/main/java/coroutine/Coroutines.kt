/*
 * AppScope runs on Main with a SupervisorJob, so one failed child does not cancel the others.
 * SafeCoroutineContext is meant to be added to a launch context so failures are logged.
 */
package coroutine

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The application-wide coroutine scope: work launched here outlives screens and dialogs. */
val AppScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/** Logs a failure of the launched work instead of crashing the app. */
val SafeCoroutineContext = CoroutineExceptionHandler { _, e -> Log.w("SafeCoroutine", "launched work failed", e) }

object AppDispatchers {
    val main = Dispatchers.Main
}
