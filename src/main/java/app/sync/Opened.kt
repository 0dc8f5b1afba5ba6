/*
 * Pairs an opened book's snapshot with its continuation text.
 */
package app.sync

data class Opened(
    val book: BookSnapshot,
    val continuation: String,
)
