/*
 * Typed holder for the gravity editor's views: toolbar, edit surface, photo, element button, a
 * speed bar with its text and Group, and a point view. Each one is passed to the constructor.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import com.valvobex.view.RatioImageView
import com.valvobex.wallpaper.ui.diy.make.DiyMakeView
import com.valvobex.wallpaper.ui.diy.views.DiyToolBarView

/**
 * speedGroup is a ConstraintLayout Group, so one visibility change reaches every view it
 * references.
 */
class DiyGravityBinding(
    private val rootView: ConstraintLayout,
    val adLayout: FrameLayout,
    val addElement: AppCompatTextView,
    val ivPhoto: RatioImageView,
    val makeView: DiyMakeView,
    val seekSpeed: AppCompatSeekBar,
    val seekSpeedProgress: AppCompatTextView,
    val speedGroup: Group,
    val toolbar: DiyToolBarView,
    val viewPoint: View
) : ViewBinding {
    /**
     * Declared as View although the root is a ConstraintLayout, so callers that need the
     * ConstraintLayout must cast.
     */
    override fun getRoot(): View = rootView
}
