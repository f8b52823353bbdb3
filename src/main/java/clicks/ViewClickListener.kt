/*
 * Handles the subscription page's clicks by id; only 10 is handled, which closes the page, and
 * other ids do nothing.
 */
package clicks

import android.view.View
import com.valvobex.wallpaper.ui.subscribe.SubscribeActivity

/** Click actions of the subscription page; [id] picks the action. */
class ViewClickListener(private val activity: SubscribeActivity, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (id) {
            10 -> activity.finish()
        }
    }
}
