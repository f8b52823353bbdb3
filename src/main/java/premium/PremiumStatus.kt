/*
 * Reports the user's paid status from billing.
 */
package premium

import billing.Billing

/** Whether the user has a paid subscription, as billing reports it. */
object PremiumStatus {
    fun isPremium(): Boolean = Billing.hasActivePurchase()

    /**
     * Same answer as isPremium. AdPlacement uses it to refuse loads.
     */
    fun isVip(): Boolean = isPremium()
}
