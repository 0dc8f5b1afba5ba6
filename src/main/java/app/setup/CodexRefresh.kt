/*
 * Loads Codex subscription data from the server into the view model's state flow, with kind
 * choosing the routine: 0 sends a GET for the status, 1 sends a POST that starts the device
 * sign-in. Each run goes through invoke, which creates a fresh instance and calls invokeSuspend.
 * That method sends the request, decodes the response, then installs a new CodexUiState in
 * owner.state with a compare-and-set loop. label and savedPhase live on the instance, so a
 * suspended step resumes where it stopped.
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
 * Loads the Codex subscription status into the state (kind 0), or starts the Codex sign-in and
 * records the device code it hands back (kind 1).
 */
@Suppress("UNCHECKED_CAST")
internal class CodexRefresh(
    val owner: SetupViewModel,
    completion: Continuation<*>?,
    private val kind: Int,
) : SuspendLambda(1, completion as Continuation<Any?>?), Function1<Continuation<*>, Any?> {
    /**
     * Copied into saved on a phase 1 resume and written back before decoding; every shown path
     * stores 0 here.
     */
    var savedPhase: Int = 0
    var label: Int = 0

    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return when (kind) {
            0 -> CodexRefresh(owner, completion, 0) as Continuation<Unit>
            else -> CodexRefresh(owner, completion, 1) as Continuation<Unit>
        }
    }

    /**
     * Runs a fresh instance at once with a successful Unit result. It returns COROUTINE_SUSPENDED
     * if the request or decoding must wait, otherwise Unit.
     */
    override fun invoke(completion: Continuation<*>): Any? {
        return when (kind) {
            0 -> (create(completion) as CodexRefresh).invokeSuspend(Result.success(Unit))
            else -> (create(completion) as CodexRefresh).invokeSuspend(Result.success(Unit))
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
                            1 -> { saved = savedPhase; response = result.getOrThrow() }
                            2 -> return@fetch result.getOrThrow()
                            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                    } else {
                        result.getOrThrow()
                        val client = owner.apiClient; val method = HttpMethod.Get
                        saved = 0
                        savedPhase = saved; label = 1
                        // label is already 1, so a suspended request resumes in the phase 1 branch
                        // with the response as result.
                        response = ApiClient.sendRequest(client, "/api/codex-subscription", method, null, this, 12)
                        if (response == suspended) return suspended
                    }
                    val call = (response as HttpResponse).call; val type = CodexStatusBody::class
                    // If typeOf throws, TypeInfo is built from the class alone with a null KType.
                    val kotlinType: KType? = try { typeOf<CodexStatusBody>() } catch (_: Throwable) { null }
                    val typeInfo = TypeInfo(type, kotlinType)
                    savedPhase = saved; label = 2
                    // Runs the decoding lambda with this instance as continuation; it returns the
                    // body directly, or COROUTINE_SUSPENDED, which leaves label at 2.
                    val body = (suspend { call.bodyNullable(typeInfo) }).startCoroutineUninterceptedOrReturn(this)
                    if (body == suspended) return suspended
                    return@fetch body
                }
                val status = decoded as CodexStatusBody
                // The cast is unchecked. The loop below needs the flow to hold a CodexUiState when
                // copy runs.
                val flow = owner.state as MutableStateFlow<CodexUiState>
                do {
                    val cur = flow.value
                    val st = status.setup
                    val avail = status.available
                    // connected only says a subscription object came back; whether it is on comes
                    // from enabled, which defaults to false.
                    val connected = status.subscription != null
                    val enabled = status.subscription?.enabled ?: false
                    // A missing subscription or a null error both store an empty string, not null.
                    val lastError = status.subscription?.error ?: ""
                    val url = st?.url; val code = st?.code
                    // Example: status awaiting-approval with url and code set gives
                    // CodexAwaitingCode(url, code). If either is null, or the status differs, the
                    // result is CodexIdle.
                    val fresh: CodexSetupState =
                        if (st?.status == "awaiting-approval" && url != null && code != null) CodexAwaitingCode(url, code) else CodexIdle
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
                        response = ApiClient.sendRequest(client, "/api/codex-subscription/setup", method, null, this, 8)
                        if (response == suspended) return suspended
                    }
                    val call = (response as HttpResponse).call; val type = CodexSetupBody::class
                    val kotlinType: KType? = try { typeOf<CodexSetupBody>() } catch (_: Throwable) { null }
                    val typeInfo = TypeInfo(type, kotlinType)
                    savedPhase = saved; label = 2
                    val body = (suspend { call.bodyNullable(typeInfo) }).startCoroutineUninterceptedOrReturn(this)
                    if (body == suspended) return suspended
                    return@fetch body
                }
                val body = decoded as CodexSetupBody
                // The loop rereads the flow on each try, so busy and any other field changed
                // concurrently keep their latest values.
                val flow = owner.state as MutableStateFlow<CodexUiState>
                do {
                    val cur = flow.value
                    val url = body.url; val code = body.code
                    // Example: awaiting-approval with both url and code swaps in CodexAwaitingCode
                    // and keeps the old message. Otherwise setup becomes CodexIdle and message
                    // shows body.error, or the fallback line when that is null.
                    val next = if (body.status == "awaiting-approval" && url != null && code != null) {
                        cur.copy(setup = CodexAwaitingCode(url, code))
                    } else {
                        cur.copy(
                            setup = CodexIdle,
                            message = body.error ?: "ChatGPT didn't give a sign-in code.",
                        )
                    }
                } while (!flow.compareAndSet(cur, next))
                return Unit
            }
        }
    }
}
