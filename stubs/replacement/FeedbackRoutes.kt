// Stand-in for the app server's feedback endpoint: keeps each anonymous note in memory.
package replacement

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private val notes = java.util.WeakHashMap<AppServer, MutableList<String>>()

/** The notes this server received, in order. */
val AppServer.feedback: MutableList<String>
    get() = synchronized(notes) { notes.getOrPut(this) { mutableListOf() } }

fun AppServer.installFeedbackRoutes() {
    route("POST", "/api/feedback") { call ->
        val message = Json.parseToJsonElement(call.body).jsonObject["message"]?.jsonPrimitive?.content?.trim()
        if (message.isNullOrEmpty()) {
            Reply(400, """{"error":"Empty feedback"}""")
        } else {
            feedback += message
            Reply.noContent
        }
    }
}
