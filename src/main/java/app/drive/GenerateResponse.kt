/*
 * Runs one prompt through the loaded on-device model and suspends until the whole reply is ready,
 * streaming each chunk to onPartial as it arrives. A new inference session replaces any earlier
 * one stored on the engine. A PartialResponseListener fills a shared builder and resumes the
 * coroutine when the model reports done. Failures while starting are logged and rethrown as
 * IllegalStateException.
 */
package app.drive

import android.util.Log
import com.google.mediapipe.tasks.genai.llminference.LlmInferenceSession
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

internal suspend fun OnDeviceLlm.generate(
    prompt: String,
    onPartial: (String) -> Unit
): String = coroutineScope {
    // Both llm and options must be set first; if either is missing, the call fails before any
    // session is closed or created.
    val llm = this@generate.llm ?: throw IllegalStateException("No model is loaded.")
    val opts = this@generate.options ?: throw IllegalStateException("No model is loaded.")
    val startTimeMillis = System.currentTimeMillis()

    suspendCancellableCoroutine<String> { continuation ->
        val builder = StringBuilder()
        try {
            // A session is good for one generation; create a fresh one per prompt.
            session?.let { previous -> runCatching { previous.close() } }
            val created = LlmInferenceSession.createFromOptions(llm, opts)
            session = created
            // Stop the native generation when the caller goes away.
            continuation.invokeOnCancellation { runCatching { created.cancelGenerateResponseAsync() } }
            created.addQueryChunk(prompt)
            created.generateResponseAsync(
                PartialResponseListener(builder, onPartial, this@generate, continuation, prompt, startTimeMillis)
            )
        } catch (t: Throwable) {
            Log.e("PelneNexLlm", "generate failed", t)
            // Skips resuming a continuation that is no longer active, such as one already
            // cancelled.
            if (continuation.isActive) {
                continuation.resumeWithException(
                    IllegalStateException(t.message ?: "Generation failed.", t)
                )
            }
        }
    }
}
