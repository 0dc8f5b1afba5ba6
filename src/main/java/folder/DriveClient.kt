/*
 * Reads and writes chapter documents and folders in the user's Google Drive or OneDrive. Each
 * public operation builds the provider's URL and body, then calls sendRequest. sendRequest gets a
 * token from DriveAuth.connect and sends the request through sendAuthorized with a Bearer header
 * after Hosts.resolve. It retries once on 401 or 403 with a fresh token and returns the body as
 * UTF-8 text. Replies are decoded with AppJsonFormat into DTOs and mapped to DriveFile or
 * RemoteFolder. Google documents are stored as Google Docs and read through text export, while
 * OneDrive documents are .txt files read as raw content. Folder operations pass folderAccess =
 * true, which lets connect start the interactive connect flow; document operations pass false and
 * fail with AuthRequiredException instead.
 */
package folder

import app.core.AuthException
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import json.AppJsonFormat
import kotlinx.serialization.encodeToString
import java.net.URLEncoder
import kotlin.random.Random

/**
 * Remote document storage client. A [providerType] of 0 talks to Google Drive,
 * any other value to OneDrive through the Microsoft Graph API.
 */
class DriveClient(
    val httpClient: HttpClient,
    val tokenProvider: DriveAuth,
    val providerType: Int
) {
    /**
     * Creates a document named title inside parentId holding documentText, and returns its id,
     * name and modification time as the provider reports them.
     */
    suspend fun createDocument(
        parentId: String,
        title: String,
        documentText: String
    ): DriveFile {
        // providerType 0 selects Google; every other value, including negative ones, selects
        // OneDrive.
        return when (providerType) {
            0 -> {
                // The boundary gets a random base-36 suffix so that it is unlikely to occur inside
                // the document text. If it did occur there, the multipart body would split in the
                // wrong place.
                val boundary = "-------pelnenex" + Random.nextLong().toString(36)
                // Giving the metadata the Google Docs MIME type has Drive convert the uploaded
                // plain text into a Google Doc, which is the kind listFiles matches and exportText
                // exports.
                val metadata = CreateItemBody(
                    name = title,
                    mimeType = "application/vnd.google-apps.document",
                    parents = listOf(parentId)
                )
                // The multipart/related body carries the JSON metadata part first and the file
                // content second. Parts are separated by CRLF lines, and the closing delimiter
                // ends with "--".
                val body = buildString {
                    // Each part opens with -- plus the boundary, followed by its headers, a blank
                    // line and its content.
                    append("--").append(boundary).append("\r\n")
                    append("Content-Type: application/json; charset=UTF-8\r\n\r\n")
                    append(AppJsonFormat.encodeToString(CreateItemBody.serializer(), metadata)).append("\r\n")
                    append("--").append(boundary).append("\r\n")
                    append("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
                    append(documentText).append("\r\n")
                    // The closing delimiter carries a trailing --, which tells the server that no
                    // parts follow.
                    append("--").append(boundary).append("--")
                }
                // The fields parameter limits the reply to the three values that parseFile needs.
                val response = sendRequest(
                    "https://www.googleapis.com/upload/drive/v3/files?uploadType=multipart&fields=" + encodeUrl("id,name,modifiedTime"),
                    "create",
                    HttpMethod.Post
                ) {
                    // The boundary in the Content-Type header must equal the one written into the
                    // body, so both use the same variable.
                    setBody(TextContent(body, ContentType.parse("multipart/related; boundary=$boundary")))
                }
                val created = parseFile(response)
                DriveFile(created.id, created.name, created.modifiedTime)
            }
            else -> {
                // OneDrive stores plain text files, so make sure the name carries the extension
                val fileName = if (!title.endsWith(".txt", ignoreCase = true)) title + ".txt" else title
                val folderUrl = itemUrl(parentId)
                // For example, title Chapter 1 becomes Chapter 1.txt, which is form-encoded as
                // Chapter+1.txt and sent as Chapter%201.txt.
                val encodedName = URLEncoder.encode(fileName, "UTF-8")
                // URLEncoder does form encoding and turns spaces into "+". Inside a URL path that
                // would be read as a literal plus, so it is rewritten as %20. The
                // ":/name:/content" form addresses a child of the folder by its name.
                val response = sendRequest(
                    folderUrl + ":/" + encodedName.replace("+", "%20") + ":/content?\$select=id,name,lastModifiedDateTime",
                    "create",
                    HttpMethod.Put
                ) {
                    // The request body is the raw text itself; the OneDrive upload has no metadata
                    // part.
                    setBody(TextContent(documentText, ContentType.parse("text/plain; charset=UTF-8")))
                }
                // Graph replies with a driveItem, so parseItem and lastModifiedDateTime are used
                // instead of the Google fields.
                val created = parseItem(response)
                DriveFile(created.id, created.name, created.lastModifiedDateTime)
            }
        }
    }

    /**
     * Creates a subfolder and returns its id and name; folderAccess true lets connect start the
     * interactive connect flow when no token is available.
     */
    suspend fun createFolder(parentId: String, name: String): RemoteFolder {
        return when (providerType) {
            0 -> {
                // Folders are created through the metadata endpoint, with no content upload
                // involved.
                val response = sendRequest(
                    "https://www.googleapis.com/drive/v3/files?fields=" + encodeUrl("id,name"),
                    "folder create",
                    HttpMethod.Post,
                    true
                ) {
                    // encodeToString turns name and parentId into quoted, escaped JSON strings, so
                    // a name such as My "Book" still yields valid JSON.
                    setBody(
                        TextContent(
                            """{"name":${AppJsonFormat.encodeToString(name)},"mimeType":"application/vnd.google-apps.folder","parents":[${AppJsonFormat.encodeToString(parentId)}]}""",
                            ContentType.Application.Json
                        )
                    )
                }
                val created = parseFile(response)
                RemoteFolder(created.id, created.name)
            }
            else -> {
                // A POST to the parent's children collection creates the folder inside parentId.
                val response = sendRequest(
                    itemUrl(parentId) + "/children?\$select=id,name",
                    "folder create",
                    HttpMethod.Post,
                    true
                ) {
                    // The empty folder object is what marks the new Graph item as a folder instead
                    // of a file.
                    setBody(
                        TextContent(
                            """{"name":${AppJsonFormat.encodeToString(name)},"folder":{}}""",
                            ContentType.Application.Json
                        )
                    )
                }
                val created = parseItem(response)
                RemoteFolder(created.id, created.name)
            }
        }
    }

    /**
     * Returns the documents of one folder, sorted by NaturalOrderComparator on their names;
     * subfolders are never included.
     */
    suspend fun listFiles(folderId: String): List<DriveFile> {
        return when (providerType) {
            // Only the Google branch needs a query string; OneDrive lists a folder's children by
            // address.
            0 -> {
                // Only Google Docs that sit directly in this folder and are not trashed are
                // matched. Only one page of up to 1000 results is read.
                val query = "'$folderId' in parents and mimeType='application/vnd.google-apps.document' and trashed=false"
                // encodeUrl form-encodes the query, so its spaces and quotes reach the server
                // escaped inside the q parameter.
                val response = sendRequest(
                    "https://www.googleapis.com/drive/v3/files?q=" + encodeUrl(query) + "&fields=" + encodeUrl("files(id,name,modifiedTime)") + "&orderBy=name&pageSize=1000",
                    "list"
                )
                // The result is re-sorted with NaturalOrderComparator, which replaces the server's
                // orderBy=name order.
                AppJsonFormat.decodeFromString(FileList.serializer(), response).files.map {
                    DriveFile(it.id, it.name, it.modifiedTime)
                }.sortedWith(compareBy(NaturalOrderComparator) { it.name })
            }
            else -> {
                // Only one page of up to 999 children is read. The file facet is selected so that
                // the filter below can tell files from folders.
                val response = sendRequest(
                    itemUrl(folderId) + "/children?\$select=id,name,lastModifiedDateTime,file&\$top=999",
                    "list"
                )
                // Only plain files with a .txt extension count as documents
                AppJsonFormat.decodeFromString(ChildrenResponse.serializer(), response).value
                    .filter { it.file != null && it.name.endsWith(".txt", ignoreCase = true) }
                    .map { DriveFile(it.id, it.name, it.lastModifiedDateTime) }
                    .sortedWith(compareBy(NaturalOrderComparator) { it.name })
            }
        }
    }

    /**
     * Returns the direct subfolders of folderId; unlike listFiles, the result is not re-sorted
     * after decoding.
     */
    suspend fun listFolders(folderId: String): List<RemoteFolder> {
        return when (providerType) {
            0 -> {
                // Uses the same filters as listFiles, but with the folder MIME type.
                val query = "'$folderId' in parents and mimeType='application/vnd.google-apps.folder' and trashed=false"
                // folderAccess is true here, as in createFolder, so a missing token can start the
                // interactive connect flow.
                val response = sendRequest(
                    "https://www.googleapis.com/drive/v3/files?q=" + encodeUrl(query) + "&fields=" + encodeUrl("files(id,name)") + "&orderBy=name&pageSize=1000",
                    "folder list",
                    folderAccess = true
                )
                // Folders keep the server's order and are not passed through
                // NaturalOrderComparator.
                AppJsonFormat.decodeFromString(FileList.serializer(), response).files.map {
                    RemoteFolder(it.id, it.name)
                }
            }
            else -> {
                // Requesting the folder facet lets the filter below drop plain files, whose folder
                // field stays null.
                val response = sendRequest(
                    itemUrl(folderId) + "/children?\$select=id,name,folder&\$top=999",
                    "folder list",
                    folderAccess = true
                )
                // The children of a Graph folder include files too, so only items with a folder
                // facet are kept.
                AppJsonFormat.decodeFromString(ChildrenResponse.serializer(), response).value
                    .filter { it.folder != null }
                    .map { RemoteFolder(it.id, it.name) }
            }
        }
    }

    /**
     * Returns a document's text: Google Docs are exported to plain text, and OneDrive files are
     * downloaded as stored.
     */
    suspend fun exportText(fileId: String): String {
        return when (providerType) {
            0 -> {
                // The export converts the Doc to text on the server side; the request itself is a
                // plain GET.
                val response = sendRequest(
                    "https://www.googleapis.com/drive/v3/files/" + fileId + "/export?mimeType=" + encodeUrl("text/plain"),
                    "export"
                )
                // A Drive text export may begin with a byte-order mark and use CRLF line endings.
                // Both are normalised here so that callers get LF-only text. The OneDrive branch
                // returns the stored content unchanged.
                response.removePrefix("\uFEFF").replace("\r\n", "\n")
            }
            else -> sendRequest(itemUrl(fileId) + "/content", "read")
        }
    }

    /**
     * Renames a file in place and returns its updated id, name and modification time.
     */
    suspend fun renameFile(fileId: String, newName: String): DriveFile {
        return when (providerType) {
            0 -> {
                val response = sendRequest(
                    "https://www.googleapis.com/drive/v3/files/" + fileId + "?fields=" + encodeUrl("id,name,modifiedTime"),
                    "rename",
                    HttpMethod.Patch
                ) {
                    // On Google, newName is sent unchanged, with no .txt appended.
                    setBody(TextContent("""{"name":${AppJsonFormat.encodeToString(newName)}}""", ContentType.Application.Json))
                }
                val renamed = parseFile(response)
                DriveFile(renamed.id, renamed.name, renamed.modifiedTime)
            }
            else -> {
                // For example, Draft becomes Draft.txt, while notes.TXT is sent as it is.
                val response = sendRequest(
                    itemUrl(fileId) + "?\$select=id,name,lastModifiedDateTime",
                    "rename",
                    HttpMethod.Patch
                ) {
                    // The .txt extension is kept, as on create, so the file stays in the listing.
                    setBody(TextContent("""{"name":${AppJsonFormat.encodeToString(if (newName.endsWith(".txt", ignoreCase = true)) newName else "$newName.txt")}}""", ContentType.Application.Json))
                }
                val renamed = parseItem(response)
                DriveFile(renamed.id, renamed.name, renamed.lastModifiedDateTime)
            }
        }
    }

    /**
     * Replaces a document's whole text and returns the file's metadata after the write.
     */
    suspend fun updateFile(
        fileId: String,
        documentText: String
    ): DriveFile {
        return when (providerType) {
            0 -> {
                // uploadType=media replaces only the content. The name and parents stay as they
                // are.
                val response = sendRequest(
                    "https://www.googleapis.com/upload/drive/v3/files/" + fileId + "?uploadType=media&fields=" + encodeUrl("id,name,modifiedTime"),
                    "update",
                    HttpMethod.Patch
                ) {
                    // The text is sent as the whole body with no metadata part, unlike the
                    // multipart upload in createDocument.
                    setBody(TextContent(documentText, ContentType.parse("text/plain; charset=UTF-8")))
                }
                val updated = parseFile(response)
                DriveFile(updated.id, updated.name, updated.modifiedTime)
            }
            else -> {
                // PUT to /content overwrites the existing item's content in place.
                val response = sendRequest(
                    itemUrl(fileId) + "/content?\$select=id,name,lastModifiedDateTime",
                    "update",
                    HttpMethod.Put
                ) {
                    // As on create, the body is the raw UTF-8 text.
                    setBody(TextContent(documentText, ContentType.parse("text/plain; charset=UTF-8")))
                }
                val updated = parseItem(response)
                DriveFile(updated.id, updated.name, updated.lastModifiedDateTime)
            }
        }
    }

    /**
     * This is the same object as tokenProvider.
     */
    val accountStore: DriveAuth
        get() = tokenProvider

    /**
     * Runs the request through sendWithRetry and returns the reply body as a string for the JSON
     * parsers and exportText.
     */
    suspend fun sendRequest(
        url: String,
        operation: String,
        method: HttpMethod = HttpMethod.Get,
        folderAccess: Boolean = false,
        configure: HttpRequestBuilder.() -> Unit = {}
    ): String {
        // Every status outside 2xx has already thrown by this point.
        val response = sendWithRetry(url, operation, method, folderAccess, configure)
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return response.bodyAsText(Charsets.UTF_8)
    }

    /**
     * Sends the request once; on 401 or 403 the cached token is dropped and the request is
     * repeated with a fresh one. Any final status outside 2xx raises [AuthException].
     */
    suspend fun sendWithRetry(
        url: String,
        operation: String,
        method: HttpMethod,
        folderAccess: Boolean,
        configure: HttpRequestBuilder.() -> Unit
    ): HttpResponse {
        // folderAccess is passed as connect's refresh flag, so only folder operations may start
        // the interactive connect flow.
        val firstToken = tokenProvider.connect(folderAccess)
        val firstResponse = sendAuthorized(url, method, firstToken, configure)
        // Both 401 and 403 get exactly one retry. The cached token and its expiry are cleared
        // first, so that connect cannot hand back the same rejected token.
        val secondResponse = if (firstResponse.status == HttpStatusCode.Unauthorized || firstResponse.status == HttpStatusCode.Forbidden) {
            // Clearing both fields makes connect skip its cache and go to the token endpoint
            // again; for example, a token revoked on the server but still cached for another 50
            // minutes is replaced at once.
            tokenProvider.accessToken = null
            tokenProvider.tokenExpiresAt = 0L
            // If the server has no authorization left and folderAccess is false, this connect
            // throws AuthRequiredException instead of returning a token.
            val secondToken = tokenProvider.connect(folderAccess)
            sendAuthorized(url, method, secondToken, configure)
        } else {
            // Any other status, success or failure, is kept from the first attempt without a
            // retry.
            firstResponse
        }
        // Any final status from 300 upward raises AuthException, including redirects, 404 and
        // server errors, not only authentication failures.
        if (secondResponse.status !in HttpStatusCode.OK..HttpStatusCode.fromValue(299)) {
            // The message names the service, the operation label passed in and the numeric status;
            // for example, a 404 while listing ends the message with list failed: 404.
            throw AuthException("${tokenProvider.service.displayName} $operation failed: ${secondResponse.status.value}")
        }
        return secondResponse
    }

    /**
     * Builds and executes one request with the given token; callers pass the token in, and this
     * method never calls connect.
     */
    suspend fun sendAuthorized(
        url: String,
        method: HttpMethod,
        token: String,
        configure: HttpRequestBuilder.() -> Unit
    ): HttpResponse {
        val builder = HttpRequestBuilder()
        // Hosts.resolve rewrites the provider URL onto the configured base when one is set;
        // otherwise the URL is used as given.
        builder.url(data.Hosts.resolve(url))
        builder.method = method
        builder.header(HttpHeaders.Authorization, "Bearer $token")
        // configure runs after the Authorization header is set, so a caller's block can still
        // override it.
        builder.configure()
        // The response is returned whatever its status, and sendWithRetry decides what counts as
        // failure.
        return HttpStatement(builder, httpClient).execute()
    }

    /**
     * Stateless helpers shared by the branches of both providers.
     */
    companion object {
        /** Graph API address of a OneDrive item; "root" stands for the drive's root folder. */
        @JvmStatic
        fun itemUrl(itemId: String): String =
            if (itemId == "root") "https://graph.microsoft.com/v1.0/me/drive/root"
            else "https://graph.microsoft.com/v1.0/me/drive/items/$itemId"

        /**
         * This is form encoding, so spaces become +, which is why createDocument rewrites + in
         * path segments; here it is used only for query values.
         */
        @JvmStatic
        fun encodeUrl(value: String): String = URLEncoder.encode(value, "UTF-8")

        /**
         * parseFile decodes Google file JSON and parseItem decodes Graph driveItem JSON, both with
         * the shared AppJsonFormat configuration.
         */
        @JvmStatic
        fun parseFile(response: String): DriveFileDto = AppJsonFormat.decodeFromString(DriveFileDto.serializer(), response)

        @JvmStatic
        fun parseItem(response: String): DriveItem = AppJsonFormat.decodeFromString(DriveItem.serializer(), response)
    }
}
