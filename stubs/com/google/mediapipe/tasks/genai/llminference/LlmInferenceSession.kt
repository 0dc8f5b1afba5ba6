// Stand-in for MediaPipe tasks-genai's LlmInferenceSession (see LlmInference.kt): the query chunks
// are the prompt; the reply streams on a worker thread, one word per chunk, and stops early when
// cancelled.
package com.google.mediapipe.tasks.genai.llminference

class LlmInferenceSession private constructor(private val llm: LlmInference) : AutoCloseable {

    class LlmInferenceSessionOptions private constructor(val topK: Int, val topP: Float, val temperature: Float) {
        class Builder internal constructor() {
            private var topK = 40
            private var topP = 1f
            private var temperature = 0.8f
            fun setTopK(value: Int) = apply { topK = value }
            fun setTopP(value: Float) = apply { topP = value }
            fun setTemperature(value: Float) = apply { temperature = value }
            fun build() = LlmInferenceSessionOptions(topK, topP, temperature)
        }

        companion object {
            @JvmStatic fun builder() = Builder()
        }
    }

    private val query = StringBuilder()
    @Volatile private var cancelled = false
    @Volatile private var running: Thread? = null

    fun addQueryChunk(chunk: String) {
        query.append(chunk)
    }

    fun generateResponseAsync(listener: ProgressListener<String>) {
        check(running == null) { "A response is already being generated." }
        val words = query.split(Regex("\\s+")).filter { it.isNotEmpty() }
        // Every word counts as a token; whatever the prompt leaves of the budget bounds the reply.
        val room = (llm.options.maxTokens - words.size).coerceAtLeast(0)
        val reply = words.takeLast(minOf(room, 24)).reversed()
        running = Thread {
            for ((i, word) in reply.withIndex()) {
                if (cancelled) break
                listener.run(if (i == 0) word else " $word", false)
                Thread.sleep(50)
            }
            listener.run("", true)
        }.apply { isDaemon = true; start() }
    }

    fun cancelGenerateResponseAsync() {
        cancelled = true
    }

    /**
     * Frees nothing here; MediaPipe's close releases the session's native resources.
     */
    override fun close() {
        cancelled = true
    }

    companion object {
        /**
         * The session options are ignored here, so topK, topP and temperature change nothing;
         * MediaPipe samples the reply with them.
         */
        @JvmStatic
        fun createFromOptions(llm: LlmInference, options: LlmInferenceSessionOptions) = LlmInferenceSession(llm)
    }
}
