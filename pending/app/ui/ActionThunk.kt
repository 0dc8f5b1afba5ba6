package app.ui

import androidx.compose.runtime.MutableState
import app.auth.AuthRepository
import kotlinx.coroutines.CoroutineScope

/**
 * kind selects the branch in invoke; first, second and third are cast to that branch's types, so
 * mismatched arguments fail with ClassCastException only when invoked.
 */
class ActionThunk private constructor(
    val kind: Int,
    val first: Any,
    val second: Any,
    val third: Any
) : () -> Any? {

    /**
     * Always kind 2, which takes the else branch.
     */
    constructor(node: g0.d_2, coordinates: m2.h1_2, bounds: g2.d_2) : this(2, node, coordinates, bounds)

    /**
     * Only kinds 0 and 1 suit these arguments, and both run the same code. Any other kind reaches
     * the else branch, whose casts expect g0.d_2.
     */
    constructor(scope: CoroutineScope, loading: MutableState<Boolean>, auth: AuthRepository, kind: Int) :
        this(kind, scope, loading, auth)

    override operator fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val scope = first as CoroutineScope
                val loading = second as MutableState<Boolean>
                val auth = third as AuthRepository

                // Cleared before the launch, so the flag is already false when the launched work
                // starts.
                loading.value = false
                ma.c0_2.w(scope, null, SyncSuspendAction(auth, null, 1), 3)
                Unit
            }

            1 -> {
                val scope = first as CoroutineScope
                val loading = second as MutableState<Boolean>
                val auth = third as AuthRepository

                loading.value = false
                ma.c0_2.w(scope, null, SyncSuspendAction(auth, null, 1), 3)
                Unit
            }

            else -> {
                val repo = first as g0.d_2
                val state = second as m2.h1_2
                val cont = third as g2.d_2

                g0.d_2.O0(repo, state, cont)
            }
        }
    }
}
