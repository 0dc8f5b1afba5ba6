/*
 * Progress record for a job, (de)serialized through JobStatusSerializer. status defaults to
 * "pending", partialText to empty, and every other field to null.
 */
package completion

import kotlinx.serialization.Serializable

@Serializable(with = JobStatusSerializer::class)
data class JobStatus(
    val status: String = "pending",
    val partialText: String = "",
    val partialReasoning: String? = null,
    val usage: UsagePayload? = null,
    val error: String? = null,
    val engine: String? = null,
    val engineNote: String? = null,
)
