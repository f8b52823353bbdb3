/*
 * A click listener for the crop screen, keyed by action.
 */
package listeners

import android.view.View
import com.valvobex.wallpaper.ui.diy.crop.CropActivity

/** 7 (crop screen): path drawing mode, clearing the path to draw a new one. */
class SharedClickListener(private val activity: CropActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // Clears the drawn path. Any other action does nothing.
            7 -> activity.pathOverlayView.reset()
        }
    }
}
