package com.valvobex.wallpaper.ui.puzzle

import androidx.appcompat.app.AppCompatActivity

// placeholder until J8 lands
class PuzzleActivity : AppCompatActivity()
