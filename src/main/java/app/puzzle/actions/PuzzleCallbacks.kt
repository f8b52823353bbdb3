/*
 * Holds the puzzle screen's small callbacks. A touch listener lets a piece follow the finger and
 * reports where it was released. A view holder serves piece list items. The dialog callbacks
 * revive through a reward ad, quit after syncing state, or forget the pause dialog when it is
 * dismissed.
 */
package app.puzzle.actions

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valvobex.wallpaper.data.model.puzzle.PuzzlePiece
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import databinding.ItemPuzzlePieceBinding

/** Gets a piece dropped at a screen point. */
interface PieceDropListener {
    fun onPieceDropped(piece: PuzzlePiece, x: Float, y: Float)
}

/** Drags a piece of the list (the list does not take the gesture) and drops it where the finger lifts. */
class PieceTouchListener(private val piece: PuzzlePiece, private val listener: PieceDropListener) : View.OnTouchListener {
    /**
     * Raw screen coordinates at touch-down; each move offsets the view by the distance from this
     * point.
     */
    private var downX = 0f
    private var downY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                // Requested on every down, because a parent resets this request when a new gesture
                // begins.
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                v.translationX = event.rawX - downX
                v.translationY = event.rawY - downY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The piece snaps back on both up and cancel; only up reports a drop, using raw
                // screen coordinates.
                v.translationX = 0f
                v.translationY = 0f
                if (event.actionMasked == MotionEvent.ACTION_UP) listener.onPieceDropped(piece, event.rawX, event.rawY)
            }
        }
        // Consumes every event, so this view keeps receiving the rest of the gesture.
        return true
    }
}

class PuzzlePieceViewHolder(val binding: ItemPuzzlePieceBinding) : RecyclerView.ViewHolder(binding.root)

/** Revive: watch the reward ad for lives (action 1). */
class OnDialogSureCallback(private val activity: PuzzleActivity) : () -> Unit {
    override fun invoke() = activity.showRewardAd(PuzzleActivity.AD_LIVE, 1)
}

/** Quit the game. */
class OnDialogNegativeCallback(private val activity: PuzzleActivity) : () -> Unit {
    override fun invoke() {
        activity.syncState()
        activity.finish()
    }
}

class OnDialogDismissCallback(private val activity: PuzzleActivity) : () -> Unit {
    override fun invoke() {
        // Cleared so the activity no longer holds a dialog that has been dismissed.
        activity.pauseDialog = null
    }
}
