/*
 * Wraps each coin balance from CoinRepository in an Event for observers.
 */
package coins

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.valvobex.wallpaper.data.CoinRepository
import event.Event

/** The coin balance, each change as an event. */
class CoinsViewModel : ViewModel() {
    /**
     * Reading coinsLiveData fills it from preferences when it is empty.
     */
    val coins: LiveData<Event<Int>> = Transformations.map(CoinRepository.coinsLiveData) { Event(it) }
}
