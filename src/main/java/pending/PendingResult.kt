package pending

import kotlinx.coroutines.CompletableDeferred

/** A browser sign-in or connect the app waits on; the callback completes it. */
typealias PendingResult = CompletableDeferred<Any?>
