/*
 * Wraps one puzzle piece cell: a FrameLayout root around the piece image.
 */
package databinding

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBinding

class ItemPuzzlePieceBinding(private val rootView: FrameLayout, val ivPiece: AppCompatImageView) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
