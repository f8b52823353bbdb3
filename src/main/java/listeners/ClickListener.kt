/*
 * A click listener whose behaviour depends on both the action id and the activity type.
 */
package listeners

import android.app.Activity
import android.view.View
import com.valvobex.wallpaper.ui.diy.crop.CropActivity
import com.valvobex.wallpaper.ui.subscribe.SubscribeActivity

/**
 * Click actions picked by [id] for the screen that made the listener. 11 on the crop screen resets
 * the applied path, or applies the drawn one; 11 on the subscribe page starts the purchase.
 */
class ClickListener(private val activity: Activity, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when {
            // Each tap switches between resetting the path overlay and applying the drawn crop.
            id == 11 && activity is CropActivity -> activity.pathOverlayView.apply { if (isCropped) reset() else crop() }
            // Any other id or activity falls through the when, and the click does nothing.
            id == 11 && activity is SubscribeActivity -> activity.viewModel.purchase()
        }
    }
}
