package app.llm

// ----------------------------------------------------------------------------
// Config model
// ----------------------------------------------------------------------------

/**
 * Sampling parameters for a model.
 */
data class ModelConfig(
    val maxTokens: Int,
    val topK: Int,
    val topP: Float,
    val temperature: Float,
    val accelerator: String,
)
