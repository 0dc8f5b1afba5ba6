/*
 * Local and cloud texts for one key, with flags for a missing side.
 */
package core.model

data class CloudConflict(
    val key: String,
    val title: String,
    val localText: String,
    val cloudText: String,
    val localMissing: Boolean = false,
    val cloudMissing: Boolean = false,
)
