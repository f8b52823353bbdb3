/*
 * View bindings for the lucky wheel screen. Each class holds its root view and its typed child
 * views. The activity binding nests the error view binding and the wheel group binding.
 */
package binding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.valvobex.wallpaper.ui.coins.CoinsViewLayout
import com.valvobex.wallpaper.ui.coins.lucky.LuckySpinLayout
import com.valvobex.wallpaper.ui.coins.lucky.view.LuckyLayout

class ActivityLuckyBinding(
    private val rootView: FrameLayout,
    val cancelLayout: View,
    val dialogLayout: View,
    val errorView: ErrorViewBinding,
    val ivClose: AppCompatImageView,
    val loadingView: ProgressBar,
    val luckyGroup: LuckyGroupBinding,
    val okLayout: View,
    val watchAdLayout: ConstraintLayout
) : ViewBinding {
    /**
     * getRoot narrows the return type to FrameLayout, so callers get the concrete root without a
     * cast.
     */
    override fun getRoot(): FrameLayout = rootView
}

class ErrorViewBinding(private val rootView: ConstraintLayout, val retryBtn: TextView) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}

/**
 * Groups the coin view, the two lucky layouts and adLayout, the container for this page's ad.
 */
class LuckyGroupBinding(
    private val rootView: ConstraintLayout,
    val adLayout: FrameLayout,
    val coinLayout: CoinsViewLayout,
    val luckLayout: LuckyLayout,
    val luckSpin: LuckySpinLayout
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
