/*
 * Maps the app's fixed service URLs onto one base URL taken from a system property, which is read
 * afresh on every access.
 */
package data

/**
 * The one setting that chooses where the app's server lives: the system property
 * `pelnenex.server` (a base URL such as `http://127.0.0.1:8080`). Without it the placeholder hosts
 * that the code names stay as they are. With it, those hosts are answered by that base, Google
 * Drive under `/googleapis` and Microsoft Graph under `/graph`.
 */
object Hosts {
    private const val APP = "https://app.service.example"
    private const val SERVICE = "https://service.example"
    private const val GOOGLE = "https://www.googleapis.com"
    private const val GRAPH = "https://graph.microsoft.com"

    /**
     * The property is read on every access, so setting it at run time takes effect on the next
     * call; trailing slashes are trimmed so that joined paths get a single slash.
     */
    private val override: String?
        get() = System.getProperty("pelnenex.server")?.trimEnd('/')

    /** Base URL of the app's own server. */
    val server: String
        get() = override ?: APP

    /** [url] with a placeholder host replaced by the configured base, when one is set. */
    fun resolve(url: String): String {
        val base = override ?: return url
        return when {
            url.startsWith(APP) -> base + url.removePrefix(APP)
            url.startsWith(SERVICE) -> base + url.removePrefix(SERVICE)
            // For example, a base given with a trailing / loses that slash, and a Google URL whose
            // path is /drive/v3/files comes out as base + /googleapis/drive/v3/files.
            url.startsWith(GOOGLE) -> base + "/googleapis" + url.removePrefix(GOOGLE)
            url.startsWith(GRAPH) -> base + "/graph" + url.removePrefix(GRAPH)
            else -> url
        }
    }
}
