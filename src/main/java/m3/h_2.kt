package m3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The application-wide coroutine scope: work launched here outlives screens and dialogs. */
object h_2 {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun c(): CoroutineScope = scope
}
