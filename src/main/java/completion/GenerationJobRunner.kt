/*
 * Runs one server-side generation at a time and mirrors it into the GenerationSnapshot state.
 * runGeneration returns early on force, on empty input, while already generating, or when the
 * quota needs a refresh. Otherwise it marks the state Generating and starts a job with
 * requestStart. It then records the id in pendingJobId and under the book's pending key, and polls
 * every five seconds. Each poll copies partial text, reasoning, engine and usage until "done" or
 * "failed". pendingJobId is the shared token: cancelJob, clearPendingJob and a newer job all
 * change it, and loops and in-flight polls re-check it. resumePendingJob rebuilds this tracking
 * from the stored id.
 */
package completion

import app.actions.ActionInvoker
import app.billing.BillingRepository
import data.ApiClient
import data.BookContext
import app.pelnenex.data.BookRepository
import app.http.HttpError
import app.http.HttpMethod
import app.http.HttpResponse
import app.http.code
import app.http.readBody
import app.api.ApiException
import json.AppJsonFormat
import core.model.AiStatus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * Owns the generation-*job* lifecycle: starting a job, polling it to
 * completion, and cancelling one that's still pending.
 *
 * [requestStart] mints the job id; it stays tracked (in memory and in [cache])
 * until the job reaches a terminal state ([clearPendingJob]) or is cancelled
 * ([cancelJob]).
 */
