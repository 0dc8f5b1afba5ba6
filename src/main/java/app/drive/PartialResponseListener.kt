/*
 * Bridges the model's asynchronous progress callbacks to a suspended caller. Each non-null chunk
 * is appended to the shared builder and forwarded to onPartial. When done arrives, the accumulated
 * text resumes the continuation, but only if it is still active.
 */
package app.drive

import android.util.Log
import com.google.mediapipe.tasks.genai.llminference.ProgressListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class PartialResponseListener(
    private val builder: StringBuilder,
    private val onPartial: (String) -> Unit,
    private val engine: OnDeviceLlm,
    private val continuation: CancellableContinuation<String>,
    private val prompt: String,
    private val startTimeMillis: Long
) : ProgressListener<String> {
    override fun run(partialResult: String?, done: Boolean) {
        if (partialResult != null) {
            builder.append(partialResult)
            onPartial(partialResult)
        }
        if (done) {
            val text = builder.toString()
            // Prevents resuming after cancellation, so a late done callback does nothing.
            if (continuation.isActive) {
                val elapsed = System.currentTimeMillis() - startTimeMillis
                // An empty result still counts as success; only a warning is logged, giving the
                // prompt length and the engine's maxTokens.
                if (text.isEmpty()) {
                    Log.w(
                        "PelneNexLlm",
                        "generate produced no output after ${elapsed}ms — a ${prompt.length}-char " +
                            "prompt likely left no room under maxTokens=${engine.maxTokens}"
                    )
                }
                continuation.resume(text)
            }
        }
    }
}
