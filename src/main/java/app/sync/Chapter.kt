package app.sync

/** A chapter in the bodies and snapshots of a book is the editor's chapter. */
typealias Chapter = core.model.ChapterSlot
