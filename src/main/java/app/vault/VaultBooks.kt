/*
 * Moves books between plain and encrypted form and keeps the library's encrypted titles in step
 * with the vault. run collects the vault state inside its own coroutine scope, which activateBook
 * then uses to launch reconcile. convert gets content through loadBook (from the editor, the
 * server via fetchBook, or this device via localCopy), seals or packs it, and sends it with
 * saveBook. Only after that does it rewrite the library row and the local copy. step reports each
 * of convert's three stages on the vault's key usage.
 */
package app.vault

import app.api.ApiException
import app.editor.BookEditor
import app.pelnenex.data.BookRepository
import app.sync.BookCipher
import app.sync.BookSnapshot
import app.sync.Opened
import app.sync.openBook
import app.sync.sealBook
import core.model.BookSlot
import core.model.ChapterSlot
import core.model.EncryptedBookResponse
import core.model.ServerNovelResponse
import core.model.SyncMeta
import data.ApiClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import java.net.URLEncoder
import json.AppJsonFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The vault's side of the books: [run] masks the encrypted titles
 * while the vault is locked and puts them back when it opens; [convert] turns a book encrypted or
 * back to plain. AppComponent sets every field before [run].
 */
class VaultBooks {
    lateinit var vault: VaultRepository
    lateinit var novel: BookEditor
    lateinit var books: BookRepository
    lateinit var api: ApiClient

    /** Pulls a book from the server again (the cloud sync's reconcileBookFromServer). */
    lateinit var reconcile: suspend (String) -> Unit

    /**
     * This stays null until run starts, and while it is null activateBook does nothing.
     */
    private var scope: CoroutineScope? = null

    val editor: BookEditor get() = novel
    val bookRepository: BookRepository get() = books

    /** The title key at work; only while the vault is unlocked. */
    val titleCrypto: BookCipher get() = BookCipher(vault.titleKey ?: error("vault locked"))

    /** Follows the vault's state until cancelled (see restoreEncryptedTitles). */
    suspend fun run() {
        // coroutineScope makes the reconciles launched by activateBook children of run. Cancelling
        // run therefore cancels them too, and run does not return until they finish.
        coroutineScope {
            scope = this
            vault.vaultStateFlow.collect { restoreEncryptedTitles(it) }
        }
    }

    /** The open book [bookId] can be read now: its server copy is pulled. */
    fun activateBook(bookId: String) {
        // Returns at once. The pull runs as a child of run's scope, so an exception from reconcile
        // also ends run.
        scope?.launch { reconcile(bookId) }
    }

    /**
     * Converts [book] to encrypted ([encrypt]) or back to plain: its content ([loadBook]) goes to
     * the server in the new form ([saveBook]), then the library row and this device's copy follow.
     * The vault's key usage shows the three steps. Returns the error to show, or null.
     */
    suspend fun convert(book: BookSlot, encrypt: Boolean): String? {
        // This is checked before runWithKeyProgress, so a locked vault publishes no progress at
        // all.
        if (!vault.isUnlocked) return "Unlock the vault first."
        // The 3 matches the step(1), step(2) and step(3) calls below, and runWithKeyProgress
        // clears the progress in every outcome.
        return vault.runWithKeyProgress(3) {
            runCatching {
                val opened = loadBook(book).getOrThrow()
                step(1)
                // sealed also serves as the mode flag for the rest of the block: null means the
                // book goes back to plain.
                val sealed = if (encrypt) vault.sealBook(opened.book, opened.continuation) else null
                val body: Any = if (sealed == null) {
                    val b = opened.book
                    // In the plain body, each chapter travels as its own JSON string.
                    val chapters = b.chapters.map { AppJsonFormat.encode(ChapterSlot.serializer(), it) }
                    PlainConversionBody(book.id, b.text, b.title, b.inspiration, b.draft, opened.continuation, chapters, b.activeChapterId)
                } else {
                    EncryptedConversionBody(
                        book.id, titleCiphertext = sealed.titleCiphertext, titleIv = sealed.titleIv,
                        bodyCiphertext = sealed.bodyCiphertext, bodyIv = sealed.bodyIv,
                    )
                }
                // If the server refuses, nothing local has changed yet. The library row and this
                // device's copy are rewritten only after a version comes back.
                val version = saveBook(body).getOrThrow()
                step(2)
                val id = book.id
                // Only the converted row changes. An encrypted row gets the new title ciphertext
                // and IV but keeps its title field. A plain row gets the book's own title back and
                // loses both.
                novel.saveBooks(novel.state.value.books.map {
                    when {
                        it.id != id -> it
                        sealed != null -> it.copy(cloud = true, encrypted = true, titleCiphertext = sealed.titleCiphertext, titleIv = sealed.titleIv)
                        else -> it.copy(title = opened.book.title, cloud = true, encrypted = false, titleCiphertext = null, titleIv = null)
                    }
                })
                if (sealed != null) {
                    // This device keeps no plain copy of an encrypted book.
                    books.deleteBook(id)
                    // Records the server's new version for this book, since its content no longer
                    // lives on this device.
                    books.saveSyncState(id, SyncMeta(version, false))
                } else {
                    // A plain book's content is written back to this device at the version the
                    // server returned.
                    novel.applyRemoteSnapshot(id, opened.book, version, false)
                }
                step(3)
                null
            }.getOrElse { e -> (e as? ApiException)?.let { app.ui.errorMessage(it) } ?: e.message ?: "The book couldn't be converted." }
        }
    }

