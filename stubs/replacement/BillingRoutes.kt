// Token balances and purchases of the server replacement (see AppServer.kt): GET /api/tokens and
// GET /api/billing/entitlement (the RevenueCat key and user id the app configures the store with).
// The store's products and prices are set in the RevenueCat stand-in; a paid purchase reaches the
// server through its listeners (RevenueCat's webhook) and credits the account. Generation routes
// spend tokens through [tokenAccount].
package replacement

import com.revenuecat.purchases.Purchases
import core.model.EntitlementResponse
import core.model.TokensResponse
import java.util.WeakHashMap
import kotlinx.serialization.json.Json

/** An account's tokens: what is left, the balance after the last top-up, what the last job used. */
class TokenAccount(
    var balance: Int = 10_000,
    var lastTopup: Int = 10_000,
    var lastUsed: Int = 0,
    var lastWasRegenerate: Boolean = false,
    var lifetime: Boolean = false,
    var unlimited: Boolean = false,
)

/** A product of the store: its price and what buying it gives. */
private class Product(val price: String, val grant: (TokenAccount) -> Unit)

private val products = mapOf(
    "pelnenex_tokens_100k" to Product("US$4.99") { it.balance += 100_000; it.lastTopup = it.balance },
    "pelnenex_lifetime" to Product("US$39.99") { it.lifetime = true },
)

private val accounts = WeakHashMap<AppServer, MutableMap<String, TokenAccount>>()

/** The tokens of [account] (created with the starting balance on first use). */
fun AppServer.tokenAccount(account: String): TokenAccount =
    synchronized(accounts) { accounts.getOrPut(this) { mutableMapOf() } }.getOrPut(account) { TokenAccount() }

fun AppServer.installBillingRoutes() {
    // The prices are fixed strings here; through RevenueCat, Google Play supplies each product's
    // price formatted for the buyer's currency and locale.
    products.forEach { (id, product) -> Purchases.catalog[id] = product.price }
    // RevenueCat's webhook: a paid purchase of a user this server knows credits the account.
    Purchases.listeners += { user, productId ->
        synchronized(this) { if (user in tokens.values) products[productId]?.grant?.invoke(tokenAccount(user)) }
    }
    onAccountDeleted { account -> synchronized(accounts) { accounts[this]?.remove(account) } }

    route("GET", "/api/tokens") { call ->
        call.signedIn { account ->
            val t = tokenAccount(account)
            Reply(200, Json.encodeToString(TokensResponse.serializer(), TokensResponse(t.unlimited, t.balance, t.lastTopup, t.lastUsed, t.lastWasRegenerate)))
        }
    }
    route("GET", "/api/billing/entitlement") { call ->
        call.signedIn { account ->
            val entitlement = EntitlementResponse(tokenAccount(account).lifetime, account, "goog_pelnenex_replacement")
            Reply(200, Json.encodeToString(EntitlementResponse.serializer(), entitlement))
        }
    }
}
