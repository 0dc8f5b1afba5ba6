/*
 * Persists a writing app's books in a key-value preference store, with one JSON or plain-string
 * entry per book and kind of data, under keys built from the book id. Content saves go through
 * saveValue, which first asks isBookEncrypted and skips the store write for encrypted books.
 * Drafts and inspiration text of encrypted books go instead into the in-memory vault map, and
 * previous reads them back from there. isBookEncrypted prefers a caller-supplied slot list and
 * otherwise decodes the stored book list. Decode and write failures are swallowed and yield null,
 * empty or default values.
 */
package app.pelnenex.data

import app.drive.PreferenceStore
import json.AppJsonFormat
import storage.StoredBook
import storage.StoredBookSlot
import core.model.BookSlot
import core.model.ChapterSlot
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * Each instance holds its own vault, so the drafts and inspiration text of encrypted books live
 * only as long as this object and are not shared with other instances.
 */
class BookRepository(val store: PreferenceStore) {

    companion object {
        private const val K_NOVEL = "pelnenex_novel"
        private const val K_BOOKS = "pelnenex_books"
        private const val K_DRAFT = "pelnenex_draft"
        private const val K_INSPIRATION = "pelnenex_inspiration"

        /**
         * Only the title of encrypted slots changes; the id, counts, flags and
         * titleCiphertext/titleIv fields are kept, so callers can still match slots by id.
         */
        fun maskEncryptedSlots(slots: List<BookSlot>): List<BookSlot> =
            slots.map { if (it.encrypted) it.copy(title = "🔒 Encrypted") else it }
    }

    // In-memory values of encrypted books; these are never written to the store.
    private val vault = mutableMapOf<String, String>()

    fun loadNovel(bookId: String): StoredBook? {
        val raw = store.getString(novelKey(bookId)) ?: return null
        // A stored entry that fails to decode yields null, the same as a missing key.
        return runCatching { AppJsonFormat.decode(raw, StoredBook.serializer()) }.getOrNull()
    }

    /**
     * For an encrypted book nothing is written, because saveValue returns early; otherwise title
     * and savedAt are stored as given.
     */
    fun saveNovel(bookId: String, text: String, title: String, activeChapterId: String?, savedAt: Long, knownEncrypted: List<BookSlot>?) {
        // While a chapter is open, text is that chapter's; the book's own text keeps its stored value.
        val book = StoredBook(text = if (activeChapterId != null) loadText(bookId) else text, title = title, savedAt = savedAt)
        saveValue(bookId, novelKey(bookId), AppJsonFormat.encode(StoredBook.serializer(), book), knownEncrypted)
    }

    /**
     * The "default" book keeps the bare key, e.g. "pelnenex_novel"; book "b1" uses
     * "pelnenex_novel_b1".
     */
    private fun novelKey(bookId: String) = if (bookId == "default") K_NOVEL else "${K_NOVEL}_$bookId"
    private fun draftKey(bookId: String) = if (bookId == "default") K_DRAFT else "${K_DRAFT}_$bookId"
    private fun inspirationKey(bookId: String) = if (bookId == "default") K_INSPIRATION else "${K_INSPIRATION}_$bookId"

    fun loadBooks(): List<BookSlot> {
        val raw = store.getString(K_BOOKS) ?: return emptyList()
        // Malformed JSON gives an empty list rather than an exception.
        val stored = runCatching { AppJsonFormat.decode(raw, ListSerializer(StoredBookSlot.serializer())) }.getOrDefault(emptyList())
        // Nullable stored flags become true only when exactly true; for example, a slot stored
        // with cloud = null loads with cloud false.
        val slots = stored.map { BookSlot(it.id, it.title, it.wordCount, it.savedAt, it.cloud == true, it.encrypted == true, it.titleCiphertext, it.titleIv, it.pendingDelete == true) }
        // Encrypted slots are listed with a masked title.
        return maskEncryptedSlots(slots)
    }

    fun saveDraft(bookId: String, value: String, knownEncrypted: List<BookSlot>?) {
        // An encrypted book's value goes only to the vault. Otherwise saveValue re-checks
        // encryption with the same list and writes to the store.
        if (isBookEncrypted(bookId, knownEncrypted)) vault[draftKey(bookId)] = value else saveValue(bookId, draftKey(bookId), value, knownEncrypted)
    }

    fun loadDraft(bookId: String) = previous(bookId, draftKey(bookId))
    fun saveInspiration(bookId: String, value: String, knownEncrypted: List<BookSlot>?) {
        if (isBookEncrypted(bookId, knownEncrypted)) vault[inspirationKey(bookId)] = value else saveValue(bookId, inspirationKey(bookId), value, knownEncrypted)
    }
    fun loadInspiration(bookId: String) = previous(bookId, inspirationKey(bookId))

