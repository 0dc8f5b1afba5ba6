package app.editor

import core.model.ChapterSlot

/** What the AI should look at. */
data class ManuscriptSplit(
    val text: String,
    val before: List<ChapterSlot>,
    val after: List<ChapterSlot>,
    val title: String?,
    val newChapter: Boolean,
    val textAfter: String?,
    val canGenerate: Boolean,
)
