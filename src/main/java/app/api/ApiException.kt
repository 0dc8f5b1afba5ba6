package app.api

import io.ktor.http.HttpStatusCode

/**
 * A reply from the app's server outside 2xx: its [status] and its [body] text (the server's
 * `{"error": "..."}` as sent). The one error of [data.ApiClient]; the code also names it
 * `app.http.ClientException`. [signedIn]: the request carried a token.
 */
class ApiException(val status: HttpStatusCode, val body: String, val signedIn: Boolean = true) :
    Exception("HTTP ${status.value}: $body")
