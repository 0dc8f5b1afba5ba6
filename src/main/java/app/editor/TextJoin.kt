package app.editor

/** Blank-line-separated join; an empty existing text yields just the addition. */
fun append(existing: String, addition: String): String =
    if (existing.isEmpty()) addition else existing + "\n\n" + addition
