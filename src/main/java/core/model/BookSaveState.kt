package core.model

/** Save indicator of the open book. */
enum class BookSaveState { Saved, Saving, Unsaved }
