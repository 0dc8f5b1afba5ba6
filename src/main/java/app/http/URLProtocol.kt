/*
 * Models a URL scheme as a lowercase name with its default port, compared by both fields and found
 * by name in a map of five predefined schemes.
 */
package app.http

import java.io.Serializable

public class URLProtocol(public val name: String, public val defaultPort: Int) : Serializable {
    public companion object {
        public val HTTP: URLProtocol = URLProtocol("http", 80)

        private val HTTPS: URLProtocol = URLProtocol("https", 443)

        private val WS: URLProtocol = URLProtocol("ws", 80)

        private val WSS: URLProtocol = URLProtocol("wss", 443)

        private val SOCKS: URLProtocol = URLProtocol("socks", 1080)

        /**
         * Keyed by scheme name, so namedProtocols["https"] gives port 443; lookups are
         * case-sensitive.
         */
        public val namedProtocols: Map<String, URLProtocol> =
            listOf(HTTP, HTTPS, WS, WSS, SOCKS).associateBy { it.name }
    }

    /**
     * A name like "Http" fails require and throws IllegalArgumentException.
     */
    init {
        val containsOnlyLowercased = name.all { name ->
            name.lowercaseChar() == name
        }

        require(containsOnlyLowercased) {
            "All characters should be lower case"
        }
    }

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is URLProtocol -> false
        !name.equals(other.name) -> false
        defaultPort != other.defaultPort -> false
        else -> true
    }

    /**
     * Mixes name and port so objects equal under equals hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + defaultPort.hashCode()
        return result
    }

    override fun toString(): String = "URLProtocol(name=$name, defaultPort=$defaultPort)"
}
