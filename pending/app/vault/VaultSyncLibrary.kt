/*
 * Small extension functions used around vault sync: updating a model's text only when it differs,
 * comparing events by order, handing a one-job slot from each job to the next, and starting a
 * restore session's two parts.
 */
package app.vault

import events.Event
import events.MarkedEvent
import jobs.JobSlot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import model.ModelHost
import tasks.RestoreSession
import text.applyText
import text.matchesText

// Extension helpers for model text, event order, a one-job slot and session restore.

fun ModelHost.updateModelTokens(s: String) {
    // Text that already matches is not applied again.
    if (!matchesText(current.text, s)) {
        // When current.text already matches s, this call is skipped, so repeating the same update
        // applies nothing.
        applyText(this, s)
    }
}

/**
 * Only a MarkedEvent can precede another event, and equal order counts as preceding.
 */
fun Event.precedes(other: Event): Boolean =
    this is MarkedEvent && order <= other.order

/**
 * Takes the previous job out of the slot so the new one can wait on it through runAfter. Returns
 * false when another job was published first.
 */
fun JobSlot.launchOnce(scope: CoroutineScope): Boolean {
    // getAndSet is atomic, so two callers running together never both take the same previous job.
    val previous = current.getAndSet(null)
    val job = scope.launch { runAfter(previous) }
    // Publish the new job unless another one was published in the meantime.
    while (true) {
        if (current.compareAndSet(null, job)) return true
        // The loop repeats only when the slot was filled and emptied again between the two reads.
        if (current.get() != null) return false
    }
}

/**
 * The returned job covers only runSecondary. runPrimary runs alongside it and cannot be joined or
 * cancelled through it.
 */
fun RestoreSession.launchRestore(scope: CoroutineScope): Job {
    // This job's handle is dropped, so it is tied to scope alone.
    scope.launch { runPrimary() }
    return scope.launch { runSecondary() }
}
