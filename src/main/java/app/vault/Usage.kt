/*
 * Aliases Progress for the vault and adds a copy that can change done or total.
 */
package app.vault

/** Key re-wrap progress as the repository publishes it: derivations done out of the run's total. */
typealias Usage = Progress

fun Progress.copy(done: Int = this.done, total: Int = this.total): Progress = Progress(done, total)
