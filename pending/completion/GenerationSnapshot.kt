package completion

import core.model.AiStatus

/**
 * Defaults describe an idle state: empty suggestion, no job, startedAt 0.
 */
data class GenerationSnapshot(
    val status: AiStatus = AiStatus.Idle,
    val suggestion: String = "",
    val reasoning: String = "",
    val failed: Boolean = false,
    val textAtLastGeneration: String? = null,
    val jobId: String? = null,
    val startedAt: Long = 0,
    val engine: String? = null,
    val engineNote: String? = null,
)
