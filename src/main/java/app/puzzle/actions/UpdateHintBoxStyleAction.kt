package app.puzzle.actions

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import com.valvobex.wallpaper.ui.views.ComerMarkLayout

class UpdateHintBoxStyleAction(
    val activity: PuzzleActivity
) : Function4<Int, Boolean, Boolean, Boolean, Unit> {

    /**
     * ad picks the bridge-text style, otherwise buy text in the hint colour; reset and hide apply
     * independently.
     */
    override fun invoke(text: Int, ad: Boolean, reset: Boolean, hide: Boolean) {
        if (ad) PuzzleActivity.bindingOf(activity).sceneHint.setDefaultStyleBridgeText(text) else {
            ComerMarkLayout.setBuyText(
                PuzzleActivity.bindingOf(activity).sceneHint,
                text,
                R.color.puzzle_comer_hint_buy_text_color
            )
        }
        if (reset) PuzzleActivity.bindingOf(activity).sceneHint.reset()
        // Status 4 is set last, so it follows any reset.
        if (hide) PuzzleActivity.bindingOf(activity).sceneHint.setStatus(4)
    }
}
