package app.llm

/**
 * Every field has a default, so EndpointLlmConfig() yields a disabled OpenAI preset with empty model and
 * key.
 */
data class EndpointLlmConfig(
    val enabled: Boolean = false,
    val preset: LlmProvider = LlmProvider.OPENAI,
    val baseUrl: String = LlmProvider.OPENAI.defaultBaseUrl,
    val model: String = "",
    val apiKey: String = "",
) {
    /**
     * Prints under the name "Config" rather than the class name.
     */
    override fun toString(): String =
        "Config(enabled=$enabled, preset=$preset, baseUrl=$baseUrl, model=$model, apiKey=$apiKey)"
}
