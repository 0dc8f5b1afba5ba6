package app.editor

import core.model.ChapterSlot as MessageParam

/** What the AI should look at. */
data class GenerationContext(
    val text: String,
    val before: List<MessageParam>,
    val after: List<MessageParam>,
    val title: String?,
    val newChapter: Boolean,
    val textAfter: String?,
    val canGenerate: Boolean,
)
