/*
 * Recolors the native ad placed in the activity's adLayout, then reports through adModel whether
 * an ad view exists. It treats adLayout's first child as a NativeAdView and that view's first
 * child as a RelativeLayout. It sets the ad background color and the headline and body text
 * colors.
 */
package app.puzzle.actions

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.google.android.gms.ads.nativead.NativeAdView
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity

class StyleAdLayoutAction(
    val activity: PuzzleActivity
) : Function0<Unit> {

    override fun invoke() {
        activity.binding.adLayout.run {
            try {
                // return@run leaves only the run block, so the adModel update below still happens
                // when there is no child to style.
                if (childCount == 0) return@run
                (getChildAt(0) as? NativeAdView)?.let { nativeAdView ->
                    nativeAdView.setBackgroundColor(ContextCompat.getColor(context, R.color.puzzle_ad_layout_color))
                    if (nativeAdView.childCount == 0) return@run
                    (nativeAdView.getChildAt(0) as? RelativeLayout)?.let {
                        val tvTitle = it.findViewById<TextView>(R.id.adHeadline)
                        val tvBody = it.findViewById<TextView>(R.id.adBody)
                        tvTitle?.setTextColor(ContextCompat.getColor(context, R.color.puzzle_ad_layout_header_color))
                        tvBody?.setTextColor(ContextCompat.getColor(context, R.color.puzzle_ad_layout_body_color))
                    }
                }
            } catch (e: Exception) {
                // Styling errors are printed and swallowed, so the adModel update still runs.
                e.printStackTrace()
            }
        }
        activity.adModel.value.update(activity.hasAdView())
    }
}
