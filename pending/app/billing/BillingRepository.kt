@file:Suppress("UNCHECKED_CAST")

package app.billing

import app.collections.ListenerList
import app.coroutine.TimeConverter
import app.coroutine.TimeRange
import app.coroutine.TimeScale
import app.coroutine.TimeSource
import app.drive.StoreManager
import app.events.ChangeListener
import app.pelnenex.data.BookRepository
import core.model.EntitlementResponse
import core.model.TokensResponse
import app.network.RequestOption
import app.platform.PlatformSettings
import completion.UsagePayload
import com.google.android.gms.internal.play_billing.w_2
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import io.ktor.client.call.body
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.ArrayList
import java.util.LinkedHashMap

class BillingRepository : TimeConverter {
    // Each constructor fills these fields with its own objects: the billing constructor
    // stores the API, the store and the state flows; the other one stores the time-conversion parts.
    val api: Any
    val purchaseClient: Any
    val configMutable: Any
    val refreshMutable: Any
    val entitlementMutable: Any
    val config: Any
    val refresh: Any
    val entitlement: Any

    constructor(api: BookRepository, purchaseClient: StoreManager) {
        this.api = api
        this.purchaseClient = purchaseClient
        val configFlow = MutableStateFlow(ConfigState(false, 10000, 10000, 0, false, false, null, ""))
        configMutable = configFlow
        config = configFlow.asStateFlow()
        val refreshFlow = MutableStateFlow<RefreshCounter?>(null)
        refreshMutable = refreshFlow
        refresh = refreshFlow.asStateFlow()
        val entitlementFlow = MutableStateFlow(EntitlementState(null, false, null, emptyMap()))
        entitlementMutable = entitlementFlow
        entitlement = entitlementFlow.asStateFlow()
    }

    constructor(
        holder: w_2,
        scale: TimeScale,
        repository: BookRepository,
        listener: ChangeListener,
        timeSource: TimeSource,
        range: TimeRange,
        onChange: () -> Any?,
        settings: PlatformSettings,
    ) {
        purchaseClient = scale
        configMutable = repository
        refreshMutable = listener
        entitlementMutable = timeSource
        config = range
        refresh = onChange
        entitlement = settings
        api = holder
    }

    /**
     * This needs an object built with the time-conversion constructor. On one built with the
     * billing constructor, the cast of api fails.
     */
    override fun toLocal(value: Long): Long = ((api as w_2).b as TimeScale).scaleToLocal(value)

    override fun toGlobal(value: Long): Long = ((api as w_2).b as TimeScale).scaleToGlobal(value)

    fun applyUsage(usage: UsagePayload) {
        (configMutable as MutableStateFlow<ConfigState>).update { space ->
            space.copy(
                balance = usage.balance,
                lastTopup = usage.lastTopup,
                lastUsed = usage.lastUsed,
                lastWasRegenerate = usage.lastWasRegenerate ?: space.lastWasRegenerate,
            )
        }
    }

    // Re-fetches tokens and entitlement up to five times, stopping early once a lifetime purchase shows up.
    suspend fun pollRefreshes(product: ProductType) {
        (entitlementMutable as MutableStateFlow<EntitlementState>).update { space -> space.copy(loading = true) }
        repeat(5) {
            // The wait comes before each fetch, so the first refresh happens a second after the
            // purchase returns.
            delay(1000)
            fetchTokens()
            fetchEntitlement()
            // Only Lifetime can stop early. Other products always run all five rounds, about five
            // seconds of delays in total.
            if (product == ProductType.Lifetime && (configMutable as MutableStateFlow<ConfigState>).value.lifetime) return
        }
    }

