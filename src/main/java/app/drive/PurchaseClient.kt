/*
 * Wraps RevenueCat's shared Purchases instance for price lookups and purchases. Every entry point
 * returns early, with null or Ignored, until configured is set. A purchase also needs a live
 * activity in activityRef, then looks the product up and runs the SDK purchase, mapping every
 * ending to a PurchaseOutcome instead of throwing.
 */
package app.drive

import android.app.Activity
import android.content.Context
import app.billing.ProductType
import app.billing.PurchaseOutcome
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.PurchasesTransactionException
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.awaitGetProducts
import com.revenuecat.purchases.awaitPurchase
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.lang.ref.WeakReference

/**
 * The two RevenueCat product calls the screens need: a localized price lookup and starting a
 * purchase. All Play Billing happens in the RevenueCat SDK and Google Play.
 */
class PurchaseClient(context: Context) {

    /**
     * The application context lives as long as the app, unlike the Context passed in.
     */
    val appContext: Context = context.applicationContext

    /** True once the SDK is configured; until then every call here is a no-op. */
    @Volatile var configured: Boolean = false

    /**
     * The activity hosting the current paywall. The SDK needs it to present Play Billing. A weak
     * reference, so the manager doesn't keep the activity alive.
     */
    var activityRef: WeakReference<Activity> = WeakReference(null)

    /** The store's record of the last purchase that went through. */
    @Volatile var lastTransaction: StoreTransaction? = null

    /** A product's localized price — `€8.99` / `$7.99` — or null when it can't be had. */
    suspend fun fetchPriceString(product: ProductType): String? =
        fetchProducts(product)?.price?.formatted

    /**
     * Returns null when not configured or when no product matches; SDK errors propagate to the
     * caller.
     */
    suspend fun fetchProducts(product: ProductType): StoreProduct? {
        if (!configured) return null
        // The lookup takes a list; one id is sent, and an empty reply yields null through
        // firstOrNull.
        val storeProductList = listOf(product.productIds)
        return Purchases.sharedInstance.awaitGetProducts(storeProductList).firstOrNull()
    }

    suspend fun purchase(product: ProductType): PurchaseOutcome {
        if (!configured) return PurchaseOutcome.Ignored
        // With no live activity the purchase can't be presented, so this is Ignored rather than an
        // error.
        val activity = activityRef.get() ?: return PurchaseOutcome.Ignored
        // A throwing lookup becomes a Play Store error; a null lookup falls through to the
        // unavailable text below.
        val storeProduct = try {
            fetchProducts(product)
        } catch (e: Exception) {
            // Lookup failures pass the SDK message through to the user.
            return playStoreError(e)
        }
        if (storeProduct == null) {
            return PurchaseOutcome.ErrorMessage(
                "That product isn't available on this account yet. If this build came from " +
                    "outside the Play Store, purchases won't work.",
            )
        }
        return try {
            val params = PurchaseParams.Builder(activity, storeProduct).build()
            // lastTransaction is written only here, after a purchase completes; a cancelled or
            // failed purchase leaves the previous one.
            lastTransaction = Purchases.sharedInstance.awaitPurchase(params).storeTransaction
            PurchaseOutcome.Success
        } catch (e: PurchasesTransactionException) {
            // A user cancel is its own outcome so no error is shown.
            if (e.userCancelled) PurchaseOutcome.UserCancelled
            else PurchaseOutcome.ErrorMessage("Purchase failed — try again shortly.")
        } catch (e: Exception) {
            // Other purchase failures get the generic text, never the SDK message.
            PurchaseOutcome.ErrorMessage("Purchase failed — try again shortly.")
        }
    }

    /**
     * For example, message Billing unavailable gives Play Store error — Billing unavailable, while
     * a null or all-space message gives the generic text.
     */
    private fun playStoreError(e: Exception): PurchaseOutcome.ErrorMessage {
        val msg = e.message
        // A null or blank message falls back to the generic text.
        return if (msg != null && msg.isNotBlank()) {
            PurchaseOutcome.ErrorMessage("Play Store error — $msg")
        } else {
            PurchaseOutcome.ErrorMessage("Purchase failed — try again shortly.")
        }
    }
}
