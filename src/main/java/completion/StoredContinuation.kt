/*
 * Serializable record of a continuation's text, reasoning, status and save time; every field has a
 * default, so absent fields decode as empty or zero.
 */
package completion

import kotlinx.serialization.Serializable

@Serializable
internal data class StoredContinuation(
    val text: String = "",
    val reasoning: String = "",
    val status: String = "",
    val savedAt: Long = 0,
) {
    // Builds a continuation already marked "ready".
    constructor(text: String, savedAt: Long, reasoning: String) : this(text, reasoning, "ready", savedAt)
}
