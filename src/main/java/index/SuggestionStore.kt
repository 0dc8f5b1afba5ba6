/*
 * Persists one AI suggestion per book. saveSuggestion encodes the text, reasoning and current time
 * as JSON and writes it, with an optional baseline, through the book repository. loadSuggestion
 * and clearSuggestion go to the preference store directly under the same keys. A separate key
 * remembers the last server continuation the user answered.
 */
package index

import app.drive.PreferenceStore
import app.pelnenex.data.BookRepository
import completion.Entry
import completion.StoredContinuation
import json.AppJsonFormat

/**
 * The saved AI suggestion of each book: its text and reasoning in `pelnenex_ai[_<book>]`, the page
 * text it was made for in `pelnenex_ai_base[_<book>]` (absent: it fits any page), and the server
 * continuations already answered in `pelnenex_ack_remote_cont_<book>`. Encrypted books save none.
 */
class SuggestionStore(val books: BookRepository, val prefs: PreferenceStore) {

    /**
     * The id "default" maps to the bare key; any other id is appended, e.g. "b7" gives
     * pelnenex_ai_b7 and pelnenex_ai_base_b7.
     */
    private fun key(bookId: String) = if (bookId == "default") "pelnenex_ai" else "pelnenex_ai_$bookId"
    private fun baseKey(bookId: String) = if (bookId == "default") "pelnenex_ai_base" else "pelnenex_ai_base_$bookId"

    /** Saves [text] as the book's suggestion for any page text. */
    fun saveDraftText(bookId: String, text: String) = saveSuggestion(bookId, text, "", null)

    /** Saves the suggestion [text] with its [reasoning], made for the page text [baseline]. */
    fun saveSuggestion(bookId: String?, text: String, reasoning: String, baseline: String?) {
        // A null book id saves nothing.
        if (bookId == null) return
        val stored = AppJsonFormat.encode(StoredContinuation.serializer(), StoredContinuation(text, System.currentTimeMillis(), reasoning))
        books.saveValue(bookId, key(bookId), stored, null)
        // A null baseline removes any older one, so the suggestion then fits any page text;
        // saveDraftText always takes this path.
        if (baseline == null) prefs.remove(baseKey(bookId)) else books.saveValue(bookId, baseKey(bookId), baseline, null)
    }

    /**
     * Removes both keys, so a later load finds neither text nor a stale baseline.
     */
    fun clearSuggestion(bookId: String) {
        prefs.remove(key(bookId))
        prefs.remove(baseKey(bookId))
    }

    /** The saved suggestion of [bookId], or null when there is none (or it doesn't decode). */
    fun loadSuggestion(bookId: String): Entry? {
        val raw = prefs.getString(key(bookId)) ?: return null
        // Undecodable stored JSON counts as no suggestion instead of throwing.
        val stored = runCatching { AppJsonFormat.decode(raw, StoredContinuation.serializer()) }.getOrNull() ?: return null
        // The baseline is read on its own, so a missing base key yields a null baseline.
        return Entry(stored.text, stored.reasoning, prefs.getString(baseKey(bookId)))
    }

    /** Marks the server continuation [text] of [bookId] as answered, so it isn't offered again. */
    fun acknowledge(bookId: String, text: String) = prefs.putString("pelnenex_ack_remote_cont_$bookId", text)
}
