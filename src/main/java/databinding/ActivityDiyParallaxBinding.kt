/*
 * Gives the parallax editor typed access to its views. inflate builds the tree from
 * activity_diy_parallax, finds each view by its snake_case id and passes them in constructor
 * order. getRoot returns the top LinearLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.diy.make.DiyMakeView
import com.valvobex.wallpaper.ui.diy.views.DiyToolBarView

/**
 * No field is nullable, so a layout without one of these ids makes construction throw.
 */
class ActivityDiyParallaxBinding(
    private val rootView: LinearLayout,
    val adLayout: FrameLayout,
    val addLayer: TextView,
    val ivPhoto: ImageView,
    val makeView: DiyMakeView,
    val seekSpeedX: SeekBar,
    val seekSpeedXProgress: TextView,
    val seekSpeedY: SeekBar,
    val seekSpeedYProgress: TextView,
    val toolbar: DiyToolBarView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityDiyParallaxBinding {
            // Inflated with no parent, so the root comes back attached to nothing and the caller
            // must place it.
            val v = inflater.inflate(R.layout.activity_diy_parallax, null, false)
            // The ids are snake_case (ad_layout, seek_speed_x) while the fields are camelCase, so
            // renaming an id means changing the lookup here, not the field name.
            return ActivityDiyParallaxBinding(
                v as LinearLayout, v.findViewById(R.id.ad_layout), v.findViewById(R.id.add_layer), v.findViewById(R.id.iv_photo),
                v.findViewById(R.id.make_view), v.findViewById(R.id.seek_speed_x), v.findViewById(R.id.seek_speed_x_progress),
                v.findViewById(R.id.seek_speed_y), v.findViewById(R.id.seek_speed_y_progress), v.findViewById(R.id.toolbar)
            )
        }
    }
}
