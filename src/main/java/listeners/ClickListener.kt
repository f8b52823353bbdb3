package listeners

import android.view.View
import com.valvobex.wallpaper.ui.diy.crop.CropActivity

/** 11 (crop screen): resets the applied path, or applies the drawn one. */
class ClickListener(private val activity: CropActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            11 -> activity.pathOverlayView.apply { if (f) reset() else crop() }
        }
    }
}
