// Stand-in for MediaPipe's on-device LLM inference (com.google.mediapipe:tasks-genai), which is not
// served here: it keeps the members the app calls. A model file must exist at the given path; the
// "model" answers by echoing the prompt's last words in reverse order, one word per streamed
// chunk, within the token budget the options set.
package com.google.mediapipe.tasks.genai.llminference

import android.content.Context
import java.io.File

class LlmInference private constructor(val options: LlmInferenceOptions) : AutoCloseable {

    enum class Backend { DEFAULT, CPU, GPU }

    class LlmInferenceOptions private constructor(val modelPath: String, val maxTokens: Int, val preferredBackend: Backend) {
        class Builder internal constructor() {
            private var modelPath = ""
            private var maxTokens = 512
            private var backend = Backend.DEFAULT
            fun setModelPath(path: String) = apply { modelPath = path }
            fun setMaxTokens(tokens: Int) = apply { maxTokens = tokens }
            fun setPreferredBackend(value: Backend) = apply { backend = value }
            fun build() = LlmInferenceOptions(modelPath, maxTokens, backend)
        }

        companion object {
            @JvmStatic fun builder() = Builder()
        }
    }

    /**
     * Releases nothing here; MediaPipe's close frees the engine's native resources.
     */
    override fun close() {}

    companion object {
        /** Refuses a model path with no file behind it, as the native loader does. */
        @JvmStatic
        fun createFromOptions(context: Context, options: LlmInferenceOptions): LlmInference {
            val file = File(options.modelPath)
            check(file.isFile && file.length() > 0) { "Model file not found: ${options.modelPath}" }
            return LlmInference(options)
        }
    }
}
