/*
 * Turns a purchase mode into a handler that takes the current Activity. Each call launches a
 * PurchaseCoroutine in the given scope, so mode 0 buys the Topup product and every other mode buys
 * Lifetime.
 */
package app.ui

import app.billing.BillingRepository
import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PurchaseLauncher(private val mode: Int, private val scope: CoroutineScope, private val source: BillingRepository) : (Activity) -> Unit {
    override fun invoke(it: Activity): Unit {
        // Mode 0 runs the first purchase step, every other mode the second.
        val step = if (mode == 0) 0 else 1
        // Every purchase starts its own coroutine, so invoke returns before the purchase step
        // finishes.
        scope.launch {
            PurchaseCoroutine(step, source, it).run()
        }
    }
}