    /**
     * Passes null as the known list, so encryption is decided from the stored slot list alone. A
     * missing entry in either place gives an empty string.
     */
    fun previous(bookId: String, key: String): String = if (isBookEncrypted(bookId, null)) vault[key].orEmpty() else store.getString(key).orEmpty()

    // A slot found in `known` decides directly; a missing slot falls through to the stored slot list.
    fun isBookEncrypted(bookId: String, known: List<BookSlot>?): Boolean {
        // For example, if known holds slot b1 with encrypted false, false is returned even when
        // the stored list marks b1 as encrypted.
        known?.firstOrNull { it.id == bookId }?.let { return it.encrypted }
        // A book absent from both lists counts as not encrypted, so its data is written to the
        // store.
        return loadBooks().firstOrNull { it.id == bookId }?.encrypted == true
    }

    // Writes to the store only when the book is not encrypted; write failures are ignored.
    fun saveValue(bookId: String, key: String, value: String, knownEncrypted: List<BookSlot>?) {
        if (isBookEncrypted(bookId, knownEncrypted)) return
        runCatching { store.putString(key, value) }
    }

    fun saveChapters(bookId: String, chapters: List<ChapterSlot>, knownEncrypted: List<BookSlot>?) {
        saveValue(bookId, chapterKey(bookId), AppJsonFormat.encode(ListSerializer(ChapterSlot.serializer()), chapters), knownEncrypted)
    }

    /**
     * Clears vault entries and stored keys but leaves the book's entry in the stored book list
     * untouched.
     */
    fun deleteBook(bookId: String) {
        vault.remove(inspirationKey(bookId))
        vault.remove(draftKey(bookId))
        // Removes every stored key of the book; failures are ignored.
        for (key in listOf(novelKey(bookId), inspirationKey(bookId), draftKey(bookId), aiKey(bookId), aiBaseKey(bookId), chapterKey(bookId), tombstoneKey(bookId), activeKey(bookId), "pelnenex_ack_remote_cont_$bookId", "pelnenex_pending_job_$bookId", syncKey(bookId))) {
            runCatching { store.remove(key) }
        }
    }

    private fun syncKey(bookId: String) = "pelnenex_sync_$bookId"
    private fun aiKey(bookId: String) = if (bookId == "default") "pelnenex_ai" else "pelnenex_ai_$bookId"
    private fun aiBaseKey(bookId: String) = if (bookId == "default") "pelnenex_ai_base" else "pelnenex_ai_base_$bookId"
    /**
     * Unlike the novel, draft and inspiration keys, "default" is suffixed here too, e.g.
     * "pelnenex_chapters_default".
     */
    private fun chapterKey(bookId: String) = "pelnenex_chapters_$bookId"
    private fun tombstoneKey(bookId: String) = "pelnenex_chapter_tombstones_$bookId"
    private fun activeKey(bookId: String) = "pelnenex_active_chapter_$bookId"

    fun loadSyncState(bookId: String): core.model.SyncMeta =
        store.getString(syncKey(bookId))?.let {
            // A missing sync entry and an undecodable one both yield SyncMeta(0, false).
            runCatching { AppJsonFormat.decode(it, core.model.SyncMeta.serializer()) }.getOrDefault(core.model.SyncMeta(0, false))
        } ?: core.model.SyncMeta(0, false)

    fun saveSyncState(bookId: String, meta: core.model.SyncMeta) {
        // Unlike saveValue, this writes the sync state whether or not the book is encrypted.
        runCatching { store.putString(syncKey(bookId), AppJsonFormat.encode(core.model.SyncMeta.serializer(), meta)) }
    }

    fun saveActiveChapterId(bookId: String, chapterId: String?, knownEncrypted: List<BookSlot>?) {
        // The id is encoded as a nullable JSON string, so a null chapterId is stored as the JSON
        // null literal instead of removing the key.
        saveValue(bookId, activeKey(bookId), AppJsonFormat.encode(String.serializer().nullable, chapterId), knownEncrypted)
    }

    /**
     * This and updateStates only forward their arguments unchanged.
     */
    fun saveActiveChapter(bookId: String, chapterId: String?, knownEncrypted: List<BookSlot>?) = saveActiveChapterId(bookId, chapterId, knownEncrypted)
    fun updateStates(bookId: String, meta: core.model.SyncMeta) = saveSyncState(bookId, meta)

    /** The book's own text (outside chapters); empty when none is stored. */
    fun loadText(bookId: String): String = loadNovel(bookId)?.text.orEmpty()

    /** The side panel's draft text ("notes"). */
    fun loadNotes(bookId: String) = loadDraft(bookId)

    /**
     * Checks the same place the draft would be saved to. A stored or vaulted empty string counts
     * as no draft, like a missing one.
     */
    fun hasNoDraft(bookId: String, knownEncrypted: List<BookSlot>?): Boolean =
        (if (isBookEncrypted(bookId, knownEncrypted)) vault[draftKey(bookId)] else store.getString(draftKey(bookId))).isNullOrEmpty()

}
