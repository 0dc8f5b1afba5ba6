/*
 * Keying the effect on billing reruns the three fetches only when a different repository is
 * passed, not on every recomposition, and they run one after another in that order.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import app.billing.BillingRepository
import app.billing.RefreshCounter
import kotlinx.coroutines.flow.StateFlow

/**
 * The tokens dialog: the balance and what can be bought ([TokenPanelContent]); the balance,
 * entitlement and prices are fetched again when it opens.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun BillingDialog(billing: BillingRepository, onUseOwnLlm: () -> Unit, onDismiss: () -> Unit) {
    LaunchedEffect(billing) {
        billing.fetchTokens()
        billing.fetchEntitlement()
        billing.loadProductDetails()
    }
    val scope = rememberCoroutineScope()
    val balance = billing.configFlow.collectAsState()
    // The unchecked cast lets collectAsState read refresh's current value without an initial one
    // being supplied.
    val quota = (billing.refresh as StateFlow<RefreshCounter?>).collectAsState()
    val purchase = billing.purchaseState.collectAsState()
    TitledDialog("TOKENS", onDismiss) {
        CompositionLocalProvider(LocalHostActivity provides billing.store.activityRef.get()) {
            // The panel gets the three state holders rather than their values, so it reads them
            // itself.
            TokenPanelContent(balance, quota, purchase, billing, scope, onUseOwnLlm).invoke(this)
        }
    }
}