class GenerationJobRunner(
  val api: ApiClient,
  val quota: BillingRepository,
  val onSessionLost: ActionInvoker,
  val cache: BookContext,
  val viewState: StateSlot<GenerationSnapshot>,
) {
  /** The job id of a generation currently being tracked, or null when idle. */
  var pendingJobId: String? = null

  /** Interval between status polls while a generation is pending. */
  val pollDelayMs = 5000L

  /** Stops tracking the pending job, if any, and cancels it on the server. */
  suspend fun cancelJob(bookId: String) {
    // Clearing pendingJobId before the server call makes any running pollGeneration loop for this
    // job exit and any in-flight poll response be dropped.
    val jobId = pendingJobId ?: return
    pendingJobId = null
    // The stored id is removed too, so resumePendingJob will not pick the cancelled job up again
    // after a restart.
    cache.prefs.remove(key = cache.pendingJobKey(bookId))
    // Only activeGenJobId is cleared here; status is not touched.
    viewState.state.update { it.copy(activeGenJobId = null) }
    // Best effort: the result doesn't matter and a failure is swallowed.
    runCatching { api.sendRequest("/api/generate/$jobId", HttpMethod.Delete) }
  }

  /**
   * Starts and follows one generation for request.bookId, returning only when polling has ended or
   * a guard or start failure has stopped it. Outcomes are reported through viewState, and a
   * coroutine cancellation is rethrown.
   */
  suspend fun runGeneration(
    request: CompletionRequest,
    force: Boolean,
  ) {
    // && binds tighter than ||, so force alone returns, as does blank text with no new chapter and
    // no textAfter.
    if (force || request.text.isBlank() && !request.newChapter && request.textAfter == null) return

    val snapshotBookId = request.bookId

    // A generation is already running: let it deliver its answer.
    if (viewState.current().status == AiStatus.Generating) return

    // Over the limit: don't start a generation the server would refuse.
    if (quota.configStore.value.needsRefresh) {
      // A Ready suggestion stays visible; any other status is reset to Idle with an empty
      // suggestion.
      if (viewState.current().status != AiStatus.Ready) {
        viewState.state.update { it.copy(status = AiStatus.Idle, suggestion = "") }
      }
      // This is the same forced quota refresh that requestStart asks for on a 402.
      quota.markRefresh(forced = true)
      return
    }

    // Remember what the text looked like when the generation started.
    viewState.state.update { it.copy(status = AiStatus.Generating, generationFailed = false, draftKey = request.baseline ?: request.text) }

    // For example, a dropped connection during the start call lands in the generic catch and shows
    // the connection-lost error. A 402, 401 or 403 is handled inside requestStart and comes back
    // as null.
    val jobId =
      try {
        requestStart(request)
      } catch (e: CancellationException) {
        throw e
      } catch (_: Exception) {
        viewState.state.update {
          it.copy(
            status = AiStatus.Error,
            suggestion = "Connection lost. Tap RETRY to try again.",
            generationFailed = true,
          )
        }
        return
      }
    // A null id means requestStart already updated the state, so nothing is shown here.
    if (jobId == null) return

    // Record the job before polling so it stays tracked if the poll is interrupted.
    pendingJobId = jobId
    // The stored copy under the book's pending key is what resumePendingJob reads after a restart.
    viewState.state.update { it.copy(activeGenJobId = jobId) }
    cache.backing.saveValue(
      bookId = request.bookId,
      key = cache.pendingJobKey(request.bookId),
      value = jobId,
      null,
    )
    // This suspends until polling ends, and runGeneration returns only then.
    pollGeneration(bookId = snapshotBookId, jobId = jobId)
  }

  /**
   * Polls a generation job until it reaches a terminal state, or until a
   * different job (or none) is being tracked.
   */
  suspend fun pollGeneration(
    bookId: String,
    jobId: String,
  ) {
    // Ends when the job is cleared or replaced by another id, even if no terminal status has
    // arrived.
    while (pendingJobId == jobId) {
      // For example, with the 5000 ms delay, a job that finishes 12 s after starting is seen on
      // the fourth poll, at roughly 0, 5, 10 and 15 s.
      if (fetchGenerationStatus(bookId = bookId, jobId = jobId)) return
      // delay is cancellable, so cancelling the coroutine also ends the loop here.
      delay(pollDelayMs)
    }
  }

  /**
   * One status poll. Returns true when polling is finished (terminal state
   * reached, or the job is no longer the tracked one).
   */
  suspend fun fetchGenerationStatus(
    bookId: String,
    jobId: String,
  ): Boolean {
    val body =
      try {
        val response = api.executeApiCall("/api/generate/$jobId")
        // Another job took over while this request was in flight: drop the response.
        if (pendingJobId != jobId) return true
        // Connection and session errors end polling at once, and they are checked before the 2xx
        // test below.
        when (response.status) {
          HttpError.ConnectionLost -> {
            clearPendingJob(bookId)
            viewState.state.update {
              when {
                // Keep whatever text already arrived.
                it.suggestion.isNotEmpty() ->
                  it.copy(status = AiStatus.Ready, generationFailed = true)
                else ->
                  it.copy(
                    status = AiStatus.Error,
                    suggestion = "Connection lost. Tap RETRY to try again.",
                    generationFailed = true,
                  )
              }
            }
            return true
          }
          HttpError.Unauthorized, HttpError.Forbidden -> {
            // Unlike the other endings, this one keeps the job id tracked and stored, so a later
            // resumePendingJob can pick the same job up.
            onSessionLost()
            // Not "generating" any more, so a new pause can start a job once signed in again.
            viewState.state.update { it.copy(status = AiStatus.Idle) }
            return true
          }
          else -> Unit
        }
        // Other non-2xx statuses are treated as transient, and the next tick retries.
        if (response.status.code !in 200..299) return false
        // The body is read inside the try, so a read failure also counts as a transient poll
        // error.
        response.readBody(Charsets.UTF_8)
      } catch (e: CancellationException) {
        throw e
      } catch (_: Exception) {
        // Poll failed; the next tick retries.
        return false
      }
    val poll =
      try {
        AppJsonFormat.decodeFromString<JobStatus>(body)
      } catch (_: Throwable) {
        return false // transient — re-poll
      }
    // This is a second check after the body is read and decoded, since cancelJob or a newer job
    // may have changed pendingJobId in between.
    if (pendingJobId != jobId) return true

    // For example, polls with partials "The", then "The rain", then "" leave the suggestion at
    // "The rain".
    val partial = poll.partialText
    // An empty partial never overwrites text that already arrived.
    if (partial.isNotEmpty() && partial != viewState.current().suggestion) {
      viewState.state.update { it.copy(suggestion = partial) }
    }
    val reasoning = poll.partialReasoning
    // A null reasoning keeps the old one, but an empty string does replace it, unlike an empty
    // partial.
    if (reasoning != null && reasoning != viewState.current().reasoning) {
      viewState.state.update { it.copy(reasoning = reasoning) }
    }

    val engine = poll.engine
    val engineNote = poll.engineNote
    // The engine note is only taken together with a non-null engine, so a note alone is ignored.
    if (engine != null && (engine != viewState.current().engine || engineNote != viewState.current().engineNote)) {
      viewState.state.update { it.copy(engine = engine, engineNote = engineNote) }
    }

    // Usage is applied on every poll that carries it, not only at the end. For example, a balance
    // of 4999 asks for a non-forced refresh, while 5000 does not.
    poll.usage?.let { usage ->
      quota.applyUsage(usage)
      // Running low: ask for the quota snapshot to be refreshed.
      if (usage.balance < 5000) quota.markRefresh(false)
    }

    when (poll.status) {
      "done" -> {
        // Tracking ends before the final state is written, so the job is no longer pending once
        // Ready shows.
        clearPendingJob(bookId)
        // The last poll's partial wins, and an empty one keeps the text streamed so far.
        val finalText =
          when {
            partial.isNotEmpty() -> partial
            else -> viewState.current().suggestion
          }
        viewState.state.update { it.copy(status = AiStatus.Ready, suggestion = finalText, generationFailed = false) }
        return true
      }
      "failed" -> {
        clearPendingJob(bookId)
        // The server's error text is used when it is given, but it reaches the panel only if no
        // text had arrived.
        val message = poll.error ?: "Generation failed. Tap RETRY to try again."
        viewState.state.update {
          when {
            // Keep whatever text already arrived.
            it.suggestion.isNotEmpty() ->
              it.copy(status = AiStatus.Ready, generationFailed = true)
            else ->
              it.copy(status = AiStatus.Error, suggestion = message, generationFailed = true)
          }
        }
        return true
      }
      else -> Unit
    }
    // Any status other than "done" or "failed" keeps polling.
    return false
  }

  /**
   * Starts a generation job. Returns the job id, or null when the failure was
   * already handled here (out of credits, or a lost session).
   */
  suspend fun requestStart(request: CompletionRequest): String? {
    val response: HttpResponse
    try {
      // midChapter is derived: it is true whenever textAfter is set, even to an empty string.
      response =
        api.sendRequest(
          path = "/api/generate/start",
          method = HttpMethod.Post,
          body =
            StartCompletionRequest(
              currentText = request.text,
              inspiration = request.inspiration,
              chapters = request.chapters,
              chaptersAfter = request.chaptersAfter,
              seedBase = request.seedBase,
              activeBookId = request.bookId,
              regenerate = request.regenerate,
              newChapterHint = request.newChapter,
              midChapter = request.textAfter != null,
              textAfter = request.textAfter,
            ),
        )
    } catch (failure: ApiException) {
      when {
        failure.status == HttpError.PaymentRequired -> {
          // Out of generation tokens: reset to idle and refresh the quota.
          viewState.state.update { it.copy(status = AiStatus.Idle, suggestion = "") }
          // A 402 body that fails to decode is ignored, and the forced refresh still happens.
          runCatching { AppJsonFormat.decodeFromString<PaymentRequiredBody>(failure.body).tokens }
            .getOrNull()
            ?.let { quota.applyUsage(it) }
          quota.markRefresh(forced = true)
          return null
        }
        failure.status == HttpError.Unauthorized || failure.status == HttpError.Forbidden -> {
          // As on the poll path, the state goes to Idle and no job id is returned, so
          // runGeneration stops without showing an error.
          onSessionLost()
          viewState.state.update { it.copy(status = AiStatus.Idle) }
          return null
        }
        else -> throw failure
      }
    }

    // This is read only after a successful send; any other ApiException was rethrown above and
    // reaches runGeneration's catch.
    val body = response.readBody(Charsets.UTF_8)
    // A decode failure here throws to the caller, which shows the connection-lost error.
    return AppJsonFormat.decodeFromString<StartResponse>(body).jobId
  }

  /** Forgets the pending generation job for [bookId]. */
  fun clearPendingJob(bookId: String) {
    pendingJobId = null
    // Same cleanup as cancelJob, but the server job is not cancelled.
    cache.prefs.remove(key = cache.pendingJobKey(bookId))
    viewState.state.update { it.copy(activeGenJobId = null) }
  }

  /**
   * Picks up the job of [bookId] that was still running when the app closed (its id is kept under
   * the pending job key) and polls it to the end. False when the book has none.
   */
  suspend fun resumePendingJob(bookId: String, draftKey: String): Boolean {
    // Nothing is started on the server here. The stored id is polled as it is, and the first poll
    // settles a job that has already ended.
    val jobId = cache.prefs.getString(cache.pendingJobKey(bookId)) ?: return false
    pendingJobId = jobId
    // This sets the same state runGeneration sets at a start, plus the job id, because no start
    // call comes before it here.
    viewState.state.update { it.copy(status = AiStatus.Generating, generationFailed = false, draftKey = draftKey, activeGenJobId = jobId) }
    pollGeneration(bookId = bookId, jobId = jobId)
    // Returns true once polling has ended, whatever the job's outcome.
    return true
  }
}
