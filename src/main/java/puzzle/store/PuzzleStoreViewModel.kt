/*
 * Shares the user's coin total with the puzzle store.
 */
package puzzle.store

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.valvobex.wallpaper.data.CoinRepository

/** The store's view of the user's coins. */
class PuzzleStoreViewModel : ViewModel() {
    /**
     * The repository's LiveData is passed straight through, so the store sees every coin change.
     */
    val event: LiveData<Int> = CoinRepository.coinsLiveData
}
