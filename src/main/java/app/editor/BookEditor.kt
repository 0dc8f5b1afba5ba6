/*
 * Holds the editing session for one open book in several flows: the main EditorUiState, the live
 * text with its cursor, the word count, the side panel texts, the selection, the bookmark and the
 * jump request. Changes are written through BookRepository and PreferenceStore as they happen. The
 * live text is either the open chapter's text or, when activeChapterId is null, the book's text
 * outside chapters; before the open text is replaced, it is written back into its chapter through
 * updateChapterText. Edits go through onBodyChange, insertText or acceptDraft: the bookmark is
 * shifted against the old text, the live text is replaced, and saveIfChanged persists the
 * chapters, refreshes the book summary and bumps the revision, which marks the sync state dirty.
 * Switching books runs openBook, which persists the current book before selectBook loads the new
 * one, and the listener is told at fixed points along the way.
 */
package app.editor

import app.pelnenex.data.BookRepository
import app.drive.PreferenceStore
import json.AppJsonFormat
import app.sync.BookSnapshot
import wordcount.wordCountOf
import core.model.BookSlot
import core.model.ChapterSlot
import core.model.BookSaveState
import core.model.SyncMeta
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import storage.StoredBookSlot
import editor.SidePanel
import app.editor.NovelEventListener as ElnoLorOrchestrator
import kotlinx.coroutines.flow.StateFlow

