// Google Drive v3 (under /googleapis) and Microsoft Graph (under /graph) of the server replacement
// (see AppServer.kt), with the app server's side of the folder sync: /api/google|microsoft/status,
// token and auth (the browser step) and the mirrored folder links (the book itself goes through
// BookRoutes' POST /api/novel). Each account's drive of each service is an in-memory folder tree
// of text files; an access token from /api/*/token opens that account's drive for an hour.
package replacement

import java.time.Instant
import java.util.UUID
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private class DriveItem(val id: String, var name: String, val folder: Boolean, val parent: String, var text: String, var modified: String)

private class Grant(val account: String, val service: String, val expiresAt: Long)

private class DriveState {
    val configured = mutableSetOf("google", "microsoft")
    val authorized = mutableSetOf<Pair<String, String>>()
    val revoked = mutableSetOf<Pair<String, String>>()
    val grants = mutableMapOf<String, Grant>()
    val drives = mutableMapOf<Pair<String, String>, MutableMap<String, DriveItem>>()
    val links = mutableMapOf<String, JsonElement>()
    var lastModified = 0L

    /** A modified time later than every one before, so each change is seen as one. */
    fun stamp(): String {
        lastModified = maxOf(System.currentTimeMillis(), lastModified + 1)
        return Instant.ofEpochMilli(lastModified).toString()
    }
}

private val states = WeakHashMap<AppServer, DriveState>()
private val AppServer.drive: DriveState get() = synchronized(states) { states.getOrPut(this) { DriveState() } }

/** The services ("google", "microsoft") the server has credentials for; the others answer "not configured". */
val AppServer.configuredDriveServices: MutableSet<String> get() = drive.configured

/**
 * [account] withdraws the app's access at [service] itself: the drive refuses the tokens given so
 * far, and the server, its consent on record gone stale, hands out empty tokens until the browser
 * step grants access again.
 */
fun AppServer.revokeDriveConsent(account: String, service: String) {
    drive.revoked += account to service
    drive.grants.values.removeAll { it.account == account && it.service == service }
}

/** The text files (name → text) in the folder [path] ("" for the root, "A/B" below it) of [account]'s drive of [service]. */
fun AppServer.driveFiles(account: String, service: String, path: String = ""): Map<String, String> {
    val items = drive.drives[account to service].orEmpty()
    val folder = path.split('/').filter { it.isNotEmpty() }.fold("root") { parent, name ->
        items.values.firstOrNull { it.folder && it.parent == parent && it.name == name }?.id ?: return emptyMap()
    }
    return items.values.filter { !it.folder && it.parent == folder }.associate { it.name to it.text }
}

/**
 * Writes [text] to the text file [name] in the folder [path] of [account]'s drive of [service] as
 * a change made there, not through the app: missing folders and the file are made, a file named
 * [renameTo] gets that name.
 */
fun AppServer.putDriveFile(account: String, service: String, path: String, name: String, text: String?, renameTo: String? = null) {
    val state = drive
    val items = state.drives.getOrPut(account to service) { mutableMapOf() }
    fun item(name: String, folder: Boolean, parent: String) = items.values.firstOrNull { it.folder == folder && it.parent == parent && it.name == name }
        ?: DriveItem(UUID.randomUUID().toString().replace("-", ""), name, folder, parent, "", state.stamp()).also { items[it.id] = it }
    val file = item(name, false, path.split('/').filter { it.isNotEmpty() }.fold("root") { parent, n -> item(n, true, parent).id })
    text?.let { file.text = it }
    renameTo?.let { file.name = it }
    file.modified = state.stamp()
}

private const val DOC = "application/vnd.google-apps.document"
private const val FOLDER = "application/vnd.google-apps.folder"

