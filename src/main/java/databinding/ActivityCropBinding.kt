/*
 * Holds the crop screen's views as typed fields, so callers do not look each one up by id. The
 * only way to build one here is inflate. It inflates activity_crop with no parent, finds every id
 * once and passes the views to the constructor. getRoot then returns the top LinearLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.diy.views.DiyToolBarView
import com.yalantis.ucrop.view.UCropView
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView

/**
 * Every field is non-null, so a view missing from the layout makes construction fail at once
 * rather than at first use.
 */
class ActivityCropBinding(
    private val rootView: LinearLayout,
    val adLayout: FrameLayout,
    val aspectRatioLayout: LinearLayout,
    val cropView: UCropView,
    val diyTitleBar: DiyToolBarView,
    val ivMenuAspect: TextView,
    val ivMenuPath: TextView,
    val ivMenuRotation: TextView,
    val ivMenuShape: TextView,
    val pathGroup: LinearLayout,
    val pathModeTV: TextView,
    val pathResetTV: TextView,
    val rotation90IV: TextView,
    val rotationLayout: LinearLayout,
    val rotationResetIV: TextView,
    val rotationWheelView: HorizontalProgressWheelView,
    val shapeRecyclerView: RecyclerView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * The root of activity_crop must be a LinearLayout, or the cast below throws
         * ClassCastException.
         */
        fun inflate(inflater: LayoutInflater): ActivityCropBinding {
            // With a null parent, attachToRoot is ignored and the inflated root itself comes back,
            // attached to nothing.
            val v = inflater.inflate(R.layout.activity_crop, null, false)
            // After the cast, v is smart-cast to LinearLayout for the first argument. The lookups
            // follow the constructor's order, so adding a view means adding it in both places.
            return ActivityCropBinding(
                v as LinearLayout, v.findViewById(R.id.adLayout), v.findViewById(R.id.aspectRatioLayout),
                v.findViewById(R.id.cropView), v.findViewById(R.id.diyTitleBar), v.findViewById(R.id.ivMenuAspect),
                v.findViewById(R.id.ivMenuPath), v.findViewById(R.id.ivMenuRotation), v.findViewById(R.id.ivMenuShape),
                v.findViewById(R.id.pathGroup), v.findViewById(R.id.pathModeTV), v.findViewById(R.id.pathResetTV),
                v.findViewById(R.id.rotation90IV), v.findViewById(R.id.rotationLayout), v.findViewById(R.id.rotationResetIV),
                v.findViewById(R.id.rotationWheelView), v.findViewById(R.id.shapeRecyclerView)
            )
        }
    }
}
