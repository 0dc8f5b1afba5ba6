/*
 * A chapter's text, word count and save time, encoded by ChapterSlotSerializer.
 */
package core.model

import kotlinx.serialization.Serializable

@Serializable(with = ChapterSlotSerializer::class)
data class ChapterSlot(
    val id: String,
    val title: String,
    val text: String,
    val wordCount: Int,
    val savedAt: Long,
)
