/*
 * Talks to the server's book endpoint and turns each reply into the app's sync result types.
 * saveNovel builds a plain or vault-sealed body, claims the book's pending changes, posts the
 * body, and hands the claim back on any caught failure. A 409 goes to conflict, which decodes the
 * server's copy and compares it with the local one. fetchBook and conflict share decodeBook, and
 * every error message passes through failure so that lapsed sessions get reported.
 */
package security

import app.api.ApiException
import core.model.BookSaveState
import app.sync.BookSnapshot
import app.sync.ConflictContext
import app.sync.Conflicted
import app.sync.EncryptedBody
import app.sync.EncryptedPushBody
import app.sync.Failed
import app.sync.NeedsUnlock
import app.sync.Plain
import app.sync.PlainPushBody
import app.sync.SaveResult
import app.sync.SaveSuccess
import app.sync.ServerBook
import app.sync.SyncResult
import app.sync.SyncState
import app.sync.conflictsOf
import app.sync.openBook
import app.sync.sealBook
import app.ui.errorMessage
import app.vault.VaultRepository
import core.model.EncryptedBookResponse
import data.ApiClient
import environment.BookChangeListener
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import java.io.IOException
import java.net.URLEncoder
import json.AppJsonFormat
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The book calls of the app's server: save (POST /api/novel, with the version the copy is based
 * on; 409 with the server's copy when that one is newer), fetch (GET /api/novel?bookId=) and
 * delete (DELETE /api/novel?bookId=). Encrypted books travel as the ciphertext the vault makes.
 */
