// Stand-in for RevenueCat's Purchases SDK (com.revenuecat:purchases-android), which is not served here:
// the members the app calls, over an in-memory store. Like a store account with no way to pay, it
// answers unpaid (a purchase fails) unless a test's own call sets [Purchases.paid]. A paid purchase
// is handed to [Purchases.listeners], which stand for RevenueCat telling the app's server.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Purchases private constructor(val configuration: PurchasesConfiguration) {
    companion object {
        @Volatile private var shared: Purchases? = null

        /** The configured instance; throws until [configure] has run. */
        val sharedInstance: Purchases
            get() = shared ?: throw UninitializedPropertyAccessException("Purchases isn't configured")

        fun configure(configuration: PurchasesConfiguration): Purchases = Purchases(configuration).also { shared = it }

        /** The store's products: product id → localized price. */
        val catalog = ConcurrentHashMap<String, String>()

        /** Whether the store takes the payment; unpaid unless a test sets it. */
        @Volatile var paid: Boolean = false

        /** Told of every paid purchase: (app user id, product id). */
        val listeners = CopyOnWriteArrayList<(String, String) -> Unit>()
    }
}

class PurchasesConfiguration(val context: Context, val apiKey: String, val appUserID: String?) {
    class Builder(private val context: Context, private val apiKey: String) {
        private var appUserID: String? = null
        fun appUserID(appUserID: String?) = apply { this.appUserID = appUserID }
        fun build() = PurchasesConfiguration(context, apiKey, appUserID)
    }
}

class PurchaseParams(val activity: Activity, val storeProduct: StoreProduct) {
    class Builder(private val activity: Activity, private val storeProduct: StoreProduct) {
        fun build() = PurchaseParams(activity, storeProduct)
    }
}

class PurchaseResult(val storeTransaction: StoreTransaction)

class PurchasesTransactionException(message: String, val userCancelled: Boolean) : Exception(message)

/** The catalogue's products among [productIds]. */
suspend fun Purchases.awaitGetProducts(productIds: List<String>): List<StoreProduct> =
    productIds.mapNotNull { id -> Purchases.catalog[id]?.let { StoreProduct(id, Price(it)) } }

/** Buys [params]' product for the configured user; fails while the store is unpaid. */
suspend fun Purchases.awaitPurchase(params: PurchaseParams): PurchaseResult {
    if (!Purchases.paid) throw PurchasesTransactionException("The payment was declined.", userCancelled = false)
    val transaction = StoreTransaction(listOf(params.storeProduct.id), System.currentTimeMillis())
    // With no app user id the listeners get an empty id here, where RevenueCat generates an
    // anonymous app user id instead.
    val user = configuration.appUserID ?: ""
    // The listeners run on the buyer's thread before the purchase returns, where RevenueCat's
    // webhook calls the server over HTTP, apart from the app's own call.
    Purchases.listeners.forEach { it(user, params.storeProduct.id) }
    return PurchaseResult(transaction)
}