class BookEditor(
    val bookRepository: BookRepository,
    private val store: PreferenceStore,
    private val elnoLorController: ElnoLorOrchestrator,
    private val isVaultUnlocked: () -> Boolean,
) {
    /**
     * Wall-clock milliseconds, used as savedAt for chapters, book summaries and saveNovel.
     */
    private val clock: () -> Long = { System.currentTimeMillis() }
    /**
     * New book and chapter ids come from the generator in the companion, which is shared by every
     * instance.
     */
    private val newId: () -> String = idGenerator::generateId

    val state = MutableStateFlow(
        EditorUiState(
            title = "Untitled Novel",
            saveStatus = BookSaveState.Saved,
            books = emptyList(),
            currentBookId = "default",
            showBooks = false,
            chapters = emptyList(),
            activeChapterId = null,
            showChapters = false,
            sidePanel = SidePanel.Inspiration,
            showSidePanel = false,
        ),
    )
    /**
     * This is the same MutableStateFlow object, not a read-only view, so holders of uiState can
     * also write to it.
     */
    val uiState = state

    // Live editor text with its cursor and a revision counter.
    private val cursor = MutableStateFlow(EditorText(cursor = null, value = "", revision = 0L))
    /**
     * EditorText.revision is raised only by setEditorText, so it marks pushes of new text into the
     * editor. onBodyChange and onCursorChange copy it unchanged.
     */
    val cursorView = cursor.asStateFlow()

    // Word count of the live editor text.
    val wordCount = MutableStateFlow(0)
    val wordCountView = wordCount.asStateFlow()

    /**
     * Fields are inspiration, draft, bin and a revision. Only setSideTexts raises the revision;
     * the user edit paths leave it as it is.
     */
    private val metadata = MutableStateFlow(SidePanelTexts("", "", "", 0L))
    val metadataView = metadata.asStateFlow()

    private val selection = MutableStateFlow<TextSelection?>(null)
    val selectionView = selection.asStateFlow()

    private val bookmark = MutableStateFlow<Bookmark?>(null)
    val bookmarkView = bookmark.asStateFlow()

    // Incremented on every edit.
    var revision: Long = 0L
        private set

    // ── Pure helpers (no mutations) ──────────────────────────────────────

    fun getLiveText(): String = cursor.value.value

    /**
     * Resolve the bookmark into its chapter, the index of that chapter, the
     * clamped offset within it, and that chapter's text.
     */
    fun resolveBookmark(liveText: String): ResolvedBookmark? {
        val bm = bookmark.value ?: return null
        val s = state.value
        val chapters = s.chapters
        val activeId = s.activeChapterId
        val targetId = bm.chapterId

        val chapterIndex: Int
        val chapterText: String
        val chapterTitle: String?
        when {
            // The bookmark is in a chapter: the result is null if that chapter no longer exists.
            // When the chapter is open, its live text is used, because the stored chapter text can
            // be behind the editor.
            targetId != null -> {
                val idx = chapters.indexOfFirst { it.id == targetId }
                if (idx == -1) return null
                chapterIndex = idx
                chapterText = if (targetId == activeId) liveText else chapters[idx].text
                chapterTitle = chapters[idx].title
            }
            // The bookmark is outside chapters and no chapter is open. Its index is chapters.size,
            // which places it after every chapter.
            activeId == null -> {
                chapterIndex = chapters.size
                chapterText = liveText
                chapterTitle = null
            }
            else -> return null
        }
        // The stored offset can be longer than the text after edits elsewhere, so it is clamped.
        // For example, an offset of 50 on a 30-character text gives 30.
        val clamped = bm.offset.coerceIn(0, chapterText.length)
        // open is true when the bookmark's chapter is the one shown, and that includes both ids
        // being null (text outside chapters).
        return ResolvedBookmark(
            chapterId = targetId,
            index = chapterIndex,
            offset = clamped,
            text = chapterText,
            title = chapterTitle,
            open = targetId == activeId,
        )
    }

    /**
     * Shifts the bookmark offset in the active chapter after its text changed
     * from [before] to [next]. Character-level diff: finds the longest common
     * prefix and suffix, then adjusts the bookmark offset for inserted/deleted content.
     */
    fun adjustBookmark(before: String, delta: Int?, next: String) {
        val bm = bookmark.value ?: return
        val bmId = bm.chapterId
        // Only a bookmark in the open text can move; a bookmark in any other chapter keeps its
        // offset.
        if (bmId != state.value.activeChapterId) return
        var caret = bm.offset.coerceAtMost(before.length)
        if (before != next) {
            val maxPrefix = minOf(before.length, next.length)
            // delta is the position in next where the edit ends, so the common suffix cannot reach
            // left of it. With null, the suffix is limited only by the string lengths.
            val maxSuffix = maxOf(0, next.length - (delta ?: 0))
            var suffix = 0
            // The common suffix is counted from the end, bounded by the shorter length and by
            // maxSuffix.
            while (suffix < minOf(maxPrefix, maxSuffix) &&
                before[before.length - 1 - suffix] == next[next.length - 1 - suffix]) {
                suffix++
            }
            // The prefix is bounded so that prefix and suffix never overlap in the shorter string.
            val maxCommon = maxPrefix - suffix
            var prefix = 0
            while (prefix < maxCommon && before[prefix] == next[prefix]) prefix++
            val endOfDiffInBefore = before.length - suffix
            // Offsets before the changed span stay put. Worked example: before "abcdef", next
            // "abXcdef", delta 3. The suffix is 4, the prefix 2 and the diff end 2. Offset 4
            // becomes 5, and offset 2 becomes 7-4=3, just after the X.
            if (caret >= prefix) {
                caret = if (caret > endOfDiffInBefore) caret + (next.length - before.length) else next.length - suffix
            }
        }
        // The bookmark is written only when it moved, which avoids a preference write on each
        // keystroke.
        if (caret != bm.offset) saveBookmark(Bookmark(bmId, caret))
    }

    // ── Public actions ───────────────────────────────────────────────────

    fun openBook(id: String) {
        // Asking for the book that is already open only hides the book list.
        if (id == state.value.currentBookId) {
            state.update { it.copy(showBooks = false) }
            return
        }

        val prevBook = state.value.currentBookId
        // The book is persisted before currentBookId changes, because persistCurrentBook reads the
        // current id from state.
        persistCurrentBook()
        // persistCurrentBook does not touch saveStatus, so Unsaved here still reflects edits made
        // since the last save.
        if (state.value.saveStatus == BookSaveState.Unsaved && bookRepository.isBookEncrypted(prevBook, state.value.books) && isVaultUnlocked()) {
            elnoLorController.onSave(prevBook)
        }
        selectBook(id)
    }

    /** Loads book [id] into the editor; [openBook] saves the book open before, the start has none. */
    fun selectBook(id: String) {
        state.update { it.copy(currentBookId = id) }
        // The id is stored under CurrentBookPreferenceKey, which is what lets a later start reopen
        // this book.
        store.putString(CurrentBookPreferenceKey, id)

        // An encrypted book's text is not loaded, so the editor starts empty and the title falls
        // back to "Untitled Novel".
        val loaded = if (bookRepository.isBookEncrypted(id, state.value.books)) null else bookRepository.loadNovel(id)

        setEditorText(loaded?.text ?: "", cursor = null)
        state.update { it.copy(title = loaded?.title ?: "Untitled Novel", saveStatus = BookSaveState.Saved) }

        setSideTexts(bookRepository.loadInspiration(id), bookRepository.loadDraft(id))
        // This replaces the bookmark, the chapters and activeChapterId. It has to run before
        // clearActiveChapter, which reads the chapters.
        loadBookContent(id)
        // If the loaded book has an open chapter, that chapter's text replaces the book text set
        // just above.
        clearActiveChapter()
        elnoLorController.onBookClosed(id)
        // After the reset above: a server copy that arrives at once keeps its continuation.
        elnoLorController.onBookOpened(id)
        // The book list is hidden by the listener only when the loaded text has content.
        if (getLiveText().isNotBlank()) elnoLorController.onHideBooks()
        state.update { it.copy(showBooks = false) }
        elnoLorController.onBookSelected(id)
    }

    fun openChapter(id: String, cursor: Int?) {
        val currentChapterId = state.value.activeChapterId

        // The open chapter's live text is written back before it is replaced. This happens even
        // when the requested id turns out to be unknown.
        currentChapterId?.let { updateChapterText(it, getLiveText()) }

        val chapter = state.value.chapters.firstOrNull { it.id == id } ?: return
        val chapterText = chapter.text
        // Captures the bookmark's encoded form (chapter id, offset and chapter text) before the
        // switch.
        val beforeBookmark = encodeBookmarkText()

        setEditorText(chapterText, cursor)
        setActiveChapterId(id)

        // If the bookmark still resolves and the switch left its encoded form unchanged, the
        // chapter list is closed and the listener is not told of an edit.
        if (resolveBookmark(getLiveText()) != null && encodeBookmarkText() == beforeBookmark) {
            state.update { it.copy(showChapters = false) }
            return
        }

        elnoLorController.onEdit(state.value.currentBookId)
        if (chapterText.isNotBlank() || hasUnsavedChapters()) {
            elnoLorController.onHideBooks()
        }

        state.update { it.copy(showChapters = false) }
    }

    fun upsertBookSummary() {
        val s = state.value
        // The list comes from the repository, not from state.books, so entries are kept even if
        // state holds a masked copy.
        val books = bookRepository.loadBooks().toMutableList()
        val idx = books.indexOfFirst { it.id == s.currentBookId }
        val existing = books.getOrNull(idx)
        val activeBody = wordCount.value
        // Without an active chapter the live text counts on top of all chapters.
        val committedWords = s.chapters.fold(if (s.activeChapterId == null) activeBody else 0) { total, chapter ->
            total + if (chapter.id == s.activeChapterId) activeBody else chapter.wordCount
        }
        val slot = BookSlot(
            id = s.currentBookId,
            title = s.title,
            wordCount = committedWords.takeIf { s.chapters.isNotEmpty() } ?: activeBody,
            savedAt = clock(),
            cloud = existing?.cloud ?: false,
            encrypted = existing?.encrypted ?: false,
            titleCiphertext = existing?.titleCiphertext,
            titleIv = existing?.titleIv,
        )
        // A book not yet in the list is inserted at the front.
        if (idx >= 0) books[idx] = slot else books.add(0, slot)
        saveBooks(books)
    }

    fun updateChapterText(chapterId: String, text: String) {
        val currentBookId = state.value.currentBookId
        val updated = state.value.chapters.map { ch ->
            if (ch.id == chapterId) {
                // The word count and savedAt are recomputed only for the matching chapter.
                ch.copy(text = text, wordCount = text.wordCountOf(), savedAt = clock())
            } else {
                ch
            }
        }
        state.update { it.copy(chapters = updated) }
        // The whole list is saved, even when no chapter matched the id.
        bookRepository.saveChapters(currentBookId, updated, state.value.books)
    }

    fun saveIfChanged(adding: String) {
        state.update { it.copy(saveStatus = BookSaveState.Unsaved) }
        // Despite the name, this persists on every call.
        persistChapters()
        // This counts the chapters other than the open one. The listener hears of the change when
        // the given text is non-blank or when such chapters exist.
        val otherChanges = state.value.chapters.count { it.id != state.value.activeChapterId }
        if (adding.isNotBlank() || otherChanges > 0) elnoLorController.onTextChanged()
        // Sets Unsaved again, raises revision and marks the sync state dirty.
        bumpRevision()
    }

    fun applyRemoteSnapshot(
        bookId: String,
        snapshot: BookSnapshot,
        remoteSize: Int,
        hasBinary: Boolean,
    ) {
        val draft = snapshot.draft
        val inspiration = snapshot.inspiration
        val activeId = snapshot.activeChapterId
        val title = snapshot.title
        val isCurrent = bookId == state.value.currentBookId
        // Only the open book's in-memory state is replaced. The active chapter id survives only if
        // it names a chapter in the snapshot.
        if (isCurrent) {
            state.update { current ->
                current.copy(
                    title = title,
                    chapters = snapshot.chapters,
                    activeChapterId = activeId?.takeIf { chapterId -> snapshot.chapters.any { it.id == chapterId } },
                )
            }
            // buildSnapshot sends empty text whenever a chapter is open. clearActiveChapter then
            // puts that chapter's text into the editor instead.
            setEditorText(snapshot.text, cursor = null)
            clearActiveChapter()
            setSideTexts(inspiration, draft)
        }
        // Every part of the snapshot is saved to storage, whether or not the book is open.
        val books = state.value.books
        bookRepository.saveChapters(bookId, snapshot.chapters, books)
        bookRepository.saveActiveChapter(bookId, activeId, books)
        bookRepository.saveInspiration(bookId, inspiration, books)
        bookRepository.saveDraft(bookId, draft, books)
        bookRepository.saveNovel(bookId, snapshot.text, title, snapshot.activeChapterId, clock(), books)
        bookRepository.updateStates(bookId, SyncMeta(remoteSize, hasBinary))
        if (isCurrent) {
            upsertBookSummary()
            // The open book stays Unsaved when hasBinary is true, and becomes Saved otherwise.
            state.update { it.copy(saveStatus = if (hasBinary) BookSaveState.Unsaved else BookSaveState.Saved) }
        }
    }

    // ── Chapter helpers ──────────────────────────────────────────────────

    fun hasUnsavedChapters(): Boolean {
        // The result is true only when the live text is blank, the open chapter (if there is one)
        // is the last chapter, and some other chapter has text.
        if (getLiveText().isNotBlank()) return false
        val s = state.value
        val currentId = s.activeChapterId
        if (currentId != null && s.chapters.isNotEmpty() && s.chapters.last().id != currentId) return false
        return s.chapters.any { it.id != currentId && it.text.isNotBlank() }
    }

    /**
     * Splits the book around the bookmark (or around the active chapter when no
     * bookmark resolves) into the chapters before and after it and the text on
     * either side of the bookmark.
     */
    fun buildManuscriptSplit(): ManuscriptSplit {
        val resolved = resolveBookmark(getLiveText())
        // No bookmark resolves, so the split falls back to the open chapter's position.
        if (resolved == null) {
            val s = state.value
            val chapters = s.chapters
            val activeId = s.activeChapterId
            // Without an open chapter, the index equals the chapter count: every chapter is before
            // and none is after. An open id that is missing from the list (-1) also puts all
            // chapters before.
            val index = if (activeId != null) chapters.indexOfFirst { it.id == activeId } else chapters.size
            val (before, after) = if (index == -1) {
                chapters to emptyList()
            } else {
                chapters.take(index) to chapters.drop(index + 1)
            }
            val hasOtherText = hasUnsavedChapters()
            // The arguments are positional, in the order head, before, after, title,
            // onlyEarlierText, tail, hasText. Here the head is the whole live text and the tail is
            // null.
            return ManuscriptSplit(
                getLiveText(),
                before,
                after,
                state.value.currentChapterTitle(),
                hasOtherText,
                null,
                getLiveText().isNotBlank() || hasOtherText,
            )
        }
        val offset = resolved.offset
        val text = resolved.text
        val index = resolved.index
        val activeId = state.value.activeChapterId
        // The open chapter's stored text is replaced by the live text so that the before and after
        // lists are current.
        val chapters = state.value.chapters.map {
            if (it.id == activeId) it.copy(text = getLiveText()) else it
        }
        val before = chapters.take(index)
        val after = chapters.drop(index + 1)
        // The offset was clamped in resolveBookmark, so both substrings stay within bounds.
        val head = text.substring(0, offset)
        val tail = text.substring(offset)
        // True only when nothing is written around the bookmark, no chapters follow it, and some
        // earlier chapter has text.
        val onlyEarlierText = head.isBlank() && tail.isBlank() && after.isEmpty() &&
            before.any { it.text.isNotBlank() }
        val hasText = if (head.isBlank() && tail.isBlank()) {
            before.any { it.text.isNotBlank() } || after.any { it.text.isNotBlank() }
        } else {
            true
        }
        return ManuscriptSplit(head, before, after, resolved.title, onlyEarlierText, tail, hasText)
    }

    // ── State and storage ────────────────────────────────────────────────

    fun resetTransientState() {
        state.update { it.copy(showChapters = false) }
    }

    fun buildSnapshot(): BookSnapshot {
        val s = state.value
        // Text outside chapters is included only when no chapter is open. Otherwise it is sent
        // empty, and the open chapter's text travels in chapters.
        val currentText = if (s.activeChapterId != null) "" else getLiveText()
        return BookSnapshot(
            text = currentText,
            title = s.title,
            inspiration = metadata.value.inspiration,
            draft = metadata.value.draft,
            activeChapterId = s.activeChapterId,
            chapters = s.chapters,
        )
    }

    fun encodeBookmarkText(): String {
        val currentText = getLiveText()
        // With no resolvable bookmark, the result is just the live text.
        val resolved = resolveBookmark(currentText) ?: return currentText
        val chapterId = resolved.chapterId.orEmpty()
        // The format is the sentinel, the chapter id (empty outside chapters), the offset, the
        // separator, then the chapter text. openChapter compares two of these strings to detect a
        // change.
        return "$BookmarkSentinel $chapterId ${resolved.offset}$BookmarkSeparator${resolved.text}"
    }

    fun clearActiveChapter() {
        // activeChapterId is kept. This only loads the open chapter's stored text into the editor,
        // and does nothing when no chapter is open or the id is unknown.
        val activeId = state.value.activeChapterId ?: return
        val chapter = state.value.chapters.firstOrNull { it.id == activeId } ?: return
        setEditorText(chapter.text, cursor = null)
    }

    fun loadBookContent(bookId: String) {
        val bmKey = "$BookmarkPreferenceKey$bookId"
        val bmJson = store.getString(bmKey)
        // A bookmark that is missing or cannot be decoded becomes null; decoding errors are
        // swallowed.
        val bm = bmJson?.runCatching {
            json.decodeFromString<Bookmark>(this)
        }?.getOrNull()
        // The previous book's bookmark is replaced even when the result is null.
        bookmark.value = bm

        val existingBooks = state.value.books
        state.update {
            // Chapters are read from the repository's own store, not from the store passed to this
            // class.
            val repositoryStore = bookRepository.store
            // An encrypted book gets no chapters and no open chapter.
            val chapters: List<ChapterSlot> = if (bookRepository.isBookEncrypted(bookId, existingBooks)) {
                emptyList()
            } else {
                repositoryStore.getString("$ChaptersPreferenceKey$bookId")
                    ?.runCatching { AppJsonFormat.decodeFromString<List<ChapterSlot>>(this) }
                    ?.getOrNull()
                    ?: emptyList()
            }
            val activeChapter: String? = if (bookRepository.isBookEncrypted(bookId, existingBooks)) {
                null
            } else {
                repositoryStore.getString("$ActiveChapterPreferenceKey$bookId")
                    ?.runCatching { AppJsonFormat.decodeFromString<String?>(this) }
                    ?.getOrNull()
            }
            it.copy(
                chapters = chapters,
                activeChapterId = activeChapter,
            )
        }
    }

    /** Sets both flags of the listed book with [bookId], if it is in the current list. */
    fun markBookCloudEncrypted(bookId: String) {
        val books = state.value.books
        // Nothing is saved when the list is empty or does not contain the book.
        if (books.isEmpty()) return
        if (books.any { it.id == bookId }.not()) return
        val updated = books.map {
            if (it.id == bookId) it.copy(cloud = true, encrypted = true) else it
        }
        saveBooks(updated)
    }

    fun markBookInCloud(bookId: String) {
        // The list is read from the repository, not from state, unlike markBookCloudEncrypted.
        val books = bookRepository.loadBooks()
        if (books.isEmpty()) return
        // Returns without saving when the book is missing or already marked as in the cloud.
        if (books.any { it.id == bookId && !it.cloud }.not()) return
        val updated = books.map {
            if (it.id == bookId) it.copy(cloud = true) else it
        }
        saveBooks(updated)
    }

    fun renameBook(bookId: String, title: String) {
        val books = state.value.books
        if (books.isEmpty()) return
        if (books.any { it.id == bookId }.not()) return
        val updated = books.map {
            // Renaming also sets cloud to true and encrypted to false for that book.
            if (it.id == bookId) it.copy(title = title, cloud = true, encrypted = false) else it
        }
        saveBooks(updated)
    }

    fun bumpRevision() {
        val id = state.value.currentBookId
        revision++
        state.update { it.copy(saveStatus = BookSaveState.Unsaved) }
        val syncMeta = bookRepository.loadSyncState(id)
        // The sync state is written only on the first change after it was clean.
        if (!syncMeta.dirty) bookRepository.updateStates(id, syncMeta.copy(dirty = true))
    }

    fun fillUntitledChapter() {
        // Acts only when no chapter is open, the live text has content, and the last chapter
        // exists and is blank.
        if (state.value.activeChapterId != null) return
        val currentText = getLiveText()
        if (currentText.isBlank()) return
        val chapters = state.value.chapters
        val emptyChapter = chapters.lastOrNull() ?: return
        val chapterId = emptyChapter.id
        if (emptyChapter.text.isNotBlank()) return
        val bookId = state.value.currentBookId
        // The live text becomes the text of that last chapter, which is then opened.
        val updated = chapters.map {
            if (it.id == chapterId) it.copy(text = currentText, wordCount = currentText.wordCountOf(), savedAt = clock()) else it
        }
        state.update { it.copy(chapters = updated) }
        val knownBooks = state.value.books
        bookRepository.saveChapters(bookId, updated, knownBooks)
        setActiveChapterId(chapterId)
        val bm = bookmark.value
        // A bookmark outside chapters follows the text into the chapter at the same offset. This
        // works because the chapter text is identical.
        if (bm != null && bm.chapterId == null) saveBookmark(Bookmark(chapterId, bm.offset))
        persistChapters()
        state.update { it.copy(saveStatus = BookSaveState.Unsaved) }
        bumpRevision()
    }

    fun setEditorText(text: String, cursor: Int?) {
        // The revision is raised even when the text is unchanged, so collectors see the push.
        this.cursor.update { EditorText(cursor, text, it.revision + 1) }
        wordCount.value = text.wordCountOf()
    }

    /** Sets the side panel's inspiration and draft texts (without saving them). */
    fun setSideTexts(inspiration: String, draft: String) {
        // Compare-and-set loop: if another writer changed metadata between the read and the write,
        // the update is retried. bin is kept and the revision rises by one.
        while (true) {
            val old = metadata.value
            if (metadata.compareAndSet(old, SidePanelTexts(inspiration, draft, old.bin, old.revision + 1))) break
        }
    }

    fun saveBooks(books: List<BookSlot>) {
        val vaultUnlocked = isVaultUnlocked()
        val sanitized = BookRepository.maskEncryptedSlots(books)
        // Encoding or storage failures are swallowed, and the in-memory list is updated anyway.
        runCatching {
            val data = sanitized.map { slot ->
                StoredBookSlot(
                    id = slot.id,
                    title = slot.title,
                    wordCount = slot.wordCount,
                    savedAt = slot.savedAt,
                    cloud = if (slot.cloud) true else null,
                    encrypted = if (slot.encrypted) true else null,
                    titleCiphertext = slot.titleCiphertext,
                    titleIv = slot.titleIv,
                    pendingDelete = if (slot.pendingDelete) true else null,
                )
            }
            bookRepository.store.putString(BooksPreferenceKey, AppJsonFormat.encodeToString(data))
        }
        // State keeps the full list only while the vault is unlocked; otherwise it keeps the list
        // returned by maskEncryptedSlots.
        state.update { it.copy(books = if (vaultUnlocked) books else sanitized) }
    }

    /**
     * Save all mutable book content to storage in one call.
     */
    fun persistCurrentBook() {
        val s = state.value
        val bookId = s.currentBookId
        val currentChapterId = s.activeChapterId
        val books = s.books
        // The open chapter gets the live text first. saveNovel then also receives the live text,
        // with the ids and books captured before that write.
        currentChapterId?.let { updateChapterText(it, getLiveText()) }
        bookRepository.saveNovel(bookId, getLiveText(), s.title, s.activeChapterId, clock(), s.books)
        val inspiration = metadata.value.inspiration
        bookRepository.saveInspiration(bookId, inspiration, books)
        bookRepository.saveDraft(bookId, metadata.value.draft, books)
        bookRepository.saveActiveChapter(bookId, s.activeChapterId, books)
        // The listener is told after every part has been written.
        elnoLorController.onPersisted(bookId)
    }

    fun persistDraft() {
        val editorState = state.value
        val draftBookId = editorState.currentBookId
        val draft = metadata.value.draft
        val books = editorState.books
        bookRepository.saveDraft(draftBookId, draft, books)
    }

    fun persistChapters() {
        val editorState = state.value
        val currentChapter = editorState.activeChapterId
        // editorState was read before this write, so the title, ids and books below are those from
        // before.
        currentChapter?.let { updateChapterText(it, getLiveText()) }
        val openBookId = editorState.currentBookId
        val text = getLiveText()
        val title = editorState.title
        val activeChapter = editorState.activeChapterId
        val lastModified = clock()
        val books = editorState.books
        bookRepository.saveNovel(openBookId, text, title, activeChapter, lastModified, books)
        // The summary is computed from the chapters updated above.
        upsertBookSummary()
    }

    /** Returns the clamped selection and its text, or null if nothing non-blank is selected. */
    fun findSelectionWord(): Pair<TextSelection, String>? {
        val sel = selection.value ?: return null
        val text = getLiveText()
        // Example: a selection from -3 to 100 on a 10-character text clamps to 0..10. An end
        // before the start collapses to an empty, blank selection, which returns null.
        val start = sel.start.coerceIn(0, text.length)
        val end = sel.end.coerceIn(start, text.length)
        val word = text.substring(start, end)
        if (word.isBlank()) return null
        return TextSelection(start, end) to word
    }

    fun setActiveChapterId(id: String?) {
        state.update { it.copy(activeChapterId = id) }
        val bookId = state.value.currentBookId
        val books = state.value.books
        // The active chapter is saved to storage on every change, including null.
        bookRepository.saveActiveChapter(bookId, id, books)
    }

    // ── Bookmark persistence ────────────────────────────────────────────

    /** Save (or clear) a bookmark. Passing `null` removes it. */
    fun saveBookmark(bm: Bookmark?) {
        // Memory is updated first, and store failures are ignored. The key uses the book that is
        // current at call time, so this must run after currentBookId is set.
        bookmark.value = bm
        val key = "$BookmarkPreferenceKey${state.value.currentBookId}"
        runCatching {
            when {
                bm == null -> store.remove(key)
                else -> store.putString(key, json.encodeToString(bm))
            }
        }
    }

    /** Sets the save status. */
    fun setSaveState(status: BookSaveState) {
        state.update { it.copy(saveStatus = status) }
    }

    // ── The editor surface: editor screen, chapter/book/side panels, AI panel, the start ────

    val mutableState get() = state
    /**
     * These return the MutableStateFlow itself, so callers can write to it. books and bookMeta are
     * the repository, not the book list.
     */
    val stateHolder get() = state
    val stateView get() = state
    val books get() = bookRepository
    val preferences get() = store
    val preferenceStore get() = store
    val events get() = elnoLorController
    val bookmarkRef get() = bookmark
    val draft get() = metadataView
    val prefs get() = store
    val bookMeta get() = bookRepository

    fun currentText(): String = getLiveText()

    /** The open book is encrypted, so its text stays on this device (AI included). */
    fun isLocalOnly(): Boolean = state.value.isCurrentBookEncrypted

    /** The server's copy of book [bookId] at [version] replaces the local one ([dirty]: still unsaved). */
    fun loadServerCopy(bookId: String, snapshot: BookSnapshot, version: Int, dirty: Boolean) =
        applyRemoteSnapshot(bookId, snapshot, version, dirty)

    /** The bookmark as chapter id (null: the text outside chapters) to offset. */
    val bookmarks: StateFlow<Map<String?, Int>> =
        MappedStateFlow(bookmark) { bm -> if (bm == null) emptyMap() else mapOf(bm.chapterId to bm.offset) }

    /** Chapter titles by chapter id. */
    val titles: StateFlow<Map<String, String>> = MappedStateFlow(state) { s -> s.chapters.associate { it.id to it.title } }

    /**
     * The jump request holds a counter and an offset. The counter rises on each jump, so a
     * repeated jump to the same offset still emits.
     */
    private val jump = MutableStateFlow(JumpRequest(null, 0))
    val jumpRequest = jump.asStateFlow()

    /** Edit from [before] to [next]; [cursor], where the edit ends in [next], settles ties. */
    fun recordChange(before: String, cursor: Int?, next: String) = adjustBookmark(before, cursor, next)

    /** The user changed the open text: the bookmark follows, the word count and the save follow. */
    fun onBodyChange(text: String, cursor: Int? = null) {
        val before = getLiveText()
        // An unchanged text is ignored, so it neither saves nor bumps the revision.
        if (text == before) return
        // The bookmark is shifted against the old text before the live text is replaced.
        recordChange(before, cursor, text)
        // copy keeps EditorText.revision, so typed text is not treated as a push back to the
        // editor.
        this.cursor.update { it.copy(value = text) }
        wordCount.value = text.wordCountOf()
        saveIfChanged(text)
    }

    fun onTitleChange(title: String) {
        state.update { it.copy(title = title) }
        // The empty text means the listener hears of the change only when chapters other than the
        // open one exist.
        saveIfChanged("")
    }

    /** Keeps the cursor for the next push of the text; it does not push the text. */
    fun onCursorChange(offset: Int) = cursor.update { it.copy(cursor = offset) }

    /** Sets the bookmark at [offset] of the open text, or removes it when it is there already. */
    fun toggleBookmark(offset: Int) {
        // The bookmark is removed only when the stored one equals this chapter and offset; any
        // other bookmark is replaced.
        val here = Bookmark(state.value.activeChapterId, offset)
        saveBookmark(if (bookmark.value == here) null else here)
    }

    /** Opens the bookmark's chapter at the bookmark, or moves the cursor to it in the open text. */
    fun goToBookmark() {
        val bm = bookmark.value ?: return
        val target = bm.chapterId
        when {
            // The bookmark is in the open text: a jump request is issued instead of reloading the
            // text.
            target == state.value.activeChapterId -> resolveBookmark(getLiveText())?.let { found ->
                jump.update { JumpRequest((it.nonce ?: 0L) + 1, found.offset) }
            }
            // The bookmark is outside chapters but a chapter is open, so the chapter is left with
            // the cursor at the bookmark.
            target == null -> exitChapter(bm.offset)
            else -> openChapter(target, bm.offset)
        }
    }

    /**
     * Puts [text] into the open text at the bookmark (when it is in the open text) or at the end,
     * set off by spaces, as the AI panel's DRAFT and INSERT do; the bookmark moves past it.
     */
    fun insertText(text: String) {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return
        val before = getLiveText()
        // The text goes in at the bookmark only when the bookmark is in the open text; otherwise
        // it goes at the end.
        val at = resolveBookmark(before)?.takeIf { it.open }?.offset ?: before.length
        val head = before.substring(0, at)
        val tail = before.substring(at)
        // Worked example: "Hello world" with the bookmark at 5 gives head "Hello" and tail "
        // world". Adding "there" gives " there" and "Hello there world", with the edit end at 11.
        val added = (if (head.isEmpty() || head.endsWith(" ")) "" else " ") + trimmed + (if (tail.isEmpty() || tail.first().isWhitespace()) "" else " ")
        val next = head + added + tail
        // Passing the edit end moves a bookmark that sat at the insertion point past the inserted
        // text. In the example, 5 becomes 11.
        recordChange(before, at + added.length, next)
        setEditorText(next, at + added.length)
        saveIfChanged(next)
    }

    /** Leaves the open chapter for the book's text outside chapters. */
    fun exitChapter(cursor: Int? = null) {
        // Does nothing when no chapter is open.
        val id = state.value.activeChapterId ?: return
        updateChapterText(id, getLiveText())
        setActiveChapterId(null)
        // The text outside chapters is read back from the repository, since the live text held the
        // chapter's text.
        setEditorText(bookRepository.loadText(state.value.currentBookId), cursor)
        state.update { it.copy(showChapters = false) }
        persistChapters()
    }

    /** Adds "Chapter N" last; text outside chapters moves into it, otherwise it opens empty. */
    fun addChapter() {
        // The number is the chapter count plus one, so numbers can repeat after deletions of
        // non-placeholder chapters.
        val chapter = ChapterSlot(newId(), "Chapter ${state.value.chapters.size + 1}", "", 0, clock())
        state.update { it.copy(chapters = it.chapters + chapter) }
        // If there is text outside chapters and no chapter is open, fillUntitledChapter moves it
        // into the new blank last chapter.
        if (state.value.activeChapterId == null && getLiveText().isNotBlank()) {
            fillUntitledChapter()
            // The text outside chapters is the new chapter's now.
            val s = state.value
            bookRepository.saveNovel(s.currentBookId, "", s.title, null, clock(), s.books)
        } else {
            // Otherwise the new empty chapter is opened; openChapter writes back the chapter being
            // left.
            openChapter(chapter.id, null)
            saveIfChanged("")
        }
        elnoLorController.onNewChapter()
    }

    /** Removes chapter [id]; placeholder titles ("Chapter N") take their new numbers. */
    fun deleteChapter(id: String) {
        val bookId = state.value.currentBookId
        // Example: deleting the second of "Chapter 1", "Chapter 2", "Intro", "Chapter 4" gives
        // "Chapter 1", "Intro", "Chapter 3". Only titles that isPlaceholder accepts are
        // renumbered.
        val chapters = state.updateAndGet { s ->
            s.copy(chapters = s.chapters.filter { it.id != id }.mapIndexed { index, chapter ->
                if (ChapterPatterns.isPlaceholder(chapter.title)) chapter.copy(title = "Chapter ${index + 1}") else chapter
            })
        }.chapters
        bookRepository.saveChapters(bookId, chapters, state.value.books)
        // If the deleted chapter was open, the text outside chapters is loaded and the chapter is
        // closed.
        if (state.value.activeChapterId == id) {
            setEditorText(bookRepository.loadText(bookId), null)
            setActiveChapterId(null)
        }
        // A bookmark in the deleted chapter is removed.
        if (bookmark.value?.chapterId == id) saveBookmark(null)
        saveIfChanged("")
    }

    /** Opens a new, empty book and lists it first. */
    fun newBook() {
        // The new id is not in the book list until upsertBookSummary adds it at the front.
        openBook(newId())
        upsertBookSummary()
    }

    /**
     * Deletes book [id] with its stored keys; an open one gives way to the first other book or
     * "default". The book is marked first, so a start after an interrupted delete finishes it.
     */
    fun deleteBook(id: String) {
        // The book is marked pendingDelete first; refreshBooks drops marked entries.
        saveBooks(state.value.books.map { if (it.id == id) it.copy(pendingDelete = true) else it })
        // An open book is replaced by the first other book in the stored list, or "default" when
        // there is none.
        if (state.value.currentBookId == id) openBook(bookRepository.loadBooks().firstOrNull { it.id != id }?.id ?: "default")
        bookRepository.deleteBook(id)
        elnoLorController.onDelete(id)
        // The book's sync key and bookmark key are removed; store failures are ignored.
        runCatching {
            store.remove("pelnenex_sync_$id")
            store.remove("$BookmarkPreferenceKey$id")
        }
        // The final list is taken from state without the deleted book.
        saveBooks(state.value.books.filter { it.id != id })
    }

    /** Reloads the book list, dropping books whose delete was interrupted (the start deleted their keys). */
    fun refreshBooks() = saveBooks(bookRepository.loadBooks().filterNot { it.pendingDelete })

    fun refreshStats() {
        // Recomputes the word count from the live text.
        wordCount.value = getLiveText().wordCountOf()
    }

    /** The user edits the inspiration text; the side texts' revision stays (it marks outside changes). */
    fun updateInspiration(text: String) {
        metadata.update { it.copy(inspiration = text) }
        // The inspiration text is saved to storage right away.
        bookRepository.saveInspiration(state.value.currentBookId, text, state.value.books)
        bumpRevision()
    }

    /** The user edits the draft; the side texts' revision stays (it marks outside changes). */
    fun updateDraft(text: String) {
        metadata.update { it.copy(draft = text) }
        persistDraft()
        bumpRevision()
    }

    fun discardDraft() {
        // This goes through setSideTexts, so unlike updateDraft it raises the side texts'
        // revision.
        setSideTexts(metadata.value.inspiration, "")
        persistDraft()
        bumpRevision()
    }

    /**
     * Puts the side panel's draft into the text as its own paragraph at the bookmark (opening the
     * bookmark's chapter first), the bookmark moving to its end, or after the text without one;
     * the draft is cleared.
     */
    fun acceptDraft() {
        val input = metadata.value.draft.trim()
        if (input.isEmpty()) return
        // The draft is cleared and saved before it is inserted.
        discardDraft()
        val mark = resolveBookmark(getLiveText())
        // If the bookmark is in another chapter, that chapter is opened first so the paragraph
        // lands there. A bookmark outside chapters while a chapter is open does not resolve, so
        // the draft is appended instead.
        if (mark != null && !mark.open && mark.chapterId != null) openChapter(mark.chapterId, null)
        val text = getLiveText()
        val at = resolveBookmark(text)?.takeIf { it.open }
        if (at == null) {
            val next = append(text, input)
            setEditorText(next, null)
            saveIfChanged(next)
            return
        }
        // Spaces and tabs around the bookmark are dropped; existing line breaks are kept.
        val before = text.substring(0, at.offset).trimEnd(' ', '\t')
        val after = text.substring(at.offset).trimStart(' ', '\t')
        // Blank lines around the paragraph, counting the line breaks already there.
        val leading = if (before.isEmpty() || before.endsWith("\n\n")) "" else if (before.endsWith("\n")) "\n" else "\n\n"
        val trailing = if (after.isEmpty() || after.startsWith("\n\n")) "" else if (after.startsWith("\n")) "\n" else "\n\n"
        val head = before + leading + input
        val next = head + trailing + after
        // The bookmark is set directly to the end of the paragraph instead of through
        // recordChange.
        saveBookmark(Bookmark(at.chapterId, head.length))
        setEditorText(next, head.length)
        saveIfChanged(next)
    }

    fun openChapters() = state.update { it.copy(showChapters = true) }
    fun openBooks() = state.update { it.copy(showBooks = true) }
    fun openSidePanel() = state.update { it.copy(showSidePanel = true) }
    fun closePanels() = state.update { it.copy(showChapters = false, showBooks = false, showSidePanel = false) }

    /** Shows side panel tab [tab] and keeps it for the next start. */
    fun selectSidePanel(tab: SidePanel) {
        state.update { it.copy(sidePanel = tab) }
        // The tab key is stored so it can be read at the next start; store failures are ignored.
        runCatching { store.putString("pelnenex_side_panel", tab.key) }
    }

    companion object {
        /**
         * One generator is shared by every instance and produces the ids of both books and
         * chapters.
         */
        val idGenerator = IdGenerator()
        /**
         * This is used for bookmarks only; books and chapters use AppJsonFormat.
         */
        val json = Json { ignoreUnknownKeys = true }
        /**
         * The prefix keys end with the book id appended.
         */
        const val BookmarkPreferenceKey = "pelnenex_bookmark_"
        const val CurrentBookPreferenceKey = "pelnenex_current_book"
        const val BooksPreferenceKey = "pelnenex_books"
        const val ChaptersPreferenceKey = "pelnenex_chapters_"
        const val ActiveChapterPreferenceKey = "pelnenex_active_chapter_"
        /**
         * The sentinel and separator frame the string built by encodeBookmarkText.
         */
        const val BookmarkSentinel = "\u0000bookmark"
        const val BookmarkSeparator = "\u0000"
    }
}
