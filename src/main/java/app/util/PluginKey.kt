package app.util

/** The key a ktor client plugin is stored under. */
typealias PluginKey = io.ktor.util.AttributeKey<*>
