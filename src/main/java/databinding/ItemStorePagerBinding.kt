/*
 * Wraps a store pager page whose only child reached by a field is the store list.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.puzzle.store.StoreListView

class ItemStorePagerBinding(private val rootView: View, val storeList: StoreListView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * bind takes a view that is already inflated and looks up store_list. A view without that
         * id makes construction throw.
         */
        fun bind(view: View) = ItemStorePagerBinding(view, view.findViewById(R.id.store_list))
    }
}
