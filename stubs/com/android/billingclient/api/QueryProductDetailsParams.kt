// Stand-in for Play Billing's QueryProductDetailsParams.Product (Play Billing is not served
// here): one product id with its type ("inapp", "subs" or "play_pass_subs").
package com.android.billingclient.api

class QueryProductDetailsParams private constructor() {
    /**
     * Made by a public constructor here; Play Billing builds one only through
     * Product.newBuilder().
     */
    class Product(val productId: String, val productType: String)
}
