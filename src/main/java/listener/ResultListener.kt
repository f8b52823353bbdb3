/*
 * Single-method listener interfaces, so Kotlin lambdas can stand in for them.
 */
package listener

fun interface ResultListener<T> {
    fun onResult(result: T)
}

/** Gets each value of a count-up. */
fun interface CountUpdateListener {
    fun onUpdate(value: Int)
}
