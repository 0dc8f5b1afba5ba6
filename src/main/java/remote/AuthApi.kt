package remote

import data.ApiClient
import io.ktor.client.HttpClient

/** The server calls of the sign-in, made on the app's [ApiClient]. */
class AuthApi(api: ApiClient) {
    /** The server's ktor client (relative URLs, bearer token). */
    val raw: HttpClient = api.raw
}
