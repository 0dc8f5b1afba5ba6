/*
 * Holds the settings for the user's own LLM endpoint and talks to that endpoint. The config is
 * read once from the preference store in init and lives in configState. Every change goes through
 * updateConfig, which swaps the config atomically and writes it back as JSON. requestCompletion
 * picks the request shape from the preset's wire format and sends it through postJson, so
 * ResponseLineReader can stream the reply line by line into a string. fetchModels probes the
 * endpoint's model list and publishes the result in testResultFlow, and selectPreset clears that
 * result.
 */
package app.llm

import app.drive.PreferenceStore
import app.ui.MappingAdapter
import app.ui.MessageSender
import app.drive.DriveRequestAction
import completion.ChatMessage
import completion.PromptContext
import io.ktor.client.statement.HttpResponse
import completion.messagesToJson
import completion.toChatMessages
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import json.AppJsonFormat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * httpClient carries every request; store is read once in init and written only by updateConfig.
 */
class EndpointLlmRepository(
    private val httpClient: HttpClient,
    private val store: PreferenceStore,
) {

    /**
     * updateConfig is the only path that also persists, so assigning value directly changes the
     * in-memory config alone.
     */
    val configState: MutableStateFlow<EndpointLlmConfig>
    val configFlow: StateFlow<EndpointLlmConfig>

    /**
     * Starts as a default Probe and is replaced only by fetchModels and resetTestResult.
     */
    private val testResultState: MutableStateFlow<Probe> = MutableStateFlow(Probe())

    /** Result of the last probe. */
    val testResultFlow: StateFlow<Probe> = testResultState.asStateFlow()

    init {
        // Missing or undecodable stored JSON both fall back to a default EndpointLlmConfig.
        val stored = store.getString("pelnenex_local_llm")?.let { raw ->
            runCatching { AppJsonFormat.json.decodeFromString(LocalLlmPersisted.serializer(), raw) }.getOrNull()
        }
        val initial = if (stored == null) EndpointLlmConfig() else {
            // The stored preset id is tried first, then the stored backend name, and OPENAI is
            // used when neither resolves.
            val preset = LlmProvider.fromId(stored.preset)
                ?: LlmProvider.fromId(stored.backend)
                ?: LlmProvider.OPENAI
            // A null stored baseUrl takes the preset's default; a null model becomes empty, which
            // isConfigured treats as not ready.
            EndpointLlmConfig(
                enabled = stored.enabled,
                preset = preset,
                baseUrl = stored.baseUrl ?: preset.defaultBaseUrl,
                model = stored.model ?: "",
                apiKey = stored.apiKey.orEmpty(),
            )
        }
        // Both flows are vals assigned here, after initial is known; configFlow must come second
        // because it wraps configState.
        configState = MutableStateFlow(initial)
        configFlow = configState.asStateFlow()
    }

    private fun trimBaseUrl(config: EndpointLlmConfig): String =
        config.baseUrl.trim().trimEnd('/')

    /** Local LLM is ready when enabled and a complete config is in place. */
    fun isConfigured(): Boolean {
        // One snapshot is read, so all three checks see the same config.
        val c = configState.value
        // The API key is not required here, since local servers may need none.
        return c.enabled && c.baseUrl.isNotBlank() && c.model.isNotBlank()
    }

    // ------------------------------------------------------------------
    // Config mutation
    // ------------------------------------------------------------------

    /** Applies [transform] atomically and persists the resulting config. */
    fun updateConfig(transform: (EndpointLlmConfig) -> EndpointLlmConfig) {
        var next: EndpointLlmConfig
        // transform can run more than once when another update wins the compareAndSet race, so it
        // must have no side effects.
        do {
            // compareAndSet compares with equals, and EndpointLlmConfig is a data class, so the
            // swap also succeeds when a concurrent update left an equal value.
            val current = configState.value
            next = transform(current)
        } while (!configState.compareAndSet(current, next))

        // The value saved is whatever is current after the swap.
        val c = configState.value
        // Both the preset id and its lowercase backend name are stored, so init can fall back on
        // the backend; for example backend OPENAI is stored as "openai", which fromId resolves to
        // the OPENAI preset.
        val persisted = LocalLlmPersisted(
            enabled = c.enabled,
            preset = c.preset.id,
            backend = c.preset.backend.name.lowercase(),
            baseUrl = c.baseUrl,
            model = c.model,
            apiKey = c.apiKey,
        )
        val encoded = AppJsonFormat.json.encodeToString(LocalLlmPersisted.serializer(), persisted)
        // A failed write is swallowed; the in-memory config stays updated and only the persisted
        // copy falls behind.
        runCatching { store.putString("pelnenex_local_llm", encoded) }
    }

    /**
     * Puts back an empty Probe; selectPreset calls this so a result from the previous endpoint is
     * not shown.
     */
    fun resetTestResult() {
        testResultState.value = Probe()
    }
    // ------------------------------------------------------------------
    // Completion request
    // ------------------------------------------------------------------

    suspend fun requestCompletion(
        context: PromptContext,
        onToken: (String) -> Unit,
        onEvent: (String) -> Unit,
    ): String {
        // The config is read once, so a settings change made while the reply streams does not
        // affect this request.
        val config = configState.value
        val messages = toChatMessages(context)
        // The base URL paths differ per backend: /messages, /api/chat, or /chat/completions.
        return when (config.preset.backend) {
            LlmApiFormat.ANTHROPIC -> requestAnthropic(config, messages, onToken, onEvent)
            // Ollama receives no onEvent callback; its chunk handler gets a no-op instead.
            LlmApiFormat.OLLAMA -> requestOllama(config, messages, onToken)
            // Every other backend speaks the OpenAI chat/completions format.
            else -> requestOpenAi(config, messages, onToken, onEvent)
        }
    }

    /**
     * The JSON content type is added only when json is true; the GET probes in fetchModels pass
     * false.
     */
    private fun addAuthHeaders(request: HttpRequestBuilder, config: EndpointLlmConfig, json: Boolean) {
        if (json) {
            request.header("Content-Type", ContentType.Application.Json.toString())
        }
        // A blank or whitespace-only key sends no auth header at all.
        val key = config.apiKey.trim()
        when (config.preset.backend) {
            LlmApiFormat.ANTHROPIC -> {
                // Anthropic always gets the API version header, the key only when set.
                request.header("anthropic-version", "2023-06-01")
                if (key.isNotEmpty()) request.header("x-api-key", key)
            }
            else -> if (key.isNotEmpty()) {
                // Every non-Anthropic backend, including Ollama and custom servers, uses a bearer
                // token.
                request.header("Authorization", "Bearer $key")
            }
        }
    }

    /**
     * Builds a POST with a JSON body and auth headers, then reads the response inside execute, so
     * the body channel stays open while lines are handled; onLine's result is cast to Boolean.
     */
    private suspend fun postJson(config: EndpointLlmConfig, url: String, body: JsonObject, onLine: (Any?) -> Any?) {
        val request = HttpRequestBuilder()
        request.method = HttpMethod.Post
        request.url(url)
        addAuthHeaders(request, config, json = true)
        request.contentType(ContentType.Application.Json)
        // The body is encoded to a String here, so the request carries already-serialized JSON
        // text.
        request.setBody(AppJsonFormat.json.encodeToString(JsonObject.serializer(), body))
        // Hands each line of the streamed response to onLine until it returns false; a non-2xx
        // status throws the endpoint's own error message instead.
        HttpStatement(request, httpClient).execute { response -> ResponseLineReader(this) { onLine(it) as Boolean }(response) }
    }

    private suspend fun requestAnthropic(
        config: EndpointLlmConfig,
        messages: List<ChatMessage>,
        onToken: (String) -> Unit,
        onEvent: (String) -> Unit,
    ): String {
        // Only the first system message becomes the top-level system field; the filter below drops
        // every system message from the conversation, so any later ones are lost.
        val system = messages.firstOrNull { it.role == "system" }?.content.orEmpty()
        val conversation = messages.filter { it.role != "system" }
        val body = buildJsonObject {
            put("model", config.model)
            put("system", system)
            put("messages", buildJsonArray {
                for (item in conversation) {
                    add(buildJsonObject {
                        // Every remaining message is sent with role user, whatever role it had in
                        // the context.
                        put("role", "user")
                        put("content", item.content)
                    })
                }
            })
            put("stream", true)
            // All three request shapes ask for at most 8000 tokens at temperature 1; Ollama names
            // the cap num_predict.
            put("max_tokens", 8000)
            put("temperature", 1)
        }
        // The reply is filled by the line handler while streaming and is complete only after
        // postJson returns.
        val reply = StringBuilder()
        postJson(config, "${trimBaseUrl(config)}/messages", body, MappingAdapter(this, StreamChunkHandler(LlmApiFormat.ANTHROPIC, onEvent, reply, onToken)))
        return reply.toString()
    }

    private suspend fun requestOllama(
        config: EndpointLlmConfig,
        messages: List<ChatMessage>,
        onToken: (String) -> Unit,
    ): String {
        // Ollama expects sampling settings inside an options object rather than at the top level.
        val body = buildJsonObject {
            put("model", config.model)
            put("messages", messagesToJson(messages))
            put("stream", true)
            put("options", buildJsonObject {
                put("temperature", 1)
                put("num_predict", 8000)
            })
        }
        val reply = StringBuilder()
        // Unlike the other two requests, the chunk handler is passed to postJson directly, without
        // MappingAdapter.
        postJson(
            config,
            "${trimBaseUrl(config)}/api/chat",
            body,
            StreamChunkHandler(LlmApiFormat.OLLAMA, {}, reply, onToken),
        )
        return reply.toString()
    }

    private suspend fun requestOpenAi(
        config: EndpointLlmConfig,
        messages: List<ChatMessage>,
        onToken: (String) -> Unit,
        onEvent: (String) -> Unit,
    ): String {
        // The full message list goes through messagesToJson, with system messages not split out as
        // they are for Anthropic.
        val body = buildJsonObject {
            put("model", config.model)
            put("messages", messagesToJson(messages))
            put("stream", true)
            put("max_tokens", 8000)
            put("temperature", 1)
        }
        val reply = StringBuilder()
        postJson(config, "${trimBaseUrl(config)}/chat/completions", body, MappingAdapter(this, StreamChunkHandler(LlmApiFormat.OPENAI, onEvent, reply, onToken)))
        return reply.toString()
    }

    // ------------------------------------------------------------------
    // Probe — reachability / fetch models
    // ------------------------------------------------------------------
    // GET {base}/models, or {base}/api/tags for Ollama.

    /** Probes the endpoint and lists its models. */
    suspend fun fetchModels() {
        // One config snapshot drives the probe, and base is trimmed so the paths join cleanly.
        val config = configState.value
        val base = trimBaseUrl(config)
        // Everything from the URL check to JSON parsing runs inside this try, so any error ends in
        // a failed Probe.
        try {
            // Ollama lists its installed models at /api/tags under models[].name; every other
            // backend uses /models under data[].id.
            val models = if (config.preset.backend == LlmApiFormat.OLLAMA) {
                val request = HttpRequestBuilder()
                request.url("$base/api/tags")
                addAuthHeaders(request, config, json = false)
                request.method = HttpMethod.Get
                val response = HttpStatement(request, httpClient).execute()
                // Entries without a string name are skipped, and the name serves as both id and
                // label.
                val root = AppJsonFormat.json.parseToJsonElement(readChecked(response)).jsonObject
                (root["models"]?.jsonArray.orEmpty()).mapNotNull { el ->
                    el.jsonObject["name"]?.jsonPrimitive?.contentOrNull?.let { EndpointModel(it, it) }
                }
            } else {
                // The Anthropic API base URL has to end in /v1.
                if (config.preset.backend == LlmApiFormat.ANTHROPIC &&
                    config.preset.isHostedProvider &&
                    base.contains("api.anthropic.com") &&
                    !base.trimEnd('/').endsWith("/v1")
                ) {
                    // This is thrown inside the try, so it reaches the caller only as the probe's
                    // detail text.
                    error("Base URL is missing /v1 — change it to https://api.anthropic.com/v1 and try again.")
                }
                val request = HttpRequestBuilder()
                request.url("$base/models")
                addAuthHeaders(request, config, json = false)
                request.method = HttpMethod.Get
                val response = HttpStatement(request, httpClient).execute()
                val root = AppJsonFormat.json.parseToJsonElement(readChecked(response)).jsonObject
                (root["data"]?.jsonArray.orEmpty()).mapNotNull { el ->
                    val item = el.jsonObject
                    // Entries without a string id are skipped; display_name falls back to the id.
                    val id = item["id"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
                    // For example, {"id":"m1"} with no display_name gives EndpointModel("m1",
                    // "m1").
                    EndpointModel(id, item["display_name"]?.jsonPrimitive?.contentOrNull ?: id)
                }
            }
            // Reached only when the request and the parsing both succeeded; an empty model list
            // still counts as ok.
            testResultState.value = Probe(ok = true, models = models)
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled coroutine stops instead of being reported as a failed
            // probe; this catch must come before the Throwable catch.
            throw e
        } catch (e: Throwable) {
            // Any failure becomes ok = false, including bad JSON or a missing object root; a null
            // message falls back to naming the base URL.
            testResultState.value = Probe(ok = false, error = e.message ?: "Couldn't reach $base.")
        }
    }

    /** The body of [response]; a non-2xx status throws ResponseLineReader's message for it. */
    private suspend fun readChecked(response: HttpResponse): String {
        // The filter always returns true, so every line is collected with a newline after it; a
        // two-line body comes back ending in a newline.
        val body = StringBuilder()
        ResponseLineReader(this) { body.appendLine(it); true }(response)
        return body.toString()
    }

    // ------------------------------------------------------------------
    // Settings screen
    // ------------------------------------------------------------------

    fun setEnabled(enabled: Boolean) = updateConfig(FlagCopier(enabled))

    /** Switches the preset; a blank or preset-default base URL follows the new preset's default. */
    fun selectPreset(preset: LlmProvider) {
        updateConfig {
            val url = it.baseUrl.trim()
            it.copy(preset = preset, baseUrl = if (url.isEmpty() || LlmProvider.entries.any { p -> p.defaultBaseUrl == url }) preset.defaultBaseUrl else it.baseUrl)
        }
        // Runs after the swap, so the old probe result is cleared once the new preset is in place.
        resetTestResult()
    }

    fun setBaseUrl(url: String) = MessageSender(this, 0)(url)

    fun setToken(token: String) = MessageSender(this, 1)(token)

    /**
     * The connection test is the same probe as fetchModels, with its result in testResultFlow.
     */
    suspend fun testConnection() = fetchModels()

    fun selectModel(model: EndpointModel) = updateConfig { DriveRequestAction(model.id, 11)(it) as EndpointLlmConfig }
}
