/*
 * Holds an encryption flag, a version number and an optional book snapshot.
 */
package app.sync

data class ConflictCurrent(
    val encrypted: Boolean,
    val version: Int,
    val snapshot: BookSnapshot?,
)
