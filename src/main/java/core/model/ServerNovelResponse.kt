package core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// kotlinx.serialization treats constructor defaults as implicit optionality: a property
// with a default value is encodable but NOT required during decoding, so a missing
// server field decodes to its default instead of throwing MissingFieldException.
@Serializable
data class ServerNovelResponse(
    val text: String = "",
    val title: String = "",
    val inspiration: String? = null,
    val draft: String? = null,
    val continuation: String? = null,
    val updatedAt: String? = null,
    val version: Int? = null,
    // ── Chapter-list model ────────────────────────────────────────────────────
    // Each entry is kept as raw JSON.
    val chapters: List<JsonElement>? = null,
    val chapterTombstones: Map<String, String>? = null,
    val activeChapterId: String? = null
) {
    // Narrower constructor; updatedAt, version and chapterTombstones are left null.
    constructor(
        text: String,
        title: String,
        inspiration: String?,
        draft: String?,
        continuation: String?,
        chapters: List<JsonElement>?,
        activeChapterId: String?
    ) : this(
        text,
        title,
        inspiration,
        draft,
        continuation,
        null,
        null,
        chapters,
        null,
        activeChapterId
    )
}
