// Stand-in for RevenueCat's product and transaction models (see com.revenuecat.purchases.Purchases).
package com.revenuecat.purchases.models

/**
 * Holds only the formatted text; RevenueCat's Price also carries amountMicros and currencyCode.
 */
class Price(val formatted: String)

class StoreProduct(val id: String, val price: Price)

class StoreTransaction(val productIds: List<String>, val purchaseTime: Long)
