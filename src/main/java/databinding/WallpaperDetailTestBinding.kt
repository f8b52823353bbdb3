/*
 * Has the same shape as ActivityWallpaperDetailBinding but with eighteen views. adFrameLayout is a
 * CardView rather than a FrameLayout, and there are no ivSubscribe, valueLayout or valueTV fields.
 * Code that uses those fields or types compiles against only one of the two classes.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding

/**
 * Built by passing each view to the constructor. functionGroup is again a Group that toggles its
 * referenced views together.
 */
class WallpaperDetailTestBinding(
    private val rootView: ConstraintLayout,
    val adFrameLayout: CardView,
    val adLayout: FrameLayout,
    val cancelLayout: View,
    val coinsBalanceTV: TextView,
    val coinsEntryLayout: FrameLayout,
    val dialogDimLayer: View,
    val flContent: FrameLayout,
    val functionGroup: Group,
    val ivAuthor: AppCompatImageView,
    val ivBack: AppCompatImageView,
    val ivLikeWallpaper: AppCompatImageView,
    val ivLuckyAction: AppCompatImageView,
    val likeLayout: View,
    val okLayout: View,
    val tvAdLoading: TextView,
    val tvFunction: AppCompatTextView,
    val tvWallpaperAuthor: TextView,
    val watchAdLayout: ConstraintLayout
) : ViewBinding {
    /**
     * Narrowed to ConstraintLayout for callers.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
