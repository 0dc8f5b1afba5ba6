/*
 * Holds a text with its reasoning and an optional baseline.
 */
package completion

data class Entry(
    val text: String,
    val reasoning: String,
    val baseline: String?,
)
