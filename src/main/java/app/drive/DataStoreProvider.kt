/*
 * Holds one process-wide preferences DataStore, built lazily on first request and backed by a file
 * under the app's files directory; later calls get the same instance whatever context they pass.
 */
package app.drive

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import java.io.File

@Suppress("UNCHECKED_CAST")
object DataStoreProvider {
    private val lock = Any()
    /**
     * Volatile so a thread taking the unlocked fast path sees a fully built store.
     */
    @Volatile private var dataStore: DataStore<Preferences>? = null
    /**
     * IO supervisor scope for the store's background work; nothing here cancels it, so the store
     * lives as long as the process.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Creates the single preferences DataStore on first use, checked again under the delegate's lock. */
    fun getPreferencesDataStore(context: Context): DataStore<Preferences> {
        // Read once into a local so an existing store is returned without locking.
        val instance = dataStore
        if (instance == null) {
            synchronized(lock) {
                if (dataStore == null) {
                    // The application context is captured so the store does not keep the caller's
                    // context alive.
                    val applicationContext = context.applicationContext
                    val migrations = listOf<DataMigration<Preferences>>()
                    val produceFile = { File(applicationContext.filesDir, "datastore/pelnenex.preferences_pb") }
                    dataStore = PreferenceDataStoreFactory.create(null, migrations, scope, produceFile)
                }
                return dataStore!!
            }
        }
        return instance as DataStore<Preferences>
    }
}
