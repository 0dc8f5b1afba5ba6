package app.ui

import app.setup.ClaudeRefresh
import app.setup.SetupViewModel
import app.tasks.RunGuardedBlock

/** Runs the setup step selected by [kind] through [SetupViewModel.runGuarded]. */
suspend fun LoadCoroutine(kind: Int, store: SetupViewModel) {
    // Kind 0 starts setup directly; every other kind goes through runGuarded, and unknown kinds
    // fall back to the last branch.
    when (kind) {
        0 -> store.startSetup()
        1 -> store.runGuarded(RunGuardedBlock(store, null, 1))
        2 -> store.runGuarded(ClaudeRefresh(store, null, 1))
        else -> store.runGuarded(ClaudeRefresh(store, null, 0))
    }
}
