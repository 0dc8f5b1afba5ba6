package completion

import core.model.AiStatus

/**
 * Every field has a default, so AiUiState() is the idle state: both statuses Idle, text empty,
 * flags false, timestamps zero.
 */
data class AiUiState(
    val status: AiStatus = AiStatus.Idle,
    val displayStatus: AiStatus = AiStatus.Idle,
    val suggestion: String = "",
    val reasoning: String = "",
    val reasoningExpanded: Boolean = false,
    val failed: Boolean = false,
    val startedAt: Long = 0L,
    /** When the writing pause ends and a continuation starts (0: no pause running). */
    val pauseEndMillis: Long = 0L,
    val disabled: Boolean = false,
    val dismissPrompted: Boolean = false,
    val pendingRemoteContinuation: String? = null,
    val encryptionBlocked: Boolean = false,
    /** Generation runs on this device's model or the writer's own endpoint: it costs no tokens. */
    val runsLocally: Boolean = false,
    val engine: String? = null,
    val engineNote: String? = null,
)
