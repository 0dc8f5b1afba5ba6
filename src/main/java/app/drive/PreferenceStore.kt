package app.drive

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PreferenceStore(private val context: Context, private val scope: CoroutineScope) {
    private val values = LinkedHashMap<String, String>()

    @Volatile private var loaded = false

    suspend fun load() {
        val snapshot = DataStoreProvider.getPreferencesDataStore(context).data.first()
        synchronized(values) {
            // Replaces the whole cache; non-String preferences are skipped.
            values.clear()
            snapshot.asMap().forEach { (key, value) -> if (value is String) values[key.name] = value }
        }
        // Set only after the map is filled, so a reader that passes the check sees loaded data.
        loaded = true
    }

    fun putString(key: String, value: String) {
        // The cache changes at once, so getString sees the value before the disk write finishes.
        synchronized(values) { values[key] = value }
        val action = DriveFolderRequestAction(key, 0, value)
        // Each write starts in the caller's thread and hands its edit to the DataStore at once, so
        // writes reach disk in call order, even when the scope ends right after.
        scope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            DataStoreProvider.getPreferencesDataStore(context).edit { action(it) }
        }
    }

    fun getString(key: String): String? {
        // Reading before load() throws IllegalStateException.
        check(loaded) { "load() must complete before any read" }
        synchronized(values) { return values[key] }
    }

    fun remove(key: String) {
        synchronized(values) { values.remove(key) }
        val action = DriveRequestAction(key, 0)
        scope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            DataStoreProvider.getPreferencesDataStore(context).edit { action(it) }
        }
    }

    companion object {
        /** Closes [closeable] if present, wrapping any failure in a [RuntimeException]. */
        @JvmStatic
        fun closeOrThrow(closeable: AutoCloseable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
            }
        }
    }
}
