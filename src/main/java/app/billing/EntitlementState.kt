package app.billing

/** A running purchase ([pending]), the refresh after it ([loading]), its [error], and the prices. */
data class EntitlementState(
    val pending: ProductType?,
    val loading: Boolean,
    val error: String?,
    val products: Map<ProductType, String>,
)
