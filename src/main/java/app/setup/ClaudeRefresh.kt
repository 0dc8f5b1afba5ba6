/*
 * Loads Claude subscription data from the server and folds it into the view model's state flow.
 * One resumable coroutine body does this, and kind picks the routine: 0 sends a GET for the
 * status, 1 sends a POST to start sign-in. invoke makes a fresh instance through create and runs
 * invokeSuspend. That sends the request, decodes the response into a body type, then swaps a new
 * ClaudeUiState into owner.state. The instance may suspend between steps, and label records where
 * the next invokeSuspend call picks up.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.setup

import data.ApiClient
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.TypeInfo
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Loads the Claude subscription status into the state (kind 0), or starts the Claude sign-in and
 * records the link it hands back (kind 1).
 */
@Suppress("UNCHECKED_CAST")
internal class ClaudeRefresh(
    val owner: SetupViewModel,
    completion: Continuation<*>?,
    private val kind: Int,
) : SuspendLambda(1, completion as Continuation<Any?>?), Function1<Continuation<*>, Any?> {
    var savedPhase: Int = 0
    /**
     * Resume point: 0 means not started, 1 means waiting on the request, 2 means waiting on the
     * decoded body; any other value throws.
     */
    var label: Int = 0

    /**
     * Builds a new instance with the same owner and kind, bound to completion, so each run starts
     * from label 0 instead of reusing this one's state.
     */
    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return when (kind) {
            0 -> ClaudeRefresh(owner, completion, 0) as Continuation<Unit>
            else -> ClaudeRefresh(owner, completion, 1) as Continuation<Unit>
        }
    }

    override fun invoke(completion: Continuation<*>): Any? {
        return when (kind) {
            0 -> (create(completion) as ClaudeRefresh).invokeSuspend(Result.success(Unit))
            else -> (create(completion) as ClaudeRefresh).invokeSuspend(Result.success(Unit))
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                val phase = label
                val suspended = COROUTINE_SUSPENDED
                val decoded: Any? = run fetch@{
                    var saved: Int
                    val response: Any?
                    if (phase != 0) {
                        when (phase) {
                            // Resumed after the request: getOrThrow returns the HttpResponse or
                            // rethrows the request's failure, which ends the run before the state
                            // is touched.
                            1 -> { saved = savedPhase; response = result.getOrThrow() }
                            // Resumed after decoding: the result already holds the body, so the
                            // request and decode steps are skipped.
                            2 -> return@fetch result.getOrThrow()
                            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                    } else {
                        result.getOrThrow()
                        val client = owner.apiClient; val method = HttpMethod.Get
                        saved = 0
                        // label must be 1 before the call, so that a later resume takes the phase
                        // 1 branch instead of sending the request again.
                        savedPhase = saved; label = 1
                        response = ApiClient.sendRequest(client, "/api/claude-subscription", method, null, this, 12)
                        if (response == suspended) return suspended
                    }
                    val call = (response as HttpResponse).call; val type = StatusBody::class
                    val kotlinType: KType? = try { typeOf<StatusBody>() } catch (_: Throwable) { null }
                    val typeInfo = TypeInfo(type, kotlinType)
                    // Set before decoding for the same reason, so that a suspended decode resumes
                    // in phase 2.
                    savedPhase = saved; label = 2
                    val body = (suspend { call.bodyNullable(typeInfo) }).startCoroutineUninterceptedOrReturn(this)
                    if (body == suspended) return suspended
                    return@fetch body
                }
                // A null or differently typed body fails this cast with an exception, and the
                // state is left as it was.
                val status = decoded as StatusBody
                val flow = owner.state as MutableStateFlow<ClaudeUiState>
                // Compare-and-set loop: the new value is built from the value just read, and the
                // loop retries if another writer changed the flow in between. Fields this routine
                // does not set, such as busy and message, keep their latest values.
                do {
                    val cur = flow.value
                    val st = status.setup
                    val avail = status.available
                    val connected = status.subscription != null
                    val enabled = status.subscription?.enabled ?: false
                    val lastError = status.subscription?.error ?: ""
                    val url = st?.url
                    // Example: setup status awaiting-code with a url gives AwaitingCode(url). The
                    // same status with a null url, any other status, or no setup at all gives
                    // ClaudeIdle.
                    val fresh: SetupState =
                        if (st?.status == "awaiting-code" && url != null) AwaitingCode(url) else ClaudeIdle
                    val setup = fresh
                } while (!flow.compareAndSet(cur, cur.copy(loaded=true, available=avail, connected=connected, enabled=enabled, lastError=lastError, setup=setup)))
                return Unit
            }
            else -> {
                val phase = label
                val suspended = COROUTINE_SUSPENDED
                val decoded: Any? = run fetch@{
                    var saved: Int
                    val response: Any?
                    if (phase != 0) {
                        when (phase) {
                            1 -> { saved = savedPhase; response = result.getOrThrow() }
                            2 -> return@fetch result.getOrThrow()
                            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                    } else {
                        result.getOrThrow()
                        val client = owner.apiClient; val method = HttpMethod.Post
                        saved = 0
                        savedPhase = saved; label = 1
                        response = ApiClient.sendRequest(client, "/api/claude-subscription/setup", method, null, this, 8)
                        if (response == suspended) return suspended
                    }
                    val call = (response as HttpResponse).call; val type = SetupBody::class
                    val kotlinType: KType? = try { typeOf<SetupBody>() } catch (_: Throwable) { null }
                    val typeInfo = TypeInfo(type, kotlinType)
                    savedPhase = saved; label = 2
                    val body = (suspend { call.bodyNullable(typeInfo) }).startCoroutineUninterceptedOrReturn(this)
                    if (body == suspended) return suspended
                    return@fetch body
                }
                val body = decoded as SetupBody
                val flow = owner.state as MutableStateFlow<ClaudeUiState>
                do {
                    val cur = flow.value
                    val url = body.url
                    val err = body.error
                    // Example: awaiting-code with a url only swaps in AwaitingCode and keeps the
                    // old message. Any other status, or a null url, sets ClaudeIdle and shows err,
                    // or the fallback line when err is null.
                    val next = if (body.status == "awaiting-code" && url != null) {
                        cur.copy(setup = AwaitingCode(url))
                    } else {
                        cur.copy(
                            setup = ClaudeIdle,
                            message = err ?: "Claude didn't give a sign-in link.",
                        )
                    }
                } while (!flow.compareAndSet(cur, next))
                return Unit
            }
        }
    }
}
