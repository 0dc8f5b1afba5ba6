/*
 * Callers branch on these four cases; only ErrorMessage carries text for the user.
 */
package app.billing

/** How a purchase through the store ended. */
sealed interface PurchaseOutcome {
    data object Success : PurchaseOutcome
    data object UserCancelled : PurchaseOutcome
    /** The store isn't set up or no activity can show it. */
    data object Ignored : PurchaseOutcome
    data class ErrorMessage(val message: String) : PurchaseOutcome
}
