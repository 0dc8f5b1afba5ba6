/*
 * Sampling limits and compute backend for an on-device model.
 */
package app.llm

import kotlinx.serialization.Serializable

/**
 * Keys missing from decoded input take these defaults.
 */
@Serializable
data class OnDeviceModelConfig(
    val topK: Int = 40,
    val topP: Float = 0.95f,
    val temperature: Float = 1.0f,
    val maxTokens: Int = 2048,
    /** Compute backend; defaults to `"gpu"`. */
    val accelerators: String = "gpu",
)
