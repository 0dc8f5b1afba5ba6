/*
 * Gives ktor's HTTP types and a few status codes the names the rest of the app uses, plus small
 * helpers to read a status number, read a body in a given charset, and pass a request builder
 * block that changes nothing.
 */
package app.http

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import java.nio.charset.Charset

// The ktor types under the names the app's code gives them.
typealias HttpMethod = io.ktor.http.HttpMethod
/**
 * HttpMethod and HttpVerb are the same type, so values of either mix freely.
 */
typealias HttpVerb = io.ktor.http.HttpMethod
typealias HttpResponse = io.ktor.client.statement.HttpResponse
/**
 * Catching ClientException catches ApiException itself.
 */
typealias ClientException = app.api.ApiException

/** The reply statuses the app tells apart. */
object HttpError {
    /** The server no longer knows the job asked about. */
    val ConnectionLost = HttpStatusCode.NotFound
    /**
     * For example, HttpError.Unauthorized.code is 401.
     */
    val Unauthorized = HttpStatusCode.Unauthorized
    val Forbidden = HttpStatusCode.Forbidden
    val PaymentRequired = HttpStatusCode.PaymentRequired
}

/** The status a [ClientException] carries when the account has not authorised a service. */
object ErrorCode {
    val UNAUTHORIZED = HttpStatusCode.Unauthorized
}

/** The numeric status code. */
val HttpStatusCode.code: Int get() = value

/** The reply body as text in [charset]. */
suspend fun HttpResponse.readBody(charset: Charset): String = bodyAsText(charset)

/** A request that adds nothing to the request builder: a plain GET, or a POST when a body is given. */
object EmptyParams : (HttpRequestBuilder) -> Unit {
    // Leaves the builder as it is, so its method, headers and body keep their defaults or the
    // caller's settings.
    override fun invoke(request: HttpRequestBuilder) = Unit
}

/** What a ktor HttpSend interceptor calls to send a request on. */
typealias HttpSendSender = io.ktor.client.plugins.Sender
