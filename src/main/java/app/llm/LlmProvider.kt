/*
 * Lists the endpoint presets and the wire format each one speaks; the repository uses them to
 * choose request paths and auth headers, and to reset the base URL when the preset changes.
 */
package app.llm

/** The wire format an own endpoint speaks. */
enum class LlmApiFormat { OPENAI, ANTHROPIC, OLLAMA }

/**
 * The endpoint presets of the LLM settings. [id] is what `pelnenex_local_llm` stores; a hosted
 * preset sends the text to its provider, off this device.
 */
enum class LlmProvider(
    val id: String,
    val displayName: String,
    val backend: LlmApiFormat,
    val defaultBaseUrl: String,
    val isHostedProvider: Boolean,
    val baseUrlHint: String = defaultBaseUrl,
) {
    OPENAI("openai", "OpenAI", LlmApiFormat.OPENAI, "https://api.openai.com/v1", true),
    ANTHROPIC("anthropic", "Anthropic", LlmApiFormat.ANTHROPIC, "https://api.anthropic.com/v1", true),
    OLLAMA("ollama", "Ollama", LlmApiFormat.OLLAMA, "http://localhost:11434", false, "http://<computer>:11434"),
    /**
     * CUSTOM's default URL is empty, so selecting it over a preset default leaves the base URL
     * blank.
     */
    CUSTOM("custom", "OpenAI-compatible server", LlmApiFormat.OPENAI, "", false, "http://<computer>:8080/v1");

    companion object {
        /**
         * Matches ids exactly and case-sensitively; a null or unknown id gives null.
         */
        fun fromId(id: String?): LlmProvider? = entries.firstOrNull { it.id == id }
    }
}
