package core.model

/** Save indicator of the open book (also named SaveStatus). */
enum class SaveState { Saved, Saving, Unsaved }
