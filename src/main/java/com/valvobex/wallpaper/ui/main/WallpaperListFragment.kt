package com.valvobex.wallpaper.ui.main

import androidx.fragment.app.Fragment

/** The main_fragment destination of the nav graph. */
class WallpaperListFragment : Fragment()
