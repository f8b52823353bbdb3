/*
 * Supplies the store pager's two fixed pages, each a StoreListView of hint or life items taken
 * from one PuzzleStore. Every created holder is kept so that the dialog can find a page's list by
 * store type and change row loading. The user's coin count and the click listener are pushed into
 * each list when it is bound.
 */
package puzzle.store

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.model.puzzle.PuzzleStore
import com.valvobex.wallpaper.ui.puzzle.store.StoreListView
import databinding.ItemStorePagerBinding

class StoreListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var store: PuzzleStore? = null
    var userCoin: Int = 0

    /**
     * Only ever added to. findListByType returns the first holder, in creation order, whose list
     * has the given type.
     */
    private val holders = ArrayList<StoreViewHolder>()
    var itemClickListener: Function2<Int, Int, Unit>? = null
    fun findListByType(type: Int): StoreListView? {
        for (holder in holders) {
            val listView = holder.binding.storeList
            if (listView.getStoreType() == type) {
                return listView
            }
        }
        return null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as StoreViewHolder
        // With no store, the holder is left unbound and shows whatever it last held.
        val store = store ?: return
        val listView = holder.binding.storeList
        // page 0 holds the hint items (type 1), page 1 the life items (type 2)
        val (type, itemList) = when (position) {
            0 -> Pair(1, store.hint ?: emptyList())
            else -> Pair(2, store.life ?: emptyList())
        }
        listView.run {
            setStoreType(type)
            setCurrentUserCoin(userCoin)
            setStoreList(itemList)
            setOnItemClickListener { store_type, position ->
                itemClickListener?.invoke(store_type, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StoreViewHolder(
            ItemStorePagerBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_store_pager, parent, false))
        ).also { holders.add(it) }

    /**
     * Fixed at two, and every position above 0 is bound as the life page.
     */
    override fun getItemCount(): Int = 2


}
