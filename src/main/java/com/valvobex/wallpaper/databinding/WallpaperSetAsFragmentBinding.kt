/*
 * Holds typed references to the set-as screen's views: an ad slot, a progress bar, and three
 * choices (wallpaper, lock screen, both) with dividers between them.
 */
package com.valvobex.wallpaper.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R

class WallpaperSetAsFragmentBinding(
    private val rootView: View,
    val adFrame: FrameLayout,
    val progressBar: ProgressBar,
    val setAsWallpaperTV: TextView,
    val setAsScreenlockDivider: View,
    val setAsScreenlockTV: TextView,
    val setAsBothDivider: View,
    val setAsBothTV: TextView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Looks up each view by id under the given root. If an id is absent, findViewById yields
         * null for a non-null parameter and the call throws at once.
         */
        fun bind(view: View) = WallpaperSetAsFragmentBinding(
            view, view.findViewById(R.id.adFrame), view.findViewById(R.id.progressBar),
            view.findViewById(R.id.setAsWallpaperTV), view.findViewById(R.id.setAsScreenlockDivider),
            view.findViewById(R.id.setAsScreenlockTV), view.findViewById(R.id.setAsBothDivider),
            view.findViewById(R.id.setAsBothTV)
        )
    }
}
