/*
 * Immutable view of one generation's state. The defaults describe an idle state: empty suggestion
 * and reasoning, no failure, no draft or job id, and a start time of 0.
 */
package completion

import core.model.AiStatus

data class GenerationSnapshot(
    val status: AiStatus = AiStatus.Idle,
    val suggestion: String = "",
    val reasoning: String = "",
    val generationFailed: Boolean = false,
    val draftKey: String? = null,
    val activeGenJobId: String? = null,
    val startedAtMillis: Long = 0,
    val engine: String? = null,
    val engineNote: String? = null,
    val lastError: String? = null,
)