class SyncApi(
    private val api: ApiClient,
    private val changes: BookChangeListener,
    /** Told of every 401/403 the book calls get: the session has lapsed. */
    private val onSessionExpired: () -> Unit,
) {
    /**
     * Saves [book] against [baseVersion] (null: whatever the server holds). [unlock] is given for
     * an encrypted book and yields the open vault, or null while it is locked. [onProgress] sees
     * the upload start. [revision] is the editor's revision the snapshot was taken at.
     */
    suspend fun saveNovel(
        bookId: String,
        book: BookSnapshot,
        baseVersion: Int?,
        unlock: (suspend () -> VaultRepository?)?,
        @Suppress("UNUSED_PARAMETER") revision: Long,
        onProgress: (BookSaveState) -> Unit,
    ): SaveResult {
        // A null unlock means the book is plain; otherwise the vault must be open before anything
        // is sent.
        val body: Any = if (unlock == null) {
            PlainPushBody(bookId, baseVersion, book.text, book.title, book.inspiration, book.draft, book.chapters, book.activeChapterId)
        } else {
            // A locked vault stops the save with NeedsUnlock before progress is reported or
            // changes are claimed.
            val sealed = (unlock() ?: return NeedsUnlock).sealBook(book)
            // A missing base version is sent as 0 here, where the plain body sends null.
            EncryptedPushBody(
                bookId, baseVersion ?: 0, titleCiphertext = sealed.titleCiphertext, titleIv = sealed.titleIv,
                bodyCiphertext = sealed.bodyCiphertext, bodyIv = sealed.bodyIv,
            )
        }
        onProgress(BookSaveState.Saving)
        // The claim is taken just before posting; each caught failure below returns it with
        // restore before building the result.
        val dirty = changes.claim(bookId)
        return try {
            val reply = AppJsonFormat.decode(api.post("/api/novel", body).bodyAsText()).jsonObject
            // A reply without an integer version is read as version 0.
            val version = reply["version"]?.jsonPrimitive?.intOrNull ?: 0
            SyncResult(version, changes.stored(bookId, version))
        } catch (e: ApiException) {
            changes.restore(bookId, dirty)
            // Only a 409 is resolved by comparing copies; any other status becomes Failed with its
            // message.
            if (e.status == HttpStatusCode.Conflict) conflict(bookId, book, e.body, unlock) else Failed(failure(e), e)
        } catch (e: IOException) {
            changes.restore(bookId, dirty)
            Failed(OFFLINE, e)
        }
    }

    /** The server's copy of [bookId]: plain, encrypted, or the failure (a book it lacks is empty). */
    suspend fun fetchBook(bookId: String): SyncState = try {
        decodeBook(api.sendRequest(novelPath(bookId)).bodyAsText())
    } catch (e: ApiException) {
        // A 404 means the server has no copy yet, so it is reported as an empty plain book at
        // version 0.
        if (e.status == HttpStatusCode.NotFound) Plain(ServerBook().toBook(), 0, null) else Failed(failure(e), e)
    } catch (e: IOException) {
        Failed(OFFLINE, e)
    } catch (e: SerializationException) {
        Failed("PelneNex sent a book this app can't read.", e)
    }

    /** Deletes [bookId] on the server; null when it is gone, otherwise the error to show. */
    suspend fun deleteBook(bookId: String): String? = try {
        api.requestDelete(novelPath(bookId))
        null
    } catch (e: ApiException) {
        // Deleting a book the server lacks counts as success.
        if (e.status == HttpStatusCode.NotFound) null else failure(e)
    } catch (e: IOException) {
        OFFLINE
    }

    /** A save met a newer copy ([reply]): the same content is saved again at its version, else the items differ. */
    private suspend fun conflict(bookId: String, book: BookSnapshot, reply: String, unlock: (suspend () -> VaultRepository?)?): SaveResult {
        // The 409 body carries the server's copy; if it can't be decoded, the save fails with the
        // conflict's error text.
        val (server, version) = when (val fetched = runCatching { decodeBook(reply) }.getOrElse { return Failed(errorMessage(ApiException(HttpStatusCode.Conflict, reply)), it) }) {
            is Plain -> fetched.book to fetched.version
            is EncryptedBody -> {
                // An encrypted server copy needs the vault even when the local book is plain; with
                // no unlock or a locked vault this returns NeedsUnlock.
                val vault = unlock?.invoke() ?: return NeedsUnlock
                val opened = runCatching { vault.openBook(fetched.bodyCiphertext, fetched.bodyIv) }.getOrNull()
                    ?: return Failed("The server's copy can't be opened with this vault's keys.")
                opened.book to fetched.version
            }
            is Failed -> return fetched
        }
        val conflicts = conflictsOf(book, server)
        // An empty difference list means the copies agree, so the save counts as done at the
        // server's version; e.g. no conflicts at server version 7 gives SaveSuccess(7).
        return if (conflicts.isEmpty()) SaveSuccess(version) else Conflicted(ConflictContext(bookId, version, book, server, conflicts))
    }

    /**
     * Reads the encrypted flag from a parsed tree, then decodes the whole text again with the
     * matching serializer; a missing or non-boolean flag means plain.
     */
    private fun decodeBook(text: String): SyncState =
        if (AppJsonFormat.decode(text).jsonObject["encrypted"]?.jsonPrimitive?.booleanOrNull == true) {
            val book = AppJsonFormat.decode(text, EncryptedBookResponse.serializer())
            EncryptedBody(book.bodyCiphertext, book.bodyIv, book.version ?: 0, book.pendingContinuation)
        } else {
            val book = AppJsonFormat.decode(text, ServerBook.serializer())
            Plain(book.toBook(), book.version ?: 0, book.continuation)
        }

    /** The text to show for [e]; a 401/403 to a signed-in request also reports the lapsed session. */
    private fun failure(e: ApiException): String {
        // Only signed-in requests report expiry; a 401 to an anonymous call just yields its
        // message.
        if (e.signedIn && (e.status == HttpStatusCode.Unauthorized || e.status == HttpStatusCode.Forbidden)) onSessionExpired()
        return errorMessage(e)
    }

    /**
     * The id is URL-encoded, so characters such as & or spaces can't break the query string.
     */
    private fun novelPath(bookId: String) = "/api/novel?bookId=" + URLEncoder.encode(bookId, "UTF-8")

    private companion object {
        const val OFFLINE = "Couldn't reach PelneNex \u2014 check your connection and save again."
    }
}
