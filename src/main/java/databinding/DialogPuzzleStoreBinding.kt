/*
 * Inflates dialog_puzzle_store and gathers its tabs, pager, two action labels, close view, coin
 * layout and bottom ad view into one typed object.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.google.android.material.tabs.TabLayout
import com.valvobex.wallpaper.ui.coins.CoinsViewLayout

/**
 * rootView is a plain View, so the layout's root may be of any view type.
 */
class DialogPuzzleStoreBinding(
    private val rootView: View,
    val tabLayout: TabLayout,
    val viewPager: ViewPager2,
    val actionHint: TextView,
    val actionLife: TextView,
    val ivClose: View,
    val coinLayout: CoinsViewLayout,
    val adBottomView: View
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * When parent is given, it supplies layout params for the inflated root. attach decides
         * whether the root is also added to parent, as LayoutInflater.inflate does.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): DialogPuzzleStoreBinding {
            val view = inflater.inflate(R.layout.dialog_puzzle_store, parent, attach)
            // The ids mix camelCase (tabLayout, viewPager) and snake_case (action_hint,
            // coin_layout). Each must match the layout exactly, or construction throws on a null
            // view.
            return DialogPuzzleStoreBinding(
                view, view.findViewById(R.id.tabLayout), view.findViewById(R.id.viewPager), view.findViewById(R.id.action_hint),
                view.findViewById(R.id.action_life), view.findViewById(R.id.iv_close), view.findViewById(R.id.coin_layout),
                view.findViewById(R.id.ad_bottom_view)
            )
        }
    }
}
