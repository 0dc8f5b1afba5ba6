package app.setup

import app.pelnenex.data.BookRepository
import kotlin.ResultKt
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Turns the Claude (kind 0) or Codex (kind 1) subscription on or off on the server, then stores
 * the new [enabled] flag in the state.
 */
@Suppress("UNCHECKED_CAST")
class SubscriptionToggle(
    val owner: SetupViewModel,
    val enabled: Boolean,
    completion: Continuation<*>?,
    private val kind: Int,
) : SuspendLambda(1, completion as Continuation<Any?>?), Function1<Continuation<*>, Any?> {
    /**
     * 0 means the request has not been sent yet, and 1 means the coroutine is resuming after it.
     */
    var label: Int = 0

    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return when (kind) {
            0 -> SubscriptionToggle(owner, enabled, completion, 0) as Continuation<Unit>
            else -> SubscriptionToggle(owner, enabled, completion, 1) as Continuation<Unit>
        }
    }

    override fun invoke(completion: Continuation<*>): Any? {
        return when (kind) {
            0 -> (create(completion) as SubscriptionToggle).invokeSuspend(Unit)
            else -> (create(completion) as SubscriptionToggle).invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> { ResultKt.throwOnFailure(result)
                        val client = owner.apiClient; val method = w8.s_2.e; val request = ClaudeEnableRequest(enabled)
                        // The request is sent before any state changes, so the screen shows the
                        // new flag only once the server call has returned.
                        label = 1; val response = BookRepository.sendRequest(client, "/api/claude-subscription", method, request, this, 8); if (response == suspended) return suspended
                    }
                    // A failed request rethrows here, so the stored enabled flag keeps its old
                    // value.
                    1 -> ResultKt.throwOnFailure(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val flow = owner.state
                do {
                    val cur = flow.value
                } while (!flow.compareAndSet(cur, (cur as ClaudeState).copy(enabled=enabled)))
                return Unit
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> { ResultKt.throwOnFailure(result)
                        val client = owner.apiClient; val method = w8.s_2.e; val request = CodexEnabledBody(enabled)
                        label = 1; val response = BookRepository.sendRequest(client, "/api/codex-subscription", method, request, this, 8); if (response == suspended) return suspended
                    }
                    // A failed request rethrows here, so the stored enabled flag keeps its old
                    // value.
                    1 -> ResultKt.throwOnFailure(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val flow = owner.state
                do {
                    val cur = flow.value
                } while (!flow.compareAndSet(cur, (cur as CodexState).copy(enabled=enabled)))
                return Unit
            }
        }
    }
}