    /** The server's copy of [bookId] as sent (plain or encrypted), or null when it has none. */
    suspend fun fetchBook(bookId: String): FetchedBook? {
        val text = try {
            // The id is URL-encoded so characters such as & or spaces cannot break the query.
            api.sendRequest("/api/novel?bookId=" + URLEncoder.encode(bookId, "UTF-8")).bodyAsText()
        } catch (e: ApiException) {
            // Only a 404 means there is no server copy. Every other API error propagates, and
            // inside loadBook it becomes a failed Result.
            if (e.status == HttpStatusCode.NotFound) return null
            throw e
        }
        // The body is parsed twice: first loosely to read the encrypted flag, then with the
        // matching serializer. A missing, null or false flag reads as plain.
        return if (AppJsonFormat.decode(text).jsonObject["encrypted"]?.jsonPrimitive?.booleanOrNull == true) {
            FetchedBook(encrypted = AppJsonFormat.decode(text, EncryptedBookResponse.serializer()))
        } else {
            FetchedBook(plain = AppJsonFormat.decode(text, ServerNovelResponse.serializer()))
        }
    }

    /**
     * [book]'s content and continuation: the open book's from the editor, another's from the
     * server (opened with the vault), or a plain book's from this device when the server lacks it.
     */
    suspend fun loadBook(book: BookSlot): Result<Opened> = runCatching {
        // The open book is persisted before its snapshot is built from the editor, and its
        // continuation is sent empty.
        if (book.id == novel.state.value.currentBookId) {
            novel.persistCurrentBook()
            return@runCatching Opened(novel.buildSnapshot(), "")
        }
        val fetched = fetchBook(book.id)
        fetched?.encrypted?.let { sent ->
            val opened = vault.openBook(sent.bodyCiphertext, sent.bodyIv)
            // An empty continuation inside the sealed body falls back to the response's
            // pendingContinuation, or to an empty string when that is absent too.
            return@runCatching opened.copy(continuation = opened.continuation.ifEmpty { sent.pendingContinuation.orEmpty() })
        }
        fetched?.plain?.let { sent ->
            val chapters = sent.chapters.orEmpty().map { AppJsonFormat.json.decodeFromJsonElement(ChapterSlot.serializer(), it) }
            // A server copy with an empty title is named "Untitled Novel", and missing notes or
            // draft become empty strings.
            val snapshot = BookSnapshot(sent.text, sent.title.ifEmpty { "Untitled Novel" }, sent.inspiration.orEmpty(), sent.draft.orEmpty(), sent.activeChapterId, chapters)
            return@runCatching Opened(snapshot, sent.continuation.orEmpty())
        }
        // This is reached only when the server had no copy. An encrypted book cannot be rebuilt
        // from this device, so it fails, while a plain one is read locally.
        check(!book.encrypted) { "This book isn't on the server." }
        Opened(localCopy(book), "")
    }

    /** Sends a conversion body; the server's new version of the book. */
    suspend fun saveBook(body: Any): Result<Int> = runCatching {
        // Any failure becomes a failed Result, including a missing or non-integer version.
        AppJsonFormat.decode(api.post("/api/novel/convert", body).bodyAsText()).jsonObject.getValue("version").jsonPrimitive.int
    }

    /**
     * keyUsage is left untouched when it is null, so a step outside runWithKeyProgress changes
     * nothing.
     */
    private fun step(done: Int) = vault.keyUsage.update { it?.copy(done = done) }

    /** A plain book as this device stores it. */
    private fun localCopy(book: BookSlot): BookSnapshot {
        val id = book.id
        // Chapters and the active chapter are stored under the editor's preference keys with the
        // book id appended. Unreadable JSON falls back to no chapters and no active chapter.
        val chapters = books.store.getString(BookEditor.ChaptersPreferenceKey + id)
            ?.let { runCatching { AppJsonFormat.decode(it, ListSerializer(ChapterSlot.serializer())) }.getOrNull() }.orEmpty()
        val active = books.store.getString(BookEditor.ActiveChapterPreferenceKey + id)
            ?.let { runCatching { AppJsonFormat.decode(it, String.serializer().nullable) }.getOrNull() }
        // An empty or missing stored title falls back to the library row's title.
        val title = books.loadNovel(id)?.title?.ifEmpty { null } ?: book.title
        return BookSnapshot(books.loadText(id), title, books.loadInspiration(id), books.loadDraft(id), active, chapters)
    }
}

/** The library rows with encrypted titles masked (BookRepository.maskEncryptedSlots). */
fun BookRepository.maskEncryptedSlots(slots: List<BookSlot>): List<BookSlot> = BookRepository.maskEncryptedSlots(slots)
