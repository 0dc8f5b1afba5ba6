/*
 * Assorted helpers: URL parsing, a length clamp, waiting for all pointers to lift, and null and
 * saved-state checks that throw with a message.
 */
package app.http

import android.os.Bundle
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.takeFrom

/**
 * takeFrom fills a fresh builder from the string before build turns it into an immutable Url.
 */
fun parseUrl(urlString: String): Url = URLBuilder().apply {
    takeFrom(urlString)
}.build()

/**
 * With count 10, start 2 and end 5, both modes return 8; when start >= end, the last call returns
 * 0, otherwise end - start, which is zero or negative.
 */
internal fun clampLength(count: Int, start: Int, end: Int, isLastCall: Boolean): Int {

    if (start >= end)
    {
        // For example, start 5 and end 5 give 0 either way; start 7 and end 5 give 0 on the last
        // call and -2 otherwise.
        return if (isLastCall) 0 else end - start
    }

    // For example, with count 10, start 12 and end 15: when not last, start > count and end -
    // start (3) <= count give 0; on the last call 3 > 10 fails and 12 > 10 gives 3.
    return if (if (!isLastCall) start <= count else end - start > count)
    {
        if (!isLastCall) count - start else count
    }
    else
    {
        if (if (isLastCall) start > count else end - start <= count)
        {
            if (!isLastCall)
            {
                0
            }
            else
            {
                end - start
            }
        }
        else
        {
            // Reached when neither test holds, for example on the last call with start 2, end 5
            // and count 10: 10 - 2 = 8.
            if (isLastCall) count - start else count
        }
    }
}

// Keeps taking the next result while any of its steps is still enabled.
suspend fun AwaitPointerEventScope.proceed(request: PointerEventPass) {
    // Without this check next would run once even when no step is enabled.
    if (currentEvent.changes.any { it.pressed }) {
        // awaitPointerEvent suspends for each new event at the requested pass; the loop ends at
        // the first event with no pointer pressed.
        do {
            val event = awaitPointerEvent(request)
        } while (event.changes.any { it.pressed })
    }
}

/**
 * Throws with message when value is null and otherwise returns nothing.
 */
fun throwIfNull(message: String, value: Any?) {
    if (value == null) {
        throw NullPointerException(message)
    }
}

/**
 * Throws when the key is absent or holds a non-Bundle value.
 */
fun requireSavedState(key: String, bundle: Bundle): Bundle {
    // getBundle yields null both for a missing key and for a value of another type, so either case
    // ends in the exception naming key.
    return bundle.getBundle(key)
        ?: throw IllegalArgumentException(
            "No valid saved state was found for the key '" + key +
                "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."
        )
}
