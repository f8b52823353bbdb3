/*
 * Holds the wallpaper detail screen's views as typed fields. There is no inflate or bind here, so
 * whoever builds one passes all twenty-one views to the constructor in order.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding

/**
 * functionGroup is a ConstraintLayout Group, so one visibility change shows or hides every view it
 * references. cancelLayout, likeLayout and okLayout are typed as plain View.
 */
class ActivityWallpaperDetailBinding(
    private val rootView: ConstraintLayout,
    val adFrameLayout: FrameLayout,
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
    val ivSubscribe: AppCompatImageView,
    val likeLayout: View,
    val okLayout: View,
    val tvAdLoading: TextView,
    val tvFunction: AppCompatTextView,
    val tvWallpaperAuthor: TextView,
    val valueLayout: FrameLayout,
    val valueTV: AppCompatTextView,
    val watchAdLayout: ConstraintLayout
) : ViewBinding {
    /**
     * Narrowed to ConstraintLayout, so callers can use it without a cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
