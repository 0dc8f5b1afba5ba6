/*
 * Holds LLM settings in a form that kotlinx.serialization can store; every field has a default, so
 * input that lacks a key still decodes, with enabled becoming false and strings becoming null.
 */
package app.llm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The annotation fixes the serial name, so it does not follow this class's package or name.
 */
@Serializable
@SerialName("fyi.example.pelnenex.core.llm.LocalLlm.Persisted")
data class LocalLlmPersisted(
        val enabled: Boolean = false,
        val preset: String? = null,
        val backend: String? = null,
        val baseUrl: String? = null,
        val model: String? = null,
        val apiKey: String? = null,
) {
    override fun toString(): String =
            "Persisted(enabled=$enabled, preset=$preset, backend=$backend, baseUrl=$baseUrl, model=$model, apiKey=$apiKey)"
}
