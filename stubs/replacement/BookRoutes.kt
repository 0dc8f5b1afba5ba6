// The books of the server replacement (see AppServer.kt): GET /api/books lists an account's books;
// GET, POST and DELETE /api/novel (bookId in the query or the body) fetch, save and delete one;
// POST /api/novel/convert stores a book encrypted or plain from then on. Each save takes the book
// to its next version; a save based on an older version than the server's is refused with 409 and
// the server's copy. An encrypted book is kept as the ciphertext the app sends.
package replacement

import java.time.Instant
import java.util.WeakHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private val bookStates = WeakHashMap<AppServer, MutableMap<String, MutableMap<String, JsonObject>>>()

/** Each account's books by id, as stored (plain fields, or the ciphertext of an encrypted one); tests change it directly. */
val AppServer.books: MutableMap<String, MutableMap<String, JsonObject>>
    get() = synchronized(bookStates) { bookStates.getOrPut(this) { mutableMapOf() } }

private fun error(status: Int, text: String) = Reply(status, """{"error":"$text"}""")

private fun JsonObject.string(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull
private fun JsonObject.int(key: String): Int? = this[key]?.jsonPrimitive?.intOrNull
private val JsonObject.encrypted: Boolean get() = this["encrypted"]?.jsonPrimitive?.booleanOrNull == true
private fun words(text: String?) = text.orEmpty().split(Regex("\\s+")).count { it.isNotEmpty() }

private val plainKeys = listOf("text", "title", "inspiration", "draft", "chapters", "activeChapterId")
private val cipherKeys = listOf("v", "titleCiphertext", "titleIv", "bodyCiphertext", "bodyIv")

fun AppServer.installBookRoutes() {
    onAccountDeleted { account -> books.remove(account) }

    /** [account]'s book [id] as the app reads it, with the continuation a finished job left for it. */
    fun reply(account: String, id: String, book: JsonObject, status: Int = 200): Reply {
        val continuation = pendingContinuation(account, id)?.let(::JsonPrimitive) ?: JsonNull
        return Reply.json(JsonObject(book + ((if (book.encrypted) "pendingContinuation" else "continuation") to continuation)), status)
    }

    /** Stores [fields] as [id]'s next version. */
    fun store(account: String, id: String, fields: Map<String, JsonElement>): JsonObject {
        val version = (books[account]?.get(id)?.int("version") ?: 0) + 1
        val book = JsonObject(fields + mapOf("version" to JsonPrimitive(version), "updatedAt" to JsonPrimitive(Instant.now().toString())))
        books.getOrPut(account) { mutableMapOf() }[id] = book
        return book
    }

    route("GET", "/api/books") { call ->
        call.signedIn { account ->
            Reply.json(JsonArray(books[account].orEmpty().map { (id, book) ->
                val slot = mutableMapOf<String, JsonElement>("id" to JsonPrimitive(id), "encrypted" to JsonPrimitive(book.encrypted))
                if (book.encrypted) {
                    slot["titleCiphertext"] = book.getValue("titleCiphertext")
                    slot["titleIv"] = book.getValue("titleIv")
                } else {
                    val chapters = book["chapters"] as? JsonArray ?: JsonArray(emptyList())
                    slot["title"] = JsonPrimitive(book.string("title"))
                    slot["wordCount"] = JsonPrimitive(words(book.string("text")) + chapters.sumOf { it.jsonObject.int("wordCount") ?: 0 })
                }
                slot["updatedAt"] = book.getValue("updatedAt")
                slot["version"] = book.getValue("version")
                JsonObject(slot)
            }))
        }
    }
    route("GET", "/api/novel") { call ->
        call.signedIn { account ->
            val id = call.query["bookId"] ?: return@signedIn error(400, "bookId is required")
            val book = books[account]?.get(id) ?: return@signedIn error(404, "Book not found")
            reply(account, id, book)
        }
    }
    // A whole book (with baseVersion, plain or encrypted) replaces the stored one unless the
    // server's copy is newer than its base; a patch (the folder sync's) changes the fields it names.
    route("POST", "/api/novel") { call ->
        call.signedIn { account ->
            val body = call.json().jsonObject
            val id = body.string("bookId") ?: return@signedIn error(400, "bookId is required")
            val old = books[account]?.get(id)
            if (old != null && old.encrypted != body.encrypted) {
                return@signedIn error(400, if (old.encrypted) "This book is encrypted on the server." else "This book is not encrypted on the server.")
            }
            val base = body.int("baseVersion")
            val current = old?.int("version") ?: 0
            if (old != null && base != null && base < current) return@signedIn reply(account, id, old, 409)
            val fields = when {
                body.encrypted -> mapOf("encrypted" to JsonPrimitive(true)) + body.filterKeys { it in cipherKeys }
                "baseVersion" in body -> body.filterKeys { it in plainKeys }
                else -> old.orEmpty().filterKeys { it in plainKeys } + body.filter { (k, v) -> k in plainKeys && v !is JsonNull }
            }
            reply(account, id, store(account, id, fields))
        }
    }
    route("DELETE", "/api/novel") { call ->
        call.signedIn { account ->
            val id = call.query["bookId"] ?: return@signedIn error(400, "bookId is required")
            books[account]?.remove(id)
            Reply.noContent
        }
    }
    // A conversion replaces the book whatever its version: chapters come as JSON text each.
    route("POST", "/api/novel/convert") { call ->
        call.signedIn { account ->
            val body = call.json().jsonObject
            val id = body.string("bookId") ?: return@signedIn error(400, "bookId is required")
            val fields = if (body.encrypted) {
                mapOf("encrypted" to JsonPrimitive(true)) + body.filterKeys { it in cipherKeys }
            } else {
                val chapters = body["chapters"]?.jsonArray.orEmpty().map { Json.parseToJsonElement(it.jsonPrimitive.content) }
                body.filterKeys { it in plainKeys } + ("chapters" to JsonArray(chapters))
            }
            reply(account, id, store(account, id, fields))
        }
    }
}
