/*
 * Keeps one service's book-to-folder map in memory and rewrites the whole map as JSON on every
 * change; reading any lateinit field before it is set throws.
 */
package vault

import app.drive.PreferenceStore
import folder.FolderLink
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * One service's book → folder links, kept in [state] and saved as JSON under [key] in [store].
 * AppComponent sets every field before the first use.
 */
class FolderLinkStore {
    lateinit var store: PreferenceStore
    lateinit var key: String
    lateinit var serializer: KSerializer<Map<String, FolderLink>>
    lateinit var state: MutableStateFlow<Map<String, FolderLink>>
    lateinit var links: StateFlow<Map<String, FolderLink>>

    /** Adds or replaces the link of [link]'s book and saves. */
    fun putLink(link: FolderLink) {
        // Keyed by bookId, so a second link for the same book replaces the first.
        state.update { it + (link.bookId to link) }
        persist()
    }

    fun persist() {
        // Always writes the whole current map, never a delta.
        store.putString(key, Json.encodeToString(serializer, state.value))
    }
}
