package app.ui

import app.setup.ClaudeRefresh
import app.setup.SetupViewModel
import app.setup.submitSetupCode
import app.tasks.SubscriptionDisconnect
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Runs the setup step selected by [kind] through [SetupViewModel.runGuarded]. */
@Suppress("UNCHECKED_CAST")
suspend fun ClaudeSetupJob(kind: Int, store: SetupViewModel) {
    // Kind 0 starts setup directly; every other kind goes through runGuarded, and unknown kinds
    // fall back to the last branch.
    when (kind) {
        0 -> store.startSetup()
        1 -> store.runGuarded(SubscriptionDisconnect(store, null, 1))
        2 -> store.runGuarded(ClaudeRefresh(store, null, 1) as suspend () -> Unit)
        else -> store.runGuarded(ClaudeRefresh(store, null, 0) as suspend () -> Unit)
    }
}

/**
 * [ClaudeSetupJob] as the block ClaudeConnectionAction launches (its completion is unused); built with a
 * code, it submits that code to the Claude sign-in instead.
 */
@Suppress("UNCHECKED_CAST")
class ClaudeSetupJob private constructor(private val store: SetupViewModel, private val kind: Int, private val code: String?) :
    suspend (CoroutineScope) -> Unit {
    constructor(store: SetupViewModel, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?, kind: Int) : this(store, kind, null)

    constructor(store: SetupViewModel, code: String) : this(store, 0, code)

    override suspend fun invoke(scope: CoroutineScope) =
        if (code != null) store.runGuarded { store.submitSetupCode(code) } else ClaudeSetupJob(kind, store)
}
