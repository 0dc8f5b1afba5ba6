/*
 * Save result that holds only the conflict context, compared by value.
 */
package app.sync

data class Conflicted(val context: ConflictContext) : SaveResult
