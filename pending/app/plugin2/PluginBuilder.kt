package app.plugin2

import kotlin.coroutines.jvm.internal.SuspendLambda

import app.client.PluginInstallScope
import app.util.PluginKey

class PluginBuilder(key: PluginKey, val client: PluginInstallScope, val pluginConfig: Any) {
    val hooks: ArrayList<HookEntry> = arrayListOf()
    val onClose: () -> Unit = {}

    /**
     * Hooks keep the order in which they were added, and duplicates are allowed.
     */
    fun addHook(key: HookKey, handler: SuspendLambda) {
        val entry = HookEntry(key, handler)
        hooks.add(entry)
    }
}
