/*
 * Toggles the subscription page's result and call-to-action groups as the purchase state changes.
 * The two groups always show opposite visibility.
 */
package crop

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.valvobex.wallpaper.ui.subscribe.SubscribeActivity

/** Observes the subscription page's purchase state; [id] picks the action. */
class PurchaseStateObserver(private val activity: SubscribeActivity, private val id: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // Any id other than 6 does nothing.
        when (id) {
            // The subscription page: subscribed shows the result in place of the plans' call to action.
            6 -> activity.binding.apply {
                resultGroup.isVisible = value
                ctaGroup.isVisible = !value
            }
        }
    }
}
