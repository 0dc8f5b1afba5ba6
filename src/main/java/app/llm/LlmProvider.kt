package app.llm

/** The wire format an own endpoint speaks. */
enum class LlmBackend { OPENAI, ANTHROPIC, OLLAMA }

/** The stream formats [StreamChunkHandler] reads are the backends' formats. */
typealias ApiFormat = LlmBackend

/**
 * The endpoint presets of the LLM settings. [id] is what `pelnenex_local_llm` stores; a hosted
 * preset sends the text to its provider, off this device.
 */
enum class LlmProvider(
    val id: String,
    val displayName: String,
    val backend: LlmBackend,
    val defaultBaseUrl: String,
    val isHosted: Boolean,
    val baseUrlHint: String = defaultBaseUrl,
) {
    OPENAI("openai", "OpenAI", LlmBackend.OPENAI, "https://api.openai.com/v1", true),
    ANTHROPIC("anthropic", "Anthropic", LlmBackend.ANTHROPIC, "https://api.anthropic.com/v1", true),
    OLLAMA("ollama", "Ollama", LlmBackend.OLLAMA, "http://localhost:11434", false, "http://<computer>:11434"),
    CUSTOM("custom", "OpenAI-compatible server", LlmBackend.OPENAI, "", false, "http://<computer>:8080/v1");

    val leavesEndpoint: Boolean get() = isHosted

    companion object {
        fun fromId(id: String?): LlmProvider? = entries.firstOrNull { it.id == id }
    }
}
