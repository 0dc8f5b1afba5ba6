/*
 * Builds the prompt for a chat-style model from a PromptContext, then turns it into the JSON
 * messages array a chat request carries. toChatMessages writes the instructions and book text.
 * messagesToJson encodes each message as a role and content pair.
 */
package completion

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * The messages that ask a model to continue the book: a system message with the task, then one
 * user message with the book's notes, the chapters around the active one and its text so far.
 */
fun toChatMessages(context: PromptContext): List<ChatMessage> {
    val task = buildString {
        append("You are continuing a novel. Write the next passage in the author's voice, tense and ")
        append("point of view. Reply with the new prose only: no title, no notes, no repetition of the text.")
        // The mid-chapter instruction is added only when the text after the insertion point is
        // non-blank, matching the "Text after the passage" section below.
        if (context.newChapter) append(" The passage opens a new chapter.")
        if (!context.bookmarkTextAfter.isNullOrBlank()) append(" It is inserted mid-chapter and must lead into the text after it.")
    }
    val book = buildString {
        if (context.inspiration.isNotBlank()) append("Author's notes:\n").append(context.inspiration).append("\n\n")
        // All earlier chapters come before the later ones, each group in list order. For example,
        // blank notes and one earlier chapter give "Earlier chapter:" with its text, then "Text so
        // far:" with the novel text.
        context.priorChapters.forEach { append("Earlier chapter:\n").append(it).append("\n\n") }
        context.laterChapters.forEach { append("Later chapter:\n").append(it).append("\n\n") }
        context.activeChapterTitle?.takeIf { it.isNotBlank() }?.let { append("Current chapter: ").append(it).append("\n\n") }
        append("Text so far:\n").append(context.novelText)
        context.bookmarkTextAfter?.takeIf { it.isNotBlank() }?.let { append("\n\nText after the passage:\n").append(it) }
    }
    return listOf(ChatMessage("system", task), ChatMessage("user", book))
}

/** [messages] as the `messages` array of a chat request: `[{"role":…,"content":…}]`. */
fun messagesToJson(messages: List<ChatMessage>): JsonArray = buildJsonArray {
    // When encoded, JsonPrimitive escapes quotes and newlines in the content, so the prose goes in
    // as it is.
    for (m in messages) add(buildJsonObject { put("role", JsonPrimitive(m.role)); put("content", JsonPrimitive(m.content)) })
}
