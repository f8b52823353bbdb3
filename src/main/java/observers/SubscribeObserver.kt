/*
 * Reacts to subscription state changes on the subscribe page.
 */
package observers

import androidx.lifecycle.Observer
import com.valvobex.wallpaper.ui.subscribe.SubscribeActivity
import subscribe.SubscribeState

/** Observes the subscription page's plans; [id] picks the action. */
class SubscribeObserver(private val activity: SubscribeActivity, private val id: Int) : Observer<SubscribeState> {
    override fun onChanged(value: SubscribeState) {
        when (id) {
            // The value is not read. It rebinds every row of the adapter, and other ids do
            // nothing.
            5 -> activity.adapter.notifyDataSetChanged()
        }
    }
}
