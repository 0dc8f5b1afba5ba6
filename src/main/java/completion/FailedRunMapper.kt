/*
 * As a (GenerationSnapshot) -> GenerationSnapshot function, an instance can be passed straight to
 * a state's update. It settles a failed run the same way GenerationJobRunner settles a failed
 * server job.
 */
package completion

import core.model.AiStatus

/**
 * Settles a snapshot after a failed run: text that already arrived is kept and marked ready;
 * without text the snapshot becomes an error whose message wording depends on [variant]
 * (on-device generation or a local LLM connection), followed by [payload].
 */
class FailedRunMapper(
    private val payload: String,
    private val variant: Boolean,
) : (GenerationSnapshot) -> GenerationSnapshot {
    override fun invoke(snapshot: GenerationSnapshot): GenerationSnapshot {
        // Text that streamed in before the failure is kept and shown as a finished result instead
        // of being replaced by an error.
        return if (snapshot.suggestion.length > 0) {
            snapshot.copy(status = AiStatus.Ready, generationFailed = true)
        } else {
            // payload is appended with no separator added. For example, " Out of memory." gives
            // "On-device generation failed. Out of memory. Tap RETRY to try again.", while the
            // other wording places it after the final sentence.
            val message = if (variant) {
                "On-device generation failed.$payload Tap RETRY to try again."
            } else {
                "Local LLM error. Check the connection in settings, then tap RETRY." + payload
            }
            // The error message replaces the text; generationFailed is true on both branches, so
            // the snapshot is settled either way.
            snapshot.copy(status = AiStatus.Error, suggestion = message, generationFailed = true)
        }
    }
}
