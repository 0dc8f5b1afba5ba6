/*
 * Wraps one ktor client for the app's server. Every request gets the server base URL and the
 * current bearer token, and send turns any reply outside 2xx into an ApiException that carries the
 * status, the body and whether the request carried a token. The overloads only choose the method,
 * body and content type before calling send; executeApiCall skips that check and returns the raw
 * reply. The companion entry runs sendRequest on a continuation that the caller supplies.
 */
package data

import app.api.ApiException
import app.auth.AuthRepository
import io.ktor.client.HttpClient
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.util.reflect.TypeInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * The HTTP client of the app's own server. Paths are relative to [Hosts.server]; a signed-in
 * session's token goes along as `Authorization: Bearer`, bodies go as JSON (the client's
 * ContentNegotiation). A 401/403 is the caller's to read: the book sync and the AI calls hand it to
 * [AuthRepository.onSessionExpired], while the folder-service token call reads it as "not authorized yet".
 */
class ApiClient(http: HttpClient, private val auth: () -> AuthRepository) {

    /** The configured ktor client itself: relative URLs go to the server, with the token. */
    val raw: HttpClient = http.config {
        // defaultRequest runs for every request, so the token is read at send time and a sign-in
        // or sign-out applies to the next call; with no token, no Authorization header is added.
        defaultRequest {
            // The trailing slash makes relative paths resolve under the base, so api/books becomes
            // base + /api/books.
            url(Hosts.server + "/")
            auth().token.value?.let { bearerAuth(it) }
        }
    }

    /**
     * Sends [method] [path] with [body] (as JSON, when not null) and returns the reply.
     * @throws ApiException for a reply outside 2xx.
     */
    suspend fun sendRequest(path: String, method: HttpMethod = HttpMethod.Get, body: Any? = null): HttpResponse =
        send(path, method, body, ContentType.Application.Json)

    /** [sendRequest] with a request block ([app.http.EmptyParams]): GET, or POST when [body] is given. */
    suspend fun sendRequest(path: String, request: HttpRequestBuilder.() -> Unit, body: Any? = null): HttpResponse =
        send(path, if (body == null) HttpMethod.Get else HttpMethod.Post, body, ContentType.Application.Json, request)

    /** POSTs [body] as [contentType]. @throws ApiException for a reply outside 2xx. */
    suspend fun post(path: String, contentType: ContentType, body: Any): HttpResponse =
        send(path, HttpMethod.Post, body, contentType)

    /** POSTs [body] as JSON. @throws ApiException for a reply outside 2xx. */
    suspend fun post(path: String, body: Any): HttpResponse = sendRequest(path, HttpMethod.Post, body)

    /** The same as [post]. */
    suspend fun requestPost(path: String, body: Any): HttpResponse = sendRequest(path, HttpMethod.Post, body)

    /** DELETEs [path]. @throws ApiException for a reply outside 2xx. */
    suspend fun requestDelete(path: String): HttpResponse = sendRequest(path, HttpMethod.Delete)

    /** GETs [path], authorised as [option] says. @throws ApiException for a reply outside 2xx. */
    suspend fun request(path: String, option: app.network.RequestOption): HttpResponse = sendRequest(path)

    /** GETs [path] and returns the reply whatever its status (the caller reads it). */
    suspend fun executeApiCall(path: String): HttpResponse = raw.request(path)

    private suspend fun send(
        path: String,
        method: HttpMethod,
        body: Any?,
        type: ContentType,
        block: HttpRequestBuilder.() -> Unit = {},
    ): HttpResponse {
        val response = raw.request(path) {
            this.method = method
            if (body != null) {
                contentType(type)
                // A TypeInfo built from the runtime class lets ContentNegotiation pick the
                // serializer for the body's actual class.
                setBody(body, TypeInfo(body::class))
            }
            // The block runs last, so it can override the method or content type set above.
            block()
        }
        // The body is read as text here so the exception can carry the server's error message.
        if (!response.status.isSuccess()) throw ApiException(response.status, response.bodyAsText(), HttpHeaders.Authorization in response.request.headers)
        return response
    }

    companion object {
        /**
         * [sendRequest] for callers written as continuation state machines: runs it with the
         * caller's [continuation] and returns its result or COROUTINE_SUSPENDED. [mask] marks
         * defaulted arguments (4 = body).
         */
        fun sendRequest(
            client: ApiClient,
            path: String,
            method: HttpMethod,
            body: Any?,
            continuation: Continuation<*>,
            mask: Int,
        ): Any? {
            // Bit 4 of mask means body was defaulted, so mask 4 sends a null body whatever body
            // holds. The result is returned directly, or COROUTINE_SUSPENDED is returned when the
            // call suspends and the reply is later delivered to continuation.
            @Suppress("UNCHECKED_CAST")
            return suspend { client.sendRequest(path, method, if (mask and 4 != 0) null else body) }
                .startCoroutineUninterceptedOrReturn(continuation as Continuation<HttpResponse>)
        }
    }
}
