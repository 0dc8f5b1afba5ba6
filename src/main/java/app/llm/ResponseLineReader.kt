/*
 * Checks an HTTP response's status and streams its body one line at a time to a callback. A
 * failing status becomes an IllegalStateException with a short message and a preview of the body,
 * which fetchModels shows as its probe error. A successful body is read from the byte channel, so
 * streamed replies are handled as they arrive.
 */
package app.llm

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readUTF8Line

class ResponseLineReader(
    private val endpointRepository: EndpointLlmRepository,
    private val filter: (String) -> Boolean,
) {
    /**
     * Throws an [IllegalStateException] for any non-2xx response. For a 2xx response, reads the
     * body line by line and passes each line to [filter] until it returns false or the body ends.
     */
    suspend operator fun invoke(response: HttpResponse) {
        val status = response.status.value
        // For example, a 401 with body {"error":"bad key"} throws "The endpoint rejected the API
        // key. {"error":"bad key"}", while a 502 with an HTML page throws only "The LLM returned
        // HTTP 502."
        if (status !in 200 until 300) {
            // A failed body read yields an empty preview, so the status message is still thrown.
            val body = runCatching {
                response.bodyAsText(Charsets.UTF_8)
            }.getOrDefault("")
            // Keeps at most 200 trimmed characters; empty bodies or markup starting with "<" add
            // no preview.
            val preview = body.trim().take(200).takeIf { it.isNotEmpty() && !it.startsWith("<") }
            val message = when (status) {
                401, 403 -> "The endpoint rejected the API key."
                404 -> "No model endpoint at that URL — check the base URL."
                429 -> "The provider is rate limiting; try again shortly."
                else -> "The LLM returned HTTP $status."
            }
            throw IllegalStateException(if (preview != null) "$message $preview" else message)
        }

        val ch: ByteReadChannel = response.bodyAsChannel()
        // Int.MAX_VALUE removes the line-length limit, so long streamed JSON lines are read whole.
        var line = ch.readUTF8Line(Int.MAX_VALUE)
        // Stops at end of body or the first line the filter rejects; later lines stay unread.
        while (line != null && filter(line)) line = ch.readUTF8Line(Int.MAX_VALUE)
    }
}
