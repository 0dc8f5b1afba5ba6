/*
 * Keeps the billing state (token balance, lifetime flag, store keys, purchase progress and prices)
 * in private mutable state flows and exposes read-only views of them. fetchTokens and
 * fetchEntitlement load server data into the config state. fetchEntitlement also sets up the
 * Purchases store once a key and user id arrive. loadProductDetails only reads prices after that
 * setup. purchase stores the activity and hands off to refreshEntitlements, which allows one
 * pending purchase at a time and polls the server after a success.
 */
@file:Suppress("UNCHECKED_CAST")

package app.billing

import android.app.Activity
import app.drive.PurchaseClient
import data.ApiClient
import core.model.EntitlementResponse
import core.model.TokensResponse
import app.network.RequestOption
import completion.UsagePayload
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.models.StoreTransaction
import io.ktor.client.call.body
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.ArrayList
import java.util.LinkedHashMap
import java.lang.ref.WeakReference

class BillingRepository {
    // The constructor fills these fields with the API, the store and the state flows.
    val api: Any
    val purchaseClient: Any
    /**
     * Every backing field is typed Any, so each use casts it to the concrete type; those casts
     * only hold while the constructor keeps assigning these exact flow and client types.
     */
    val configMutable: Any
    val refreshMutable: Any
    val entitlementMutable: Any
    val config: Any
    val refresh: Any
    val entitlement: Any

    constructor(api: ApiClient, purchaseClient: PurchaseClient) {
        this.api = api
        this.purchaseClient = purchaseClient
        val configFlow = MutableStateFlow(ConfigState(false, 10000, 10000, 0, false, false, null, ""))
        configMutable = configFlow
        config = configFlow.asStateFlow()
        // Starts as null, so the first markRefresh produces a count of 1.
        val refreshFlow = MutableStateFlow<RefreshCounter?>(null)
        refreshMutable = refreshFlow
        refresh = refreshFlow.asStateFlow()
        val entitlementFlow = MutableStateFlow(EntitlementState(null, false, null, emptyMap()))
        entitlementMutable = entitlementFlow
        entitlement = entitlementFlow.asStateFlow()
    }

    /** The balance, as the AI panel ([configFlow]), the generator ([configStore]) and the paywall check ([state]) read it. */
    val configFlow: StateFlow<ConfigState> get() = config as StateFlow<ConfigState>
    val configStore: StateFlow<ConfigState> get() = configFlow
    val state: StateFlow<ConfigState> get() = configFlow

    /** The running purchase, its error and the prices. */
    val purchaseState: StateFlow<EntitlementState> get() = entitlement as StateFlow<EntitlementState>

    /** The store: purchases are possible once it is [PurchaseClient.configured]. */
    val store: PurchaseClient get() = purchaseClient as PurchaseClient

    /**
     * Written only after a successful purchase has finished its polling, so observers see it after
     * the refreshed balance.
     */
    private val lastPurchaseMutable = MutableStateFlow<StoreTransaction?>(null)

    /** The last purchase that went through, once its refresh is done. */
    val lastPurchase: StateFlow<StoreTransaction?> = lastPurchaseMutable.asStateFlow()

    private val paywall = MutableStateFlow(false)

    /** Whether the AI asked for the billing dialog because the account is out of tokens. */
    val paywallVisible: StateFlow<Boolean> = paywall.asStateFlow()

    fun setPaywallVisible(visible: Boolean) {
        paywall.value = visible
    }

    /** Buys [option] in the store, shown over [activity]. */
    suspend fun purchase(activity: Activity, option: ProductType) {
        // The activity is held weakly before the purchase starts, so the store can draw over it
        // without keeping it alive; if a purchase is already pending, refreshEntitlements returns
        // and nothing is bought.
        store.activityRef = WeakReference(activity)
        refreshEntitlements(option)
    }

