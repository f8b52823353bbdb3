/*
 * Handles a row click from the store pager by finding the clicked item in the dialog's
 * puzzleStore. For a type 1 item, it marks that row loading and posts a fragment result for the
 * parent. Any other item is counted into the header at once through startStoreAction.
 */
package puzzle.store

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import kotlinx.coroutines.launch

class StoreItemClickHandler(private val dialog: PuzzleStoreDialog) : Function2<Int, Int, Unit> {

    override fun invoke(store_type: Int, store_position: Int) {
        // Stays false when the store or the list is null, or when the position is out of range,
        // and that case shows the error toast.
        var itemFound = false
        dialog.puzzleStore?.let { puzzleStore ->
            // type 2 is the life store, any other type the hint store
            val list = if (store_type == 2) puzzleStore.life else puzzleStore.hint
            list?.getOrNull(store_position)?.let { item ->
                itemFound = true
                if (item.type == 1) {
                    dialog.setItemLoading(store_type, store_position)
                    val bundle = Bundle()
                    bundle.run {
                        putString("result_store_code", "reward_item")
                        putInt("result_store_type", store_type)
                        putInt("store_item_position", store_position)
                        putInt("store_item_amount", item.amount)
                    }
                    // The bundle carries the store type, position and amount, so the receiver can
                    // tell which row was tapped and how much it grants.
                    dialog.setFragmentResult("request_store_code", bundle)
                } else {
                    dialog.lifecycleScope
                        .launch {
                            dialog.startStoreAction(store_type, store_position, item.amount, item.price)
                        }
                }
            }
        }
        if (!itemFound) {
            Toast.makeText(
                dialog.requireActivity().applicationContext,
                R.string.puzzle_live_ad_error_hint, Toast.LENGTH_SHORT
            ).show()
        }

    }
}
