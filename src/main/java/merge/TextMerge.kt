/*
 * Provides a two-way, line-based merge with no common ancestor; differences are never flagged as
 * conflicts, and both sides' lines are kept.
 */
package merge

/** Joins two edited versions of one text without losing either side's changes. */
object TextMerge {
    /**
     * Keeps the lines both versions share at the start and at the end once, and in between puts
     * [local]'s differing lines, a blank line, then [remote]'s. Equal texts merge to themselves.
     */
    fun mergeText(local: String, remote: String): String {
        if (local == remote) return local
        val a = local.split("\n")
        val b = remote.split("\n")
        var start = 0
        while (start < a.size && start < b.size && a[start] == b[start]) start++
        var end = 0
        // The tail scan stops before the shared head so no line counts twice; "a\nb" against
        // "a\nc\nb" gives start 1, end 1, and the result "a\nc\nb".
        while (end < a.size - start && end < b.size - start && a[a.size - 1 - end] == b[b.size - 1 - end]) end++
        val middle = listOf(a.subList(start, a.size - end), b.subList(start, b.size - end))
            .map { it.joinToString("\n") }.filter { it.isNotBlank() }.joinToString("\n\n")
        // Blank sides are filtered and an empty middle is dropped, so no stray blank line is
        // added.
        return (a.subList(0, start) + listOfNotNull(middle.ifEmpty { null }) + a.subList(a.size - end, a.size)).joinToString("\n")
    }
}
