/*
 * Restyles the scene hint box. With ad true, the text is shown in the default style; otherwise it
 * is shown as buy text in the hint buy color. Then reset calls reset() and hide sets status 4, in
 * that order.
 */
package app.puzzle.actions

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import com.valvobex.wallpaper.ui.views.ComerMarkLayout

class UpdateHintBoxStyleAction(
    val activity: PuzzleActivity
) : Function4<Int, Boolean, Boolean, Boolean, Unit> {

    override fun invoke(text: Int, ad: Boolean, reset: Boolean, hide: Boolean) {
        if (ad) activity.binding.sceneHint.setDefaultStyleBridgeText(text) else {
            ComerMarkLayout.setBuyText(
                activity.binding.sceneHint,
                text,
                R.color.puzzle_comer_hint_buy_text_color
            )
        }
        if (reset) activity.binding.sceneHint.reset()
        if (hide) activity.binding.sceneHint.setStatus(4)
    }
}
