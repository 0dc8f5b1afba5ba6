package app.ui

import app.billing.BillingRepository
import android.app.Activity as PurchaseInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScopeLauncher(private val mode: Int, private val scope: CoroutineScope, private val source: BillingRepository) : (PurchaseInfo) -> Unit {
    override fun invoke(it: PurchaseInfo): Unit {
        // Mode 0 runs the first purchase step, every other mode the second.
        val step = if (mode == 0) 0 else 1
        // Every purchase starts its own coroutine, so invoke returns before the purchase step
        // finishes.
        scope.launch {
            PurchaseCoroutine(step, source, it).run()
        }
    }
}
