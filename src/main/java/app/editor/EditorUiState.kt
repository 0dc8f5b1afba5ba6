/*
 * Snapshot of what the novel screen draws, plus derived lookups: the open chapter's title, whether
 * the current book is encrypted, and the bookmark targets, where chapters a and b give a, b, null.
 */
package app.editor

import core.model.BookSlot
import core.model.ChapterSlot
import core.model.BookSaveState
import editor.SidePanel

/** State of the novel screen. */
data class EditorUiState(
    val title: String,
    val saveStatus: BookSaveState,
    val books: List<BookSlot>,
    val currentBookId: String,
    val showBooks: Boolean,
    val chapters: List<ChapterSlot>,
    val activeChapterId: String?,
    val showChapters: Boolean,
    val sidePanel: SidePanel,
    val showSidePanel: Boolean,
) {
    /**
     * Yields the active chapter's title. It is null when no chapter is active or the id matches
     * none.
     */
    val openChapterTitle: String?
        get() = activeChapterId?.let { id -> chapters.find { it.id == id }?.title }
    /**
     * False when the current book is missing from the list.
     */
    val isCurrentBookEncrypted: Boolean
        get() = books.find { it.id == currentBookId }?.encrypted == true

    /**
     * Further names for saveStatus, activeChapterId and currentBookId; each reads the same field,
     * so they can never disagree.
     */
    val saveState: BookSaveState get() = saveStatus
    val chapterId: String? get() = activeChapterId
    val currentChapterId: String? get() = activeChapterId
    val activeChapter: String? get() = activeChapterId
    val currentId: String get() = currentBookId

    /** Where a bookmark can be: each chapter, then (null) the text outside chapters. */
    val chapterIds: List<String?> get() = chapters.map { it.id } + null

    /**
     * Function forms of title and openChapterTitle that return the same values.
     */
    fun title(): String = title
    fun currentChapterTitle(): String? = openChapterTitle
}
