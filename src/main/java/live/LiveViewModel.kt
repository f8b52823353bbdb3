/*
 * Holds the game's lives count for the screens that share it.
 */
package live

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import event.Event

/** The game's lives, posted by the puzzle screen whenever they change. */
class LiveViewModel : ViewModel() {
    /**
     * Each count is wrapped in an Event, so an EventObserver handles each posted value once.
     */
    val storeLiveFlow = MutableLiveData<Event<Int>>()
}
