package app.billing

/** The [count]th request to refresh the balance; [exhausted] when it came from running out. */
data class RefreshCounter(val count: Long, val exhausted: Boolean)
