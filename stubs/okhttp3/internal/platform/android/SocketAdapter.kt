// Stand-in for okhttp's Android platform socket adapters: the served okhttp (JVM) leaves its
// Android platform out. Only the types AppComponent's Conscrypt adapter factory names.
package okhttp3.internal.platform.android

import javax.net.ssl.SSLSocket

/** Configures TLS on the sockets it is made for. */
interface SocketAdapter

/** The adapter for sockets of [sslSocketClass] and its subclasses. */
open class AndroidSocketAdapter(val sslSocketClass: Class<in SSLSocket>) : SocketAdapter

/**
 * Unlike okhttp's, it takes no Factory and is not itself a SocketAdapter.
 */
class DeferredSocketAdapter {
    /** Says which sockets it can adapt, and makes the adapter for one of them. */
    interface Factory {
        fun matchesSocket(sslSocket: SSLSocket): Boolean
        fun create(sslSocket: SSLSocket): SocketAdapter
    }
}
