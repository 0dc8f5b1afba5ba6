/*
 * Gathers the hooks of a ktor client plugin that is being built. The builder holds the client and
 * the plugin config, and each addHook call appends one handler entry to hooks in call order.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_PROPERTY_TYPE", "EXPOSED_PARAMETER_TYPE")

package app.plugin

import kotlin.coroutines.jvm.internal.SuspendLambda

import io.ktor.client.HttpClient
import io.ktor.client.plugins.api.ClientHook
import io.ktor.client.plugins.api.HookHandler
import app.util.PluginKey

class PluginBuilder(key: PluginKey, val client: HttpClient, val pluginConfig: Any) {
    val hooks: ArrayList<HookEntry> = arrayListOf()
    val onClose: () -> Unit = {}

    /**
     * Keys are not merged, so adding the same key twice stores two entries.
     */
    fun addHook(key: HookKey, handler: SuspendLambda) {
        val entry = HookEntry(key, handler)
        hooks.add(entry)
    }
}

// ktor's hook handlers and hooks, under the names this builder uses.
private typealias HookEntry = HookHandler<Any?>
private typealias HookKey = ClientHook<Any?>
