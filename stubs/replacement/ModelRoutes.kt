// On-device model catalog and downloads of the server replacement (see AppServer.kt):
// GET /api/models/local-llm/catalog lists the models with download URLs on this server, and
// GET /api/models/local-llm/files/{modelId} serves a model file (bytes derived from its id). A gated
// model needs `Authorization: Bearer <Hugging Face token>`; tokens start with "hf_". A file streams at
// about 1.6 MB/s, so a download shows its progress and can be cancelled.
package replacement

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private class CatalogModel(val modelId: String, val name: String, val size: Int, val gated: Boolean, val maxTokens: Int)

private val catalog = listOf(
    CatalogModel("pelnenex/story-small", "Story Small", 1_500_000, false, 1024),
    CatalogModel("pelnenex/story-gated", "Story Gated", 2_500_000, true, 2048),
)

fun AppServer.installModelRoutes() {
    route("GET", "/api/models/local-llm/catalog") { call ->
        val models = catalog.map { m ->
            buildJsonObject {
                put("id", m.modelId.substringAfter('/'))
                put("name", m.name)
                put("modelId", m.modelId)
                put("modelFile", m.modelId.substringAfter('/') + ".task")
                put("description", "${m.name}, ${m.size / 1000} KB")
                put("sizeInBytes", m.size)
                put("gated", m.gated)
                put("defaultConfig", buildJsonObject { put("maxTokens", m.maxTokens); put("accelerators", "cpu") })
                put("downloadUrl", "${call.server.baseUrl}/api/models/local-llm/files/${java.net.URLEncoder.encode(m.modelId, "UTF-8")}")
            }
        }
        Reply.json(buildJsonObject { put("models", JsonArray(models)) })
    }
    route("GET", "/api/models/local-llm/files/{modelId}") { call ->
        val model = catalog.firstOrNull { it.modelId == call.params["modelId"] }
        val token = call.header("Authorization")?.removePrefix("Bearer ")
        when {
            model == null -> Reply(404, """{"error":"No such model"}""")
            model.gated && token?.startsWith("hf_") != true ->
                Reply.json(buildJsonObject { put("error", JsonPrimitive("Access to ${model.modelId} is restricted: accept its licence and send a token.")) }, 401)
            else -> Reply(200, ByteArray(model.size) { i -> (model.modelId.hashCode() + i * 31).toByte() }, "application/octet-stream").apply { pauseMs = 10 }
        }
    }
    installLlmEndpointRoutes()
}