fun AppServer.installDriveRoutes() {
    val state = drive
    // Graph errors get this shape too, with the status number as code; Graph's code is a string
    // such as itemNotFound.
    fun error(status: Int, message: String) = Reply.json(buildJsonObject { put("error", buildJsonObject { put("code", status); put("message", message) }) }, status)

    // The drive the bearer's access token opens, or 401.
    fun Call.withDrive(service: String, block: (MutableMap<String, DriveItem>) -> Reply): Reply {
        val grant = state.grants[header("Authorization")?.removePrefix("Bearer ")]
            ?.takeIf { it.service == service && it.expiresAt > System.currentTimeMillis() }
            ?: return error(401, "Invalid or expired access token")
        return block(state.drives.getOrPut(grant.account to service) { mutableMapOf() })
    }
    fun MutableMap<String, DriveItem>.add(name: String, folder: Boolean, parent: String, text: String) =
        DriveItem(UUID.randomUUID().toString().replace("-", ""), name, folder, parent, text, state.stamp()).also { put(it.id, it) }

    // Status, token and the browser step of each service; key is what the app's callback names.
    for ((service, key) in listOf("google" to "drive", "microsoft" to "onedrive")) {
        route("GET", "/api/$service/status") { call ->
            call.signedIn { email ->
                Reply.json(buildJsonObject {
                    put("connected", service in state.configured)
                    put("authorized", (email to service) in state.authorized)
                })
            }
        }
        route("GET", "/api/$service/token") { call ->
            call.signedIn { email ->
                if ((email to service) !in state.authorized) return@signedIn error(401, "Not authorized")
                if ((email to service) in state.revoked) return@signedIn Reply.json(buildJsonObject { put("accessToken", ""); put("expiresIn", 0) })
                val token = UUID.randomUUID().toString()
                state.grants[token] = Grant(email, service, System.currentTimeMillis() + 3_600_000)
                Reply.json(buildJsonObject { put("accessToken", token); put("expiresIn", 3600) })
            }
        }
        // The consent page: the browser's account (signing it in as the Access page does)
        // authorizes the service, and the browser goes back to the app's callback.
        route("GET", "/api/$service/auth") { call ->
            val email = call.browserAccount() ?: signInAs
            val result = if (email != null && service in state.configured) {
                state.authorized += email to service
                state.revoked -= email to service
                "key=$key&connected=true"
            } else {
                "key=$key&connected=false"
            }
            // Each callback is a new URI (state), so the app never takes it for one already handled.
            Reply(302, ByteArray(0), headers = mapOf("Location" to "pelnenex://auth?$result&state=${UUID.randomUUID()}"))
        }
    }

    // Google Drive v3.
    fun DriveItem.driveJson() = buildJsonObject { put("id", id); put("name", name); put("modifiedTime", modified) }
    route("GET", "/googleapis/drive/v3/files") { call ->
        call.withDrive("google") { items ->
            // q is "'<parent>' in parents and mimeType='<type>' and trashed=false".
            val q = call.query["q"].orEmpty()
            // Only the parent and mimeType terms are read, where Drive would also apply any other
            // term, such as a name match; any mimeType but the folder type matches every file.
            val parent = Regex("'([^']*)' in parents").find(q)?.groupValues?.get(1)
            val mime = Regex("mimeType='([^']*)'").find(q)?.groupValues?.get(1)
            val files = items.values.filter { (parent == null || it.parent == parent) && (mime == null || (mime == FOLDER) == it.folder) }
                .sortedBy { it.name }.take(call.query["pageSize"]?.toIntOrNull() ?: 100)
            // Files past pageSize are dropped with no nextPageToken, and each has only id, name
            // and modifiedTime; Drive returns a token when more remain, and honours the fields
            // parameter.
            Reply.json(buildJsonObject { put("files", JsonArray(files.map { it.driveJson() })) })
        }
    }
    route("POST", "/googleapis/drive/v3/files") { call ->
        call.withDrive("google") { items ->
            val meta = call.json().jsonObject
            val parent = meta["parents"]?.jsonArray?.firstOrNull()?.jsonPrimitive?.content ?: "root"
            if (parent != "root" && items[parent]?.folder != true) return@withDrive error(404, "File not found: $parent")
            val folder = meta["mimeType"]?.jsonPrimitive?.content == FOLDER
            Reply.json(items.add(meta["name"]?.jsonPrimitive?.content ?: "Untitled", folder, parent, "").driveJson())
        }
    }
    // multipart/related: the JSON metadata part, then the text.
    route("POST", "/googleapis/upload/drive/v3/files") { call ->
        call.withDrive("google") { items ->
            val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
            // uploadType is never read, though Drive requires uploadType=multipart on this path.
            if (boundary.isNullOrEmpty()) return@withDrive error(400, "Expected multipart/related")
            val parts = call.body.split("--$boundary").drop(1).dropLast(1)
                .map { it.removePrefix("\r\n").substringAfter("\r\n\r\n").removeSuffix("\r\n") }
            if (parts.size != 2) return@withDrive error(400, "Expected metadata and content")
            val meta = kotlinx.serialization.json.Json.parseToJsonElement(parts[0]).jsonObject
            val parent = meta["parents"]?.jsonArray?.firstOrNull()?.jsonPrimitive?.content ?: "root"
            if (parent != "root" && items[parent]?.folder != true) return@withDrive error(404, "File not found: $parent")
            Reply.json(items.add(meta["name"]?.jsonPrimitive?.content ?: "Untitled", false, parent, parts[1]).driveJson())
        }
    }
    // A Google Doc exported as text/plain starts with a byte-order mark and has CRLF line ends.
    route("GET", "/googleapis/drive/v3/files/{id}/export") { call ->
        call.withDrive("google") { items ->
            val item = items[call.params["id"]]?.takeIf { !it.folder } ?: return@withDrive error(404, "File not found")
            // Any non-folder item exports here; Drive exports only Google Docs Editors files.
            Reply(200, "\uFEFF" + item.text.replace("\n", "\r\n"), "text/plain; charset=UTF-8")
        }
    }
    route("PATCH", "/googleapis/drive/v3/files/{id}") { call ->
        call.withDrive("google") { items ->
            val item = items[call.params["id"]] ?: return@withDrive error(404, "File not found")
            // Only a rename is applied; addParents and removeParents, which Drive uses for moves,
            // are not read.
            call.json().jsonObject["name"]?.jsonPrimitive?.content?.let { item.name = it; item.modified = state.stamp() }
            Reply.json(item.driveJson())
        }
    }
    route("PATCH", "/googleapis/upload/drive/v3/files/{id}") { call ->
        call.withDrive("google") { items ->
            val item = items[call.params["id"]]?.takeIf { !it.folder } ?: return@withDrive error(404, "File not found")
            // uploadType=media, which Drive requires on this path, is not checked.
            item.text = call.body
            item.modified = state.stamp()
            Reply.json(item.driveJson())
        }
    }

    // Microsoft Graph: "root" and "items/{id}" address the same way.
    fun DriveItem.graphJson() = buildJsonObject {
        put("id", id); put("name", name); put("lastModifiedDateTime", modified)
        put(if (folder) "folder" else "file", buildJsonObject { })
    }
    fun graph(method: String, tail: String, handler: (Call, MutableMap<String, DriveItem>, String) -> Reply) {
        route(method, "/graph/v1.0/me/drive/root$tail") { call -> call.withDrive("microsoft") { handler(call, it, "root") } }
        route(method, "/graph/v1.0/me/drive/items/{id}$tail") { call -> call.withDrive("microsoft") { handler(call, it, call.params.getValue("id")) } }
    }
    fun MutableMap<String, DriveItem>.folderOrRoot(id: String) = id == "root" || this[id]?.folder == true
    graph("GET", "/children") { call, items, id ->
        if (!items.folderOrRoot(id)) return@graph error(404, "Item not found")
        val top = call.query["\$top"]?.toIntOrNull() ?: 200
        // Children past $top are dropped with no @odata.nextLink, where Graph links the next page.
        Reply.json(buildJsonObject { put("value", JsonArray(items.values.filter { it.parent == id }.take(top).map { it.graphJson() })) })
    }
    graph("POST", "/children") { call, items, id ->
        if (!items.folderOrRoot(id)) return@graph error(404, "Item not found")
        val name = call.json().jsonObject["name"]?.jsonPrimitive?.content ?: return@graph error(400, "name is required")
        // A clash is always 409 and every item made here is a folder; Graph also heeds
        // @microsoft.graph.conflictBehavior set to rename or replace.
        if (items.values.any { it.parent == id && it.name.equals(name, ignoreCase = true) }) return@graph error(409, "nameAlreadyExists")
        Reply(201, items.add(name, true, id, "").graphJson().toString())
    }
    // PUT {parent}:/{name}:/content creates the file, or overwrites the one of that name.
    fun putByName(call: Call, items: MutableMap<String, DriveItem>, parent: String, name: String): Reply {
        if (!items.folderOrRoot(parent)) return error(404, "Item not found")
        val existing = items.values.firstOrNull { it.parent == parent && !it.folder && it.name.equals(name, ignoreCase = true) }
            ?: return Reply(201, items.add(name, false, parent, call.body).graphJson().toString())
        existing.text = call.body
        existing.modified = state.stamp()
        return Reply.json(existing.graphJson())
    }
    // Only one name after root: matches, so root:/A/b.txt:/content gets 404, where Graph resolves
    // the whole path.
    route("PUT", "/graph/v1.0/me/drive/root:/{name}/content") { call ->
        call.withDrive("microsoft") { putByName(call, it, "root", call.params.getValue("name").removeSuffix(":")) }
    }
    route("PUT", "/graph/v1.0/me/drive/items/{parent}/{name}/content") { call ->
        call.withDrive("microsoft") { putByName(call, it, call.params.getValue("parent").removeSuffix(":"), call.params.getValue("name").removeSuffix(":")) }
    }
    route("PUT", "/graph/v1.0/me/drive/items/{id}/content") { call ->
        call.withDrive("microsoft") { items ->
            val item = items[call.params["id"]]?.takeIf { !it.folder } ?: return@withDrive error(404, "Item not found")
            item.text = call.body
            item.modified = state.stamp()
            Reply.json(item.graphJson())
        }
    }
    route("GET", "/graph/v1.0/me/drive/items/{id}/content") { call ->
        call.withDrive("microsoft") { items ->
            val item = items[call.params["id"]]?.takeIf { !it.folder } ?: return@withDrive error(404, "Item not found")
            // Sends the text at once; Graph answers with a 302 to a pre-authenticated download
            // URL.
            Reply(200, item.text, "text/plain; charset=UTF-8")
        }
    }
    route("PATCH", "/graph/v1.0/me/drive/items/{id}") { call ->
        call.withDrive("microsoft") { items ->
            val item = items[call.params["id"]] ?: return@withDrive error(404, "Item not found")
            // Only a rename is applied; a move through parentReference is not read.
            call.json().jsonObject["name"]?.jsonPrimitive?.content?.let { item.name = it; item.modified = state.stamp() }
            Reply.json(item.graphJson())
        }
    }

    // The folder links mirrored per account, service and book.
    for (link in listOf("drive-link", "onedrive-link")) {
        route("PUT", "/api/novel/$link") { call ->
            call.signedIn { email ->
                val body = call.json().jsonObject
                val bookId = body["bookId"]?.jsonPrimitive?.content ?: return@signedIn error(400, "bookId is required")
                state.links["$email/$link/$bookId"] = body
                Reply.noContent
            }
        }
        route("DELETE", "/api/novel/$link") { call ->
            call.signedIn { email ->
                val bookId = call.query["bookId"] ?: return@signedIn error(400, "bookId is required")
                state.links.remove("$email/$link/$bookId")
                Reply.noContent
            }
        }
    }
    onAccountDeleted { email ->
        state.authorized.removeAll { it.first == email }
        state.revoked.removeAll { it.first == email }
        state.grants.values.removeAll { it.account == email }
        state.drives.keys.removeAll { it.first == email }
        state.links.keys.removeAll { it.startsWith("$email/") }
    }
}
