package app.billing

import completion.UsagePayload
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** Takes the balance a generation job reports. */
@Suppress("UNCHECKED_CAST")
fun BillingRepository.applyUsage(usage: UsagePayload) {
    (configMutable as MutableStateFlow<ConfigState>).update { space ->
        space.copy(
            balance = usage.balance,
            lastTopup = usage.lastTopup,
            lastUsed = usage.lastUsed,
            lastWasRegenerate = usage.lastWasRegenerate ?: space.lastWasRegenerate,
        )
    }
}
