/*
 * Sends a PATCH that switches the Claude (kind 0) or Codex (kind 1) subscription on or off, then
 * copies enabled into owner.state. invoke creates a fresh instance and runs invokeSuspend. label
 * marks whether the request is still pending, and the state changes only after the request returns
 * without throwing.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.setup

import data.ApiClient
import io.ktor.http.HttpMethod
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Turns the Claude (kind 0) or Codex (kind 1) subscription on or off on the server, then stores
 * the new [enabled] flag in the state.
 */
@Suppress("UNCHECKED_CAST")
internal class SubscriptionToggle(
    val owner: SetupViewModel,
    val enabled: Boolean,
    completion: Continuation<*>?,
    private val kind: Int,
) : SuspendLambda(1, completion as Continuation<Any?>?), Function1<Continuation<*>, Any?> {
    /**
     * 0 means the PATCH has not been sent; 1 means it was sent and this call is its resume. Any
     * other value throws.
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
            0 -> (create(completion) as SubscriptionToggle).invokeSuspend(Result.success(Unit))
            else -> (create(completion) as SubscriptionToggle).invokeSuspend(Result.success(Unit))
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> { result.getOrThrow()
                        val client = owner.apiClient; val method = HttpMethod.Patch; val request = EnabledBody(enabled)
                        // label becomes 1 before the call so that a suspended PATCH resumes in
                        // branch 1 rather than being sent twice.
                        label = 1; val response = ApiClient.sendRequest(client, "/api/claude-subscription", method, request, this, 8); if (response == suspended) return suspended
                    }
                    // Only success matters here. The response value is dropped, and a failure is
                    // rethrown before the state changes.
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // The flow is read untyped; the cast inside the loop needs it to hold a
                // ClaudeUiState, or a CodexUiState in kind 1. Retrying the compare-and-set keeps
                // other fields written concurrently.
                val flow = owner.state
                do {
                    val cur = flow.value
                } while (!flow.compareAndSet(cur, (cur as ClaudeUiState).copy(enabled=enabled)))
                return Unit
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> { result.getOrThrow()
                        val client = owner.apiClient; val method = HttpMethod.Patch; val request = CodexEnabledBody(enabled)
                        label = 1; val response = ApiClient.sendRequest(client, "/api/codex-subscription", method, request, this, 8); if (response == suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val flow = owner.state
                do {
                    val cur = flow.value
                } while (!flow.compareAndSet(cur, (cur as CodexUiState).copy(enabled=enabled)))
                return Unit
            }
        }
    }
}
