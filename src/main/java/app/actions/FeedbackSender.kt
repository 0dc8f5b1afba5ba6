/*
 * Posts a piece of feedback text to the app server's feedback endpoint as a small JSON object and
 * reports only whether it was accepted. Failures other than cancellation come back as false
 * instead of exceptions.
 */
package app.actions

import data.Hosts
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Delivers the feedback dialog's note to the app server. It goes through its own client, so no
 * session token or account travels with it: the note is anonymous.
 */
object FeedbackSender {
    /**
     * Built on the first send and reused for every later one.
     */
    private val http by lazy { HttpClient(OkHttp) }

    /** True once the server has taken [detail]; false when it refused or could not be reached. */
    suspend fun send(detail: String): Boolean = try {
        http.post(Hosts.server + "/api/feedback") {
            contentType(ContentType.Application.Json)
            // For detail hi the body is {"message":"hi"}; the JSON builder escapes quotes and
            // newlines in detail.
            setBody(buildJsonObject { put("message", JsonPrimitive(detail)) }.toString())
        }.status.isSuccess()
    } catch (e: CancellationException) {
        // Rethrown so cancelling the caller's coroutine still cancels instead of reading as a
        // failed send.
        throw e
    } catch (e: Exception) {
        false
    }
}
