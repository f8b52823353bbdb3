/*
 * Keeps the subscription page's plan list and selection. It connects to billing from the page's
 * onStart to its onStop, so the page must add lifecycleObserver to its lifecycle. purchase logs a
 * subs_page event and buys the selected plan. It then reads purchaseState again from PremiumStatus
 * and emits the paid flag once as an Event.
 */
package subscribe

import analytics.AnalyticsReporter
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import billing.Billing
import event.Event
import premium.PremiumStatus

/** The plans billing lists and the one the user picked. */
class SubscribeState(val plans: List<Billing.Plan>, val chosen: Int)

class SubscribeViewModel(application: Application) : AndroidViewModel(application) {
    val subscribeState = MutableLiveData<SubscribeState>()
    /** Whether the user is subscribed. */
    val purchaseState = MutableLiveData(PremiumStatus.isPremium())
    /** The answer to a purchase: paid or not. */
    val resultEvent = MutableLiveData<Event<Boolean>>()
    /**
     * Base analytics parameters. purchase copies them into a new Bundle before adding the plan, so
     * this one is not changed there.
     */
    val eventParams = Bundle()

    /** Connected to billing while the page is started. */
    val lifecycleObserver = object : DefaultLifecycleObserver {
        // Each connection replaces the plan list but keeps the earlier selection index; the first
        // time it defaults to 0.
        override fun onStart(owner: LifecycleOwner) = Billing.connect { plans ->
            subscribeState.value = SubscribeState(plans, subscribeState.value?.chosen ?: 0)
        }

        override fun onStop(owner: LifecycleOwner) = Billing.disconnect()
    }

    fun choose(index: Int) {
        // A choice made before any plans have arrived is dropped.
        subscribeState.value = SubscribeState(subscribeState.value?.plans ?: return, index)
    }

    fun purchase() {
        val state = subscribeState.value ?: return
        val plan = state.plans[state.chosen]
        AnalyticsReporter.logEvent("subs_page", "continue", Bundle(eventParams).apply { putString("plan", plan.productId) })
        // The callback reads PremiumStatus again instead of taking paid as the subscription state.
        Billing.purchase(plan.productId) { paid ->
            purchaseState.value = PremiumStatus.isPremium()
            resultEvent.value = Event(paid)
        }
    }
}
