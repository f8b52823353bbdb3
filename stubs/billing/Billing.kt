// Stand-in for the billing service (no store can be had here): every purchase answers unpaid.
// Only a test's own call to setPurchasedForTest records a purchase.
package billing

object Billing {
    private val purchases = mutableSetOf<String>()

    fun hasActivePurchase(): Boolean = purchases.isNotEmpty()

    fun setPurchasedForTest(productId: String?) {
        if (productId == null) purchases.clear() else purchases.add(productId)
    }
}
