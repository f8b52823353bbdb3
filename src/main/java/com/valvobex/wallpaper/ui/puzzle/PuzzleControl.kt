/*
 * Holds the state of one game. start waits for the board container's layout, then cut makes one
 * slot view and one PuzzlePiece for each cell, sharing a tag, and gives the shuffled pieces to the
 * activity's adapter. As the PieceDropListener, onPieceDropped looks for the slot under the drop
 * point, then either places the piece or takes a life. hintCount and liveCount change only here,
 * and each change is followed by refreshLives, which updates the boxes, the LiveViewModel flow and
 * the saved preferences.
 */
package com.valvobex.wallpaper.ui.puzzle

import app.puzzle.actions.PieceDropListener
import app.puzzle.actions.ShowResurgenceDialogAction
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.doOnLayout
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.model.puzzle.PuzzlePiece
import event.Event
import prefs.SPUtils
import utils.LinkUtils

/**
 * The game: the image cut into [grid] x [grid] slots; a piece dropped on its own slot stays, on
 * another slot it costs a life. Hints and lives bought or earned are kept between games.
 */
class PuzzleControl(private val activity: PuzzleActivity, private val grid: Int) : PieceDropListener {
    /** Hints and lives a game starts with, and a reward gives. */
    var hintAmount = 2
    var liveAmount = 3
    /**
     * Restored from preferences; hintAmount is used when nothing is saved or the preferences are
     * null.
     */
    var hintCount = SPUtils.prefs?.getInt(KEY_HINTS, hintAmount) ?: hintAmount
    /**
     * A game never starts with fewer than liveAmount lives. Example: 1 saved gives 3, and 5 saved
     * gives 5.
     */
    var liveCount = maxOf(liveAmount, SPUtils.prefs?.getInt(KEY_LIVES, 0) ?: 0)
    /**
     * Saved to the coin repository by onSolved; nothing here changes it.
     */
    var pendingCoins = 20
    /**
     * Set when the lives run out; drops are ignored until resume clears it.
     */
    var paused = false
    /**
     * The pieces still to place; useHint targets the first one, and empty means solved.
     */
    val pieces = ArrayList<PuzzlePiece>()
    /**
     * Row-major: slot i sits at row i / grid and column i % grid.
     */
    val slots = ArrayList<ImageView>()
    /**
     * Used to give the revive dialog the number of whole minutes played.
     */
    private val startTime = System.currentTimeMillis()

    /** Cuts [image] into the board's pieces once the board's room has its size, after that layout pass (counts set in it would keep their old width). */
    fun start(image: Bitmap) = (activity.binding.board.parent as View).doOnLayout { it.post { cut(it, image) } }

