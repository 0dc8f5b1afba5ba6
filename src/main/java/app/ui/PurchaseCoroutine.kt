/*
 * Runs one billing purchase for the given activity. run suspends until billing.purchase returns
 * and gives back its result.
 */
package app.ui

import android.app.Activity
import app.billing.BillingRepository
import app.billing.ProductType

/** A BUY click's purchase: 100K tokens (step 0) or lifetime access (any other step). */
class PurchaseCoroutine(private val step: Int, private val billing: BillingRepository, private val activity: Activity) {
    suspend fun run() = billing.purchase(activity, if (step == 0) ProductType.Topup else ProductType.Lifetime)
}
