/*
 * Each constant's productIds string is sent as the single id in a store lookup.
 */
package app.billing

/** What can be bought, with its store product id. */
enum class ProductType(val productIds: String) {
    Topup("pelnenex_tokens_100k"),
    Lifetime("pelnenex_lifetime"),
}
