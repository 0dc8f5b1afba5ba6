/*
 * Holds one book's text, title, inspiration, draft, active chapter id and chapters as a value.
 * Equality and hash cover all six fields, so snapshots with the same contents match.
 */
package app.sync

class BookSnapshot(
    val text: String,
    val title: String,
    val inspiration: String,
    val draft: String,
    val activeChapterId: String?,
    val chapters: List<Chapter>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BookSnapshot) return false

        if (text != other.text) return false
        if (title != other.title) return false
        if (inspiration != other.inspiration) return false
        if (draft != other.draft) return false
        // List equality compares the elements in order using their equals.
        if (chapters != other.chapters) return false
        if (activeChapterId != other.activeChapterId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + inspiration.hashCode()
        result = 31 * result + draft.hashCode()
        result = 31 * result + chapters.hashCode()
        // A null activeChapterId contributes 0, and each earlier partial hash is multiplied by 31
        // before the next field is added.
        result = 31 * result + (activeChapterId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BookSnapshot(text=$text, title=$title, inspiration=$inspiration, draft=$draft, " +
                "chapters=$chapters, activeChapterId=$activeChapterId)"
    }
}
