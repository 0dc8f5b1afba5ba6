package app.ui

import app.setup.CodexRefresh
import app.setup.SetupViewModel
import app.tasks.SubscriptionDisconnect

/** Runs the setup step selected by [kind] through [SetupViewModel.runGuardedAlt]. */
@Suppress("UNCHECKED_CAST")
suspend fun RefreshCoroutine(kind: Int, store: SetupViewModel) {
    // Kind 0 starts setup directly; other kinds go through runGuardedAlt, unlike ClaudeSetupJob's
    // runGuarded.
    when (kind) {
        0 -> store.startSetup()
        1 -> store.runGuardedAlt(SubscriptionDisconnect(store, null, 2))
        2 -> store.runGuardedAlt(CodexRefresh(store, null, 1) as suspend () -> Unit)
        else -> store.runGuardedAlt(CodexRefresh(store, null, 0) as suspend () -> Unit)
    }
}
