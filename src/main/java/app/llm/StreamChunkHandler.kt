/*
 * Parses one streamed chunk in the configured API format and sends reasoning text to onReasoning
 * and answer text to onText. Answer text is also appended to the shared content builder, so across
 * calls it builds the full reply in order. The returned Boolean tells the caller whether to keep
 * reading.
 */
package app.llm

import json.AppJsonFormat
import app.util.getString
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Handles one streamed payload. Returns false to stop reading.
 */
internal class StreamChunkHandler(
    private val format: LlmApiFormat,
    private val onReasoning: (String) -> Unit,
    private val content: StringBuilder,
    private val onText: (String) -> Unit
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        // The caller must pass a String; any other value throws here.
        val payload = value as String
        return when (format) {
            LlmApiFormat.OPENAI -> {
                // The "[DONE]" sentinel is not JSON, so it is checked before parsing.
                if (payload == "[DONE]") {
                    false
                } else {
                    val json = AppJsonFormat.json.parseToJsonElement(payload).jsonObject
                    // Only the first choice is read; a chunk without choices or delta adds nothing
                    // and still returns true.
                    val choice = json["choices"]?.jsonArray?.firstOrNull()?.jsonObject
                    val delta = choice?.get("delta")?.jsonObject
                    // Reasoning text is only reported and never appended to content.
                    delta?.getString("reasoning_content")?.let { onReasoning(it) }
                    val text = delta?.getString("content")
                    if (text != null) {
                        content.append(text)
                        onText(text)
                    }
                    true
                }
            }

            LlmApiFormat.ANTHROPIC -> {
                val json = AppJsonFormat.json.parseToJsonElement(payload).jsonObject
                // Event types other than these two are ignored and reading continues; malformed
                // JSON here throws, unlike the Ollama branch.
                when (json.getString("type")) {
                    "content_block_delta" -> {
                        val delta = json["delta"]?.jsonObject
                        when (delta?.getString("type")) {
                            "thinking_delta" ->
                                delta.getString("thinking")?.let { onReasoning(it) }
                            "text_delta" -> {
                                delta.getString("text")?.let {
                                    content.append(it)
                                    onText(it)
                                }
                            }
                        }
                    }
                    "message_stop" -> return false
                }
                true
            }

            // Ollama streams one JSON object a line; a blank or unparsable line is skipped, and
            // reading stops once "done" is true.
            LlmApiFormat.OLLAMA -> {
                if (payload.isBlank()) return true
                val json = runCatching { AppJsonFormat.json.parseToJsonElement(payload).jsonObject }.getOrNull() ?: return true
                json["message"]?.jsonObject?.getString("content")?.let {
                    content.append(it)
                    onText(it)
                }
                // A missing "done" field gives null, which is not "true", so reading continues.
                json.getString("done") != "true"
            }
        }
    }
}
