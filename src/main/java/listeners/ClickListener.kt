package listeners

import android.app.Activity
import android.view.View
import com.valvobex.wallpaper.ui.subscribe.SubscribeActivity

/** Click actions picked by [id] for the screen that made the listener. */
class ClickListener(private val activity: Activity, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when {
            id == 11 && activity is SubscribeActivity -> activity.viewModel.purchase()
        }
    }
}
