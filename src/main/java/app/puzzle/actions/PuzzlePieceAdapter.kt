/*
 * Feeds puzzle pieces to a RecyclerView. setPieces replaces the adapter's own copy of the list and
 * redraws every item. onCreateViewHolder inflates one item layout per holder. onBindViewHolder
 * sizes, positions and fills the image view from the piece at that position, and connects its
 * touches to the shared PieceDropListener.
 */
package app.puzzle.actions

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.model.puzzle.PuzzlePiece
import databinding.ItemPuzzlePieceBinding

class PuzzlePieceAdapter(
    val listener: PieceDropListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val pieces = ArrayList<PuzzlePiece>()

    @SuppressLint("NotifyDataSetChanged")
    fun setPieces(list: List<PuzzlePiece>) {
        this.pieces.run {
            clear()
            addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder only creates PuzzlePieceViewHolder instances.
        val pieceHolder = holder as PuzzlePieceViewHolder
        val piece = pieces[position]
        val ivPiece = pieceHolder.binding.ivPiece
        // Requires the image view's parent to be a FrameLayout, as the item root is. Reassigning
        // layoutParams below makes the new size and margins take effect.
        val params = ivPiece.layoutParams as FrameLayout.LayoutParams
        params.width = piece.width
        params.height = piece.height
        params.leftMargin = piece.marginStart
        params.rightMargin = piece.marginEnd
        ivPiece.layoutParams = params
        pieceHolder.binding.ivPiece.setImageBitmap(piece.bitmap)
        pieceHolder.binding.ivPiece.tag = piece.tag
        // Holders are recycled, so each bind replaces the previous listener with one for the
        // current piece.
        pieceHolder.binding.ivPiece.setOnTouchListener(PieceTouchListener(piece, listener))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_puzzle_piece, parent, false)
        val ivPiece = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_piece)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.iv_piece)
            )
        // The item root is cast to FrameLayout, so the layout's root must be one.
        return PuzzlePieceViewHolder(ItemPuzzlePieceBinding(view as FrameLayout, ivPiece))
    }

    override fun getItemCount(): Int = pieces.size
}
