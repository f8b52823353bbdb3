package com.valvobex.wallpaper.data.model.puzzle

import android.graphics.Bitmap

/** One piece of a puzzle: its image, its size in the piece list, and [tag] naming its board slot. */
class PuzzlePiece(
    val bitmap: Bitmap,
    val width: Int,
    val height: Int,
    val marginStart: Int,
    val marginEnd: Int,
    val tag: String
)
