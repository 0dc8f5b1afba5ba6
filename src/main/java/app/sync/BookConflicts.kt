/*
 * Finds and settles differences between this device's copy of a book and the server's. conflictsOf
 * yields one CloudConflict per differing field or chapter, keyed "title", "text", "inspiration",
 * "draft" or "chapter:" plus the id. resolveConflicts takes a ConflictContext with those conflicts
 * and both snapshots, asks pick only for listed keys, and rebuilds one snapshot, keeping unlisted
 * items from the local copy.
 */
package app.sync

import app.merge.ConflictSet
import core.model.CloudConflict
import core.model.ConflictChoice
import merge.TextMerge
import wordcount.wordCountOf

/**
 * Where [local] and [server] differ, item by item: the title, the text outside chapters, the
 * inspiration, the draft and each chapter ("chapter:" + id; a chapter one side lacks is missing
 * there).
 */
fun conflictsOf(local: BookSnapshot, server: BookSnapshot): ConflictSet {
    val items = mutableListOf<CloudConflict>()
    // Records a conflict only when the strings differ, so equal values, including two empty
    // strings, add nothing.
    fun field(key: String, title: String, mine: String, theirs: String) {
        if (mine != theirs) items += CloudConflict(key, title, mine, theirs)
    }
    field("title", "Title", local.title, server.title)
    field("text", "Text outside chapters", local.text, server.text)
    field("inspiration", "Inspiration", local.inspiration, server.inspiration)
    field("draft", "Draft", local.draft, server.draft)
    val remote = server.chapters.associateBy { it.id }
    for (mine in local.chapters) {
        val theirs = remote[mine.id]
        // A chapter with no server counterpart gets an empty server side and cloudMissing. A
        // chapter on both sides conflicts when its title or its text differs, though only the
        // texts are carried.
        if (theirs == null) items += CloudConflict("chapter:${mine.id}", mine.title, mine.text, "", cloudMissing = true)
        else if (theirs.text != mine.text || theirs.title != mine.title) items += CloudConflict("chapter:${mine.id}", mine.title, mine.text, theirs.text)
    }
    val localIds = local.chapters.map { it.id }.toSet()
    for (theirs in server.chapters) {
        if (theirs.id !in localIds) items += CloudConflict("chapter:${theirs.id}", theirs.title, "", theirs.text, localMissing = true)
    }
    return items
}

/**
 * [context]'s book with each conflicting item as [pick] says (this device's, the server's, or
 * both merged); the items that agree stay as they are.
 */
fun resolveConflicts(context: ConflictContext, pick: (String) -> ConflictChoice): BookSnapshot {
    val keys = context.conflicts.map { it.key }.toSet()
    fun take(key: String, mine: String, theirs: String) = if (key !in keys) mine else when (pick(key)) {
        ConflictChoice.Local -> mine
        ConflictChoice.Remote -> theirs
        ConflictChoice.Conflict -> TextMerge.mergeText(mine, theirs)
    }
    val local = context.local.chapters.associateBy { it.id }
    val remote = context.server.chapters.associateBy { it.id }
    val chapters = (local.keys + remote.keys).mapNotNull { id ->
        val mine = local[id]
        val theirs = remote[id]
        if ("chapter:$id" !in keys) return@mapNotNull mine ?: theirs
        when (pick("chapter:$id")) {
            // Choosing a side that lacks the chapter yields null, which mapNotNull drops, so the
            // chapter is left out.
            ConflictChoice.Local -> mine
            ConflictChoice.Remote -> theirs
            // Merging needs both sides, so with one missing the present chapter is kept unchanged.
            // A merged chapter keeps the local id and title and gets its words recounted.
            ConflictChoice.Conflict -> if (mine == null || theirs == null) mine ?: theirs else {
                val text = TextMerge.mergeText(mine.text, theirs.text)
                mine.copy(text = text, wordCount = text.wordCountOf())
            }
        }
    }
    val book = context.local
    return BookSnapshot(
        text = take("text", book.text, context.server.text),
        title = take("title", book.title, context.server.title),
        inspiration = take("inspiration", book.inspiration, context.server.inspiration),
        draft = take("draft", book.draft, context.server.draft),
        activeChapterId = book.activeChapterId?.takeIf { id -> chapters.any { it.id == id } },
        chapters = chapters,
    )
}
