/*
 * Animates a number on a coroutine that can be cancelled through the returned Job.
 */
package anim

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listener.CountUpdateListener
import kotlin.math.abs

/** Counts from [from] to [to] in up to 20 steps of 25 ms after [startDelay], then runs [onEnd]. */
fun animateCount(
    scope: CoroutineScope, from: Int, to: Int, startDelay: Long, listener: CountUpdateListener, onEnd: () -> Unit
): Job = scope.launch {
    delay(startDelay)
    // When both ends are equal there are zero steps, so no update is sent.
    val steps = minOf(20, abs(to - from))
    for (i in 1..steps) {
        // For example, 0 to 50 uses integer division and gives 2, 5, 7, ... 50, ending exactly on
        // to.
        listener.onUpdate(from + (to - from) * i / steps)
        delay(25L)
    }
    onEnd()
}
