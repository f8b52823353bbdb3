/*
 * Holds typed references to the puzzle screen's views: the close button, the coin balance and ad
 * offer, the board and the list of pieces to place, the hint and life boxes, the result text and
 * the ad slot.
 */
package com.valvobex.wallpaper.ui.puzzle

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.coins.CoinsViewLayout
import com.valvobex.wallpaper.ui.views.ComerMarkLayout

class ActivityPuzzleBinding(
    private val rootView: View,
    val ivClose: View,
    val coinLayout: CoinsViewLayout,
    val coinAd: TextView,
    val board: FrameLayout,
    val pieceList: RecyclerView,
    val sceneHint: ComerMarkLayout,
    val sceneLiveBox: ComerMarkLayout,
    val resultText: TextView,
    val adLayout: FrameLayout
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Each view is found by id under the root, in the constructor's order, so adding a view
         * means changing both together.
         */
        fun bind(view: View) = ActivityPuzzleBinding(
            view, view.findViewById(R.id.iv_close), view.findViewById(R.id.coin_layout), view.findViewById(R.id.coin_ad),
            view.findViewById(R.id.board), view.findViewById(R.id.piece_list), view.findViewById(R.id.scene_hint),
            view.findViewById(R.id.scene_live_box), view.findViewById(R.id.result_text), view.findViewById(R.id.adLayout)
        )
    }
}
