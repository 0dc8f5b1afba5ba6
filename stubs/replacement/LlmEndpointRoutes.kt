// Stand-in for a user's own LLM endpoint, served by the server replacement (see AppServer.kt) under
// /llm in the three formats the app speaks: OpenAI-compatible (base /llm/openai/v1, key
// "Authorization: Bearer sk-…"), Anthropic (base /llm/anthropic/v1, "x-api-key: sk-ant-…" and
// "anthropic-version") and Ollama (base /llm/ollama, no key). Each lists its models; a chat reply
// streams the last message's final words in reverse order, one word per chunk, within max_tokens.
// A wrong key gets 401 and an unknown model 404, with each format's error body.
package replacement

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private val endpointModels = listOf("story-1", "story-2")

/** The reply's chunks: the last message's final words, reversed, at most [limit] of them. */
private fun replyWords(request: JsonObject, limit: Int): List<String> {
    val last = request["messages"]?.jsonArray?.lastOrNull()?.jsonObject?.get("content")?.jsonPrimitive?.content.orEmpty()
    val words = last.split(Regex("\\s+")).filter { it.isNotEmpty() }
    return words.takeLast(minOf(limit, 16)).reversed().mapIndexed { i, w -> if (i == 0) w else " $w" }
}

private fun error(status: Int, body: JsonObject) = Reply.json(body, status)

private fun sse(events: List<String>) = Reply(200, events.joinToString("") { "$it\n\n" }, "text/event-stream")

fun AppServer.installLlmEndpointRoutes() {
    // OpenAI-compatible
    fun openAiError(status: Int, message: String) =
        error(status, buildJsonObject { put("error", buildJsonObject { put("message", message); put("type", "invalid_request_error") }) })
    fun openAiKeyOk(call: Call) = call.header("Authorization")?.removePrefix("Bearer ")?.startsWith("sk-") == true
    route("GET", "/llm/openai/v1/models") { call ->
        if (!openAiKeyOk(call)) return@route openAiError(401, "Incorrect API key provided.")
        Reply.json(buildJsonObject { put("object", "list"); put("data", JsonArray(endpointModels.map { buildJsonObject { put("id", it); put("object", "model") } })) })
    }
    route("POST", "/llm/openai/v1/chat/completions") { call ->
        if (!openAiKeyOk(call)) return@route openAiError(401, "Incorrect API key provided.")
        val request = call.json().jsonObject
        val model = request["model"]?.jsonPrimitive?.content
        if (model !in endpointModels) return@route openAiError(404, "The model `$model` does not exist.")
        val words = replyWords(request, request["max_tokens"]?.jsonPrimitive?.int ?: 256)
        sse(words.map { w -> "data: " + buildJsonObject { put("model", model); put("choices", JsonArray(listOf(buildJsonObject { put("index", 0); put("delta", buildJsonObject { put("content", w) }) }))) } } + "data: [DONE]")
    }

    // Anthropic
    fun anthropicError(status: Int, type: String, message: String) =
        error(status, buildJsonObject { put("type", "error"); put("error", buildJsonObject { put("type", type); put("message", message) }) })
    fun anthropicKeyOk(call: Call) = call.header("x-api-key")?.startsWith("sk-ant-") == true && call.header("anthropic-version") != null
    route("GET", "/llm/anthropic/v1/models") { call ->
        if (!anthropicKeyOk(call)) return@route anthropicError(401, "authentication_error", "invalid x-api-key")
        Reply.json(buildJsonObject { put("data", JsonArray(endpointModels.map { buildJsonObject { put("type", "model"); put("id", it); put("display_name", it.replace('-', ' ').replaceFirstChar(Char::uppercase)) } })) })
    }
    route("POST", "/llm/anthropic/v1/messages") { call ->
        if (!anthropicKeyOk(call)) return@route anthropicError(401, "authentication_error", "invalid x-api-key")
        val request = call.json().jsonObject
        val model = request["model"]?.jsonPrimitive?.content
        if (model !in endpointModels) return@route anthropicError(404, "not_found_error", "model: $model")
        val words = replyWords(request, request["max_tokens"]?.jsonPrimitive?.int ?: 256)
        fun event(name: String, data: JsonObject) = "event: $name\ndata: $data"
        sse(
            listOf(event("message_start", buildJsonObject { put("type", "message_start") })) +
                words.map { w -> event("content_block_delta", buildJsonObject { put("type", "content_block_delta"); put("index", 0); put("delta", buildJsonObject { put("type", "text_delta"); put("text", w) }) }) } +
                event("message_stop", buildJsonObject { put("type", "message_stop") }),
        )
    }

    // Ollama
    route("GET", "/llm/ollama/api/tags") { _ ->
        Reply.json(buildJsonObject { put("models", JsonArray(endpointModels.map { buildJsonObject { put("name", it); put("model", it) } })) })
    }
    route("POST", "/llm/ollama/api/chat") { call ->
        val request = call.json().jsonObject
        val model = request["model"]?.jsonPrimitive?.content
        if (model !in endpointModels) return@route error(404, buildJsonObject { put("error", JsonPrimitive("model '$model' not found")) })
        val limit = request["options"]?.jsonObject?.get("num_predict")?.jsonPrimitive?.int ?: 256
        val lines = replyWords(request, limit).map { w ->
            buildJsonObject { put("model", model); put("message", buildJsonObject { put("role", "assistant"); put("content", w) }); put("done", false) }
        } + buildJsonObject { put("model", model); put("done", true) }
        Reply(200, lines.joinToString("") { "$it\n" }, "application/x-ndjson")
    }
}
