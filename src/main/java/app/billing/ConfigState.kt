/*
 * Holds the server's last billing report and derives whether generation is blocked or running low;
 * an unlimited or lifetime account is never either.
 */
package app.billing

/** The account's token balance and entitlement as the server last reported them. */
data class ConfigState(
    val unlimited: Boolean,
    val balance: Int,
    val lastTopup: Int,
    val lastUsed: Int,
    val lastWasRegenerate: Boolean,
    val lifetime: Boolean,
    val revenueCatApiKey: String?,
    val revenueCatAppUserId: String,
) {
    /** The balance the panels show. */
    val tokens: Int get() = balance

    /** Out of tokens, with nothing (unlimited, lifetime) that lifts the limit. */
    val needsRefresh: Boolean get() = !unlimited && !lifetime && balance <= 0

    /** Metered and under 20k tokens. */
    val lowBalance: Boolean get() = !unlimited && !lifetime && balance < 20000

    /**
     * Balance 0 on a metered account: blocked and low; 15000: low only; 25000: neither.
     */
    fun isBlocked(): Boolean = needsRefresh
}
