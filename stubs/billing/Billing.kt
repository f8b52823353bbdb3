// Stand-in for the billing service (no store can be had here): every purchase answers unpaid.
// Only a test's own call to setPurchasedForTest records a purchase.
// It lists the subscription plans with their prices once connected.
package billing

import android.os.Handler
import android.os.Looper

object Billing {
    /** A subscription product as the store lists it. */
    class Plan(val productId: String, val title: String, val price: String)

    private val purchases = mutableSetOf<String>()
    private val main = Handler(Looper.getMainLooper())

    val plans = listOf(
        Plan("premium_weekly", "Weekly", "$1.99 / week"),
        Plan("premium_monthly", "Monthly", "$4.99 / month"),
        Plan("premium_yearly", "Yearly", "$29.99 / year")
    )

    var connected = false
        private set

    /** Connects to the store; [onReady] then gets the plans, on the main thread. */
    fun connect(onReady: (List<Plan>) -> Unit) {
        connected = true
        main.post { onReady(plans) }
    }

    fun disconnect() {
        connected = false
    }

    fun hasActivePurchase(): Boolean = purchases.isNotEmpty()

    /** Starts the purchase of [productId]; [onResult] gets whether it was paid: unpaid unless a test set it. */
    fun purchase(productId: String, onResult: (paid: Boolean) -> Unit) {
        main.post { onResult(productId in purchases) }
    }

    fun setPurchasedForTest(productId: String?) {
        if (productId == null) purchases.clear() else purchases.add(productId)
    }
}
