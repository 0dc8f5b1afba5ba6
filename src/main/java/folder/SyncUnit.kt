package folder

/**
 * One unit of sync content; title may be null, text may not.
 */
data class SyncUnit(
    val key: String,
    val title: String?,
    val text: String,
)
