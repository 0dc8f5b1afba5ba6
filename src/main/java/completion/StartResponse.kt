/*
 * Carries a single job id string, encoded and decoded through kotlinx.serialization.
 */
package completion

import kotlinx.serialization.Serializable

@Serializable
data class StartResponse(val jobId: String)