    suspend fun refreshEntitlements(product: ProductType) {
        val entitlementFlow = entitlementMutable as MutableStateFlow<EntitlementState>
        // Only one purchase runs at a time: while pending is set, a second call returns without
        // touching the store or the state.
        if (entitlementFlow.value.pending != null) return
        entitlementFlow.update { space -> space.copy(pending = product, error = null) }
        try {
            when (val result = (purchaseClient as StoreManager).purchase(product)) {
                ResultWrapper.Unit -> {
                    pollRefreshes(product)
                }

                // A rejected purchase sets no error, so nothing is shown to the user.
                ResultWrapper.Rejected -> {}

                ResultWrapper.Restricted -> {
                    entitlementFlow.update { space ->
                        space.copy(error = "Purchases aren't available on this build \u2014 check the Play Store is signed in.")
                    }
                }

                is ResultWrapper.Failure -> {
                    entitlementFlow.update { space -> space.copy(error = result.message) }
                }
            }
        } finally {
            // This runs on success, failure, exception and cancellation alike, so pending and
            // loading never stay set and later purchases are not blocked.
            entitlementFlow.update { space -> space.copy(pending = null, loading = false) }
        }
    }

    fun registerListener(listener: ChangeListener) {
        val holder = api as w_2
        holder.c++
        (holder.d as ListenerList).add(listener)
        holder.d()
    }

    fun markRefresh(lifetime: Boolean) {
        (refreshMutable as MutableStateFlow<RefreshCounter?>).update { counter ->
            RefreshCounter((counter?.count ?: 0L) + 1L, lifetime)
        }
    }

    suspend fun fetchTokens() {
        // Network or decoding failures are dropped, and the previous state stays as it was.
        runCatching {
            (api as BookRepository).request("/api/tokens", RequestOption.Authorized).body<TokensResponse>()
        }.onSuccess { payload ->
            (configMutable as MutableStateFlow<ConfigState>).update { space ->
                space.copy(
                    unlimited = payload.unlimited,
                    balance = payload.balance ?: space.balance,
                    lastTopup = payload.lastTopup ?: space.lastTopup,
                    lastUsed = payload.lastUsed ?: space.lastUsed,
                    lastWasRegenerate = payload.lastWasRegenerate ?: space.lastWasRegenerate,
                )
            }
        }
    }

    suspend fun fetchEntitlement() {
        runCatching {
            (api as BookRepository).request("/api/billing/entitlement", RequestOption.Authorized).body<EntitlementResponse>()
        }.onSuccess { payload ->
            (configMutable as MutableStateFlow<ConfigState>).update { space ->
                space.copy(
                    lifetime = payload.lifetime,
                    revenueCatApiKey = payload.revenueCatApiKey,
                    revenueCatAppUserId = payload.revenueCatAppUserId,
                )
            }
            val apiKey = payload.revenueCatApiKey
            // Both the key and the user id must be non-blank before the purchase SDK is
            // configured.
            if (!apiKey.isNullOrBlank() && payload.revenueCatAppUserId.isNotBlank()) {
                val store = purchaseClient as StoreManager
                val userId = payload.revenueCatAppUserId
                // Purchases.configure runs at most once per store. The flag is set only if
                // configure returns without throwing, so a failed attempt is retried on the next
                // entitlement fetch.
                if (!store.configured) {
                    runCatching {
                        Purchases.configure(
                            PurchasesConfiguration.Builder(store.appContext, apiKey).appUserID(userId).build(),
                        )
                        store.configured = true
                    }
                }
            }
        }
    }

    suspend fun loadProductDetails() {
        val store = purchaseClient as StoreManager
        // Prices can't be read before the purchase SDK is configured, which happens in
        // fetchEntitlement.
        if (!store.configured) return
        val copy = ArrayList<Pair<ProductType, String>>()
        ProductType.entries.forEach { product ->
            val price = runCatching { store.productDetails(product) }.getOrNull()
            if (price != null) {
                copy.add(product to price)
            }
        }
        // If every price lookup failed, the state is left unchanged.
        if (copy.isNotEmpty()) {
            (entitlementMutable as MutableStateFlow<EntitlementState>).update { space ->
                val products = if (space.products.isEmpty()) {
                    copy.toMap()
                } else {
                    LinkedHashMap(space.products).apply {
                        putAll(copy)
                    }
                }
                space.copy(products = products)
            }
        }
    }
}
