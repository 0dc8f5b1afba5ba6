/*
 * Wraps a session-expiry response as a zero-argument function object: the public constructor
 * stores a coroutine scope, a loading flag and an auth repository in untyped fields, and invoke
 * casts them back, turns the loading flag off and asks the repository to reauthenticate within
 * that scope.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.auth.AuthRepository
import kotlinx.coroutines.CoroutineScope

class ActionThunk private constructor(
    val kind: Int,
    val first: Any,
    val second: Any,
    val third: Any
) : () -> Any? {

    /**
     * Kind 0 and every other kind run the same code: the expired-session login.
     */
    constructor(scope: CoroutineScope, loading: MutableState<Boolean>, auth: AuthRepository, kind: Int) :
        this(kind, scope, loading, auth)

    override operator fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val scope = first as CoroutineScope
                val loading = second as MutableState<Boolean>
                val auth = third as AuthRepository

                // The flag is cleared before reauthenticate is called, whichever kind was given.
                loading.value = false
                auth.reauthenticate(scope)
                Unit
            }

            else -> {
                val scope = first as CoroutineScope
                val loading = second as MutableState<Boolean>
                val auth = third as AuthRepository

                loading.value = false
                auth.reauthenticate(scope)
                Unit
            }

        }
    }
}
