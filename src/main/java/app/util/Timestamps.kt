package app.util

import java.time.Instant

/** Milliseconds of an ISO-8601 instant such as the server's `updatedAt`; 0 when absent or unreadable. */
fun parseTimestamp(text: String?): Long =
    text?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L
