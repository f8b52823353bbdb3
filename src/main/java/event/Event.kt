/*
 * Wraps a value so LiveData observers act on it once. Event records whether its content was taken,
 * and EventObserver only passes on content that was not taken yet, so the first observer to see an
 * event consumes it.
 */
package event

import androidx.lifecycle.Observer

/** A value posted through LiveData that is handled once. */
open class Event<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /**
     * The first call returns the content and marks it handled, and every later call returns null.
     */
    fun getContentIfNotHandled(): T? = if (hasBeenHandled) null else content.also { hasBeenHandled = true }

    /**
     * Returns the content whatever the handled flag says, and leaves the flag unchanged.
     */
    fun peekContent(): T = content
}

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        // A null event, or one that was already handled, calls nothing.
        event?.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
