/*
 * Describes what the puzzle store sells: each StoreItem is an amount of hints or lives with its
 * cost. The whole store travels between screens through SerialParcelable.
 */
package com.valvobex.wallpaper.data.model.puzzle

import com.valvobex.wallpaper.data.model.SerialParcelable
import java.io.Serializable

/** A store item: [type] 1 is had by watching a reward ad, any other type costs [price] coins. */
class StoreItem(val type: Int, val amount: Int, val price: Int) : Serializable {
    /**
     * Not transient, so a loading flag that is set at that moment is serialized along with the
     * item.
     */
    private var loading = false

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoading() = loading
}

/** The puzzle store: hint items and life items. */
class PuzzleStore(val hint: List<StoreItem>?, val life: List<StoreItem>?) : SerialParcelable() {
    companion object {

        /** The items that ship with the app. */
        fun shipped() = PuzzleStore(
            listOf(StoreItem(1, 1, 0), StoreItem(2, 3, 30), StoreItem(2, 10, 80)),
            listOf(StoreItem(1, 1, 0), StoreItem(2, 3, 40), StoreItem(2, 10, 100))
        )
    }
}

fun emptyPuzzleStore() = PuzzleStore(emptyList(), emptyList())
