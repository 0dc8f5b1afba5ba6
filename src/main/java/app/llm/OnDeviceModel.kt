/*
 * Describes one on-device model as a serializable record; only id and modelFile have no default,
 * so decoding needs both, while other fields fall back to empty strings, zero sizes, false flags
 * and a default config.
 */
package app.llm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is fixed here and does not depend on this package.
 */
@Serializable
@SerialName("fyi.example.pelnenex.core.llm.OnDeviceModel")
data class OnDeviceModel(
        val id: String,
        val name: String = "",
        val modelId: String = "",
        val modelFile: String,
        val description: String = "",
        val sizeInBytes: Long = 0L,
        val estimatedPeakMemoryInBytes: Long = 0L,
        val license: String = "",
        val gated: Boolean = false,
        val supportsImage: Boolean = false,
        val defaultConfig: OnDeviceModelConfig = OnDeviceModelConfig(),
        val downloadUrl: String = "",
) {
    companion object
}