    /**
     * Balance, lastTopup and lastUsed are always replaced, even when the payload carries null;
     * only lastWasRegenerate falls back to the old value. fetchTokens instead keeps the old value
     * for every null field.
     */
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
        // Five rounds one second apart take about five seconds plus request time; non-lifetime
        // products always run all five. loading stays true here and is cleared by
        // refreshEntitlements' finally block.
        repeat(5) {
            delay(1000)
            fetchTokens()
            fetchEntitlement()
            // The lifetime check reads the config only after fetchEntitlement has written it in
            // this round.
            if (product == ProductType.Lifetime && (configMutable as MutableStateFlow<ConfigState>).value.lifetime) return
        }
    }

    suspend fun refreshEntitlements(product: ProductType) {
        val entitlementFlow = entitlementMutable as MutableStateFlow<EntitlementState>
        // A purchase already in progress makes the call a no-op, and its error is left untouched.
        if (entitlementFlow.value.pending != null) return
        // Clears any earlier error, so a new attempt starts without the previous message.
        entitlementFlow.update { space -> space.copy(pending = product, error = null) }
        try {
            when (val result = (purchaseClient as PurchaseClient).purchase(product)) {
                PurchaseOutcome.Success -> {
                    pollRefreshes(product)
                    // The transaction is read only after polling, so the store has had time to
                    // record it.
                    lastPurchaseMutable.value = store.lastTransaction
                }

                // A cancelled purchase leaves error null and only the finally block runs.
                PurchaseOutcome.UserCancelled -> {}

                PurchaseOutcome.Ignored -> {
                    entitlementFlow.update { space ->
                        space.copy(error = "Purchases aren't available on this build \u2014 check the Play Store is signed in.")
                    }
                }

                is PurchaseOutcome.ErrorMessage -> {
                    entitlementFlow.update { space -> space.copy(error = result.message) }
                }
            }
        } finally {
            // Runs on every path, including exceptions and cancellation, so pending never stays
            // set and later purchases are not blocked.
            entitlementFlow.update { space -> space.copy(pending = null, loading = false) }
        }
    }

    /**
     * Each call adds one to the previous count, treating null as 0, and records whether this
     * refresh was forced.
     */
    fun markRefresh(forced: Boolean) {
        (refreshMutable as MutableStateFlow<RefreshCounter?>).update { counter ->
            RefreshCounter((counter?.count ?: 0L) + 1L, forced)
        }
    }

    /** The start's token, entitlement and price refreshes, under the names createGraph calls them. */
    suspend fun syncProfile() = fetchTokens()
    suspend fun syncBooks() = fetchEntitlement()
    suspend fun syncSettings() = loadProductDetails()

    suspend fun fetchTokens() {
        // Any failure is swallowed by runCatching, so a failed request leaves the config state
        // unchanged.
        runCatching {
            (api as ApiClient).request("/api/tokens", RequestOption.Authorized).body<TokensResponse>()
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
            (api as ApiClient).request("/api/billing/entitlement", RequestOption.Authorized).body<EntitlementResponse>()
        }.onSuccess { payload ->
            (configMutable as MutableStateFlow<ConfigState>).update { space ->
                space.copy(
                    lifetime = payload.lifetime,
                    revenueCatApiKey = payload.revenueCatApiKey,
                    revenueCatAppUserId = payload.userId,
                )
            }
            val apiKey = payload.revenueCatApiKey
            // The store is set up only when both the key and the user id are non-blank, and only
            // once per PurchaseClient.
            if (!apiKey.isNullOrBlank() && payload.userId.isNotBlank()) {
                val store = purchaseClient as PurchaseClient
                val userId = payload.userId
                if (!store.configured) {
                    runCatching {
                        Purchases.configure(
                            PurchasesConfiguration.Builder(store.appContext, apiKey).appUserID(userId).build(),
                        )
                        // Set only if configure does not throw; after a failure configured stays
                        // false, so the next fetchEntitlement tries again.
                        store.configured = true
                    }
                }
            }
        }
    }

    suspend fun loadProductDetails() {
        val store = purchaseClient as PurchaseClient
        // Until the store is configured, prices are not fetched and products stays as it was.
        if (!store.configured) return
        val copy = ArrayList<Pair<ProductType, String>>()
        ProductType.entries.forEach { product ->
            val price = runCatching { store.fetchPriceString(product) }.getOrNull()
            if (price != null) {
                copy.add(product to price)
            }
        }
        // If no product got a price, the state is left as it was rather than being cleared.
        if (copy.isNotEmpty()) {
            (entitlementMutable as MutableStateFlow<EntitlementState>).update { space ->
                val products = if (space.products.isEmpty()) {
                    copy.toMap()
                } else {
                    // Merging keeps products that failed this time at their old price, and newly
                    // fetched prices replace existing entries.
                    LinkedHashMap(space.products).apply {
                        putAll(copy)
                    }
                }
                space.copy(products = products)
            }
        }
    }
}
