/*
 * Lays out one page of the puzzle store as a vertical list of TextView rows, rebuilt on every
 * setStoreList call. The row text, enabled look and click all come from the StoreItem and from
 * storeType and userCoin. Those two are set separately and only take effect on the next rebuild.
 */
package com.valvobex.wallpaper.ui.puzzle.store

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.model.puzzle.StoreItem

/** One store page: a row per item (amount, then its price or the ad offer); a row the coins can't pay is dimmed. */
class StoreListView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var storeType = 0
    private var userCoin = 0
    private var onItemClick: ((Int, Int) -> Unit)? = null
    val storeList = ArrayList<StoreItem>()

    init {
        orientation = VERTICAL
    }

    fun getStoreType() = storeType

    fun setStoreType(type: Int) {
        storeType = type
    }

    fun setCurrentUserCoin(coins: Int) {
        userCoin = coins
    }

    fun setOnItemClickListener(listener: (Int, Int) -> Unit) {
        onItemClick = listener
    }

    /**
     * Keeps a copy of the list in storeList and replaces every row, so call it again after the
     * coins or an item's loading state change.
     */
    fun setStoreList(list: List<StoreItem>) {
        storeList.clear()
        storeList.addAll(list)
        removeAllViews()
        list.forEachIndexed { index, item ->
            addView(TextView(context).apply {
                text = context.getString(
                    when {
                        // A loading row shows the loading text whatever its type.
                        item.isLoading() -> R.string.puzzle_store_item_loading
                        // Type 1 items are ad offers; every other type shows a price.
                        item.type == 1 -> R.string.puzzle_store_item_ad
                        else -> R.string.puzzle_store_item_price
                    }, item.amount, item.price
                )
                gravity = Gravity.CENTER_VERTICAL
                setPadding(32, 0, 32, 0)
                setBackgroundResource(R.drawable.bg_shape_corners_10_solid_d1beed)
                // Example: with userCoin 30, a priced item costing 50 is drawn at alpha 0.5. Ad
                // items always show at full alpha, and the row stays clickable either way.
                alpha = if (item.type != 1 && item.price > userCoin) 0.5f else 1f
                // Reports this page's storeType and the row index in the list.
                setOnClickListener { onItemClick?.invoke(storeType, index) }
            }, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.puzzle_store_row_height)).apply {
                topMargin = 12
            })
        }
    }
}
