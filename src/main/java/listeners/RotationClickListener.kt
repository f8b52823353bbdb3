/*
 * A click listener for the crop screen, keyed by action.
 */
package listeners

import android.view.View
import com.valvobex.wallpaper.ui.diy.crop.CropActivity

/** 4 (crop screen): opens the shape tab. */
class RotationClickListener(private val activity: CropActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // Sets the crop view model's state to 2. Any other action does nothing.
            4 -> activity.viewModel.state.value = 2
        }
    }
}
