package folder

/**
 * Which version of a chapter a folder conflict keeps: the local text, the folder's, or both
 * merged.
 */
enum class ConflictResolution { Local, Remote, Conflict }
