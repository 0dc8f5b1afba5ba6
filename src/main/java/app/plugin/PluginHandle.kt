/*
 * Holds a plugin's key, config and function, with a replaceable cleanup that close runs.
 */
package app.plugin

import java.io.Closeable

import app.util.PluginKey

class PluginHandle(val key: PluginKey, val config: Any, val plugin: (Any?) -> Any?) : Closeable {
    var cleanup: () -> Unit = {}
    override fun close() {
        cleanup()
    }
}