    private fun cut(room: View, image: Bitmap) {
        val board = activity.binding.board
        val (width, height) = fit(room, image)
        // fit returns sizes that are multiples of grid, so the cells tile the scaled image
        // exactly. Example: a width of 900 with grid 3 gives w = 300.
        val scaled = Bitmap.createScaledBitmap(image, width, height, true)
        val w = width / grid
        val h = height / grid
        // a piece is 3/5 of its slot, and no higher than the piece list
        val scale = minOf(0.6f, activity.binding.pieceList.measuredHeight * 0.9f / h)
        for (row in 0 until grid) for (col in 0 until grid) {
            // A slot and its piece share this tag; onPieceDropped accepts a drop only when the two
            // tags match.
            val tag = "slot_${row}_$col"
            slots += ImageView(activity).also {
                it.tag = tag
                it.setBackgroundResource(R.drawable.bg_puzzle_slot_b)
                board.addView(it)
            }
            pieces += PuzzlePiece(Bitmap.createBitmap(scaled, col * w, row * h, w, h), (w * scale).toInt(), (h * scale).toInt(), 8, 8, tag)
        }
        place(width, height)
        // the board follows its room, which shrinks when the ad comes in
        room.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            fit(room, image).let { if (it.first != board.layoutParams.width) room.post { place(it.first, it.second) } }
        }
        // Only the pieces are shuffled, so slots stays in row-major order while the list order and
        // the hint target are random.
        pieces.shuffle()
        activity.adapter.setPieces(pieces)
        // Run after the slots exist, so the boxes show the counts restored from preferences.
        refreshLives()
    }

    /** The largest board in [room] (what the header, the boxes, the piece list and the ad leave) in [image]'s aspect ratio. */
    private fun fit(room: View, image: Bitmap): Pair<Int, Int> {
        // Both sides are rounded down to multiples of grid. Example: room 1000 x 1200, image 1080
        // x 1920, grid 3: min(1000, 1200 * 1080 / 1920 = 675) = 675, and the height is 675 * 1920
        // / 1080 = 1200.
        val width = minOf(room.width, room.height * image.width / image.height) / grid * grid
        return width to width * image.height / image.width / grid * grid
    }

    /** Sizes the board and lays its slots out in rows. */
    private fun place(width: Int, height: Int) {
        val board = activity.binding.board
        // Assigning the params again makes the board lay out at the new size.
        board.layoutParams = board.layoutParams.apply { this.width = width; this.height = height }
        val w = width / grid
        val h = height / grid
        // Example: grid 3 and i = 5 give leftMargin 2w and topMargin h.
        slots.forEachIndexed { i, slot -> slot.layoutParams = FrameLayout.LayoutParams(w, h).apply { leftMargin = i % grid * w; topMargin = i / grid * h } }
    }

    override fun onPieceDropped(piece: PuzzlePiece, x: Float, y: Float) {
        if (paused) return
        val rect = Rect()
        // The drop point is compared with each slot's on-screen rectangle. A drop outside every
        // slot returns here and costs no life.
        val slot = slots.firstOrNull { it.getGlobalVisibleRect(rect) && rect.contains(x.toInt(), y.toInt()) } ?: return
        if (slot.tag == piece.tag) {
            slot.setImageBitmap(piece.bitmap)
            pieces.remove(piece)
            activity.adapter.setPieces(pieces)
            // The last correct piece ends the game through onSolved.
            if (pieces.isEmpty()) activity.onSolved()
        } else {
            // A drop on the wrong slot costs one life and leaves the piece in the list.
            liveCount--
            refreshLives()
            if (liveCount <= 0) {
                paused = true
                // Example: 150000 ms since start gives 2 minutes.
                ShowResurgenceDialogAction(activity)(((System.currentTimeMillis() - startTime) / 60000).toInt(), true)
            }
        }
    }

    /** Shows where the next piece goes, or offers the hint ad when no hint is left. */
    fun useHint() {
        // With no hints left, the hint ad is requested with code 3 instead.
        if (hintCount <= 0) return activity.showRewardAd(PuzzleActivity.AD_HINT, 3)
        hintCount--
        pieces.firstOrNull()?.let { piece -> slots.first { it.tag == piece.tag }.setImageResource(R.drawable.bg_puzzle_hint_b) }
        refreshLives()
    }

    /** Adds [amount] hints (type 1) or lives (type 2); a store item's [price] is paid in coins first. */
    fun addReward(type: Int, position: Int, amount: Int, price: Int): Boolean {
        // A price of 0, as for ad rewards, skips spending. When the spend fails, only the toast is
        // shown and the counts stay unchanged.
        if (price > 0 && !activity.puzzleModel.repo.spend(price)) {
            LinkUtils.showToast(activity, R.string.puzzle_store_coins_short)
            return false
        }
        // Any type other than 1 adds lives.
        if (type == 1) hintCount += amount else liveCount += amount
        refreshLives()
        return true
    }

    /** Brings both boxes and the saved counts up to date. */
    fun refreshLives() {
        activity.updateBoxes()
        activity.liveModel.storeLiveFlow.value = Event(liveCount)
        // Skipped when the preferences are null; apply writes in the background.
        SPUtils.prefs?.edit()?.putInt(KEY_HINTS, hintCount)?.putInt(KEY_LIVES, liveCount)?.apply()
    }

    fun resume() {
        // Drops are handled again after a pause.
        paused = false
    }

    companion object {
        private const val KEY_HINTS = "puzzle_hints"
        private const val KEY_LIVES = "puzzle_lives"
    }
}
