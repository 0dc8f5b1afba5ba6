package app.drive

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Suppress("UNCHECKED_CAST")
object DataStoreProvider {
    private val delegate = k4.b_2(
        k4.a_2.g,
        CoroutineScope(Dispatchers.IO + SupervisorJob()),
    )

    /** Creates the single preferences DataStore on first use, checked again under the delegate's lock. */
    fun getPreferencesDataStore(context: Context): DataStore<Preferences> {
        // Lock-free read first, so calls after creation never take the lock.
        val instance = delegate.d
        if (instance == null) {
            synchronized(delegate.c) {
                if (delegate.d == null) {
                    // The application context avoids holding on to an Activity for the life of the
                    // process.
                    val applicationContext = context.applicationContext
                    val migrations = delegate.a.invoke(applicationContext) as List<Any?>
                    val scope = delegate.b
                    val produceFile = g2.d_2(1, applicationContext, delegate)
                    val storage = i4.g0_2(a2.m0_2(9, produceFile))
                    val corruptionHandler = j4.a_2(0)
                    val initTasks = listOf(b1.i3_2(migrations, null, 11))
                    val dataStore = i4.c0_2(storage, initTasks, corruptionHandler, scope)
                    delegate.d = j6.f(12, j6.f(12, dataStore))
                }
                // Another thread may have created it while this one waited on the lock.
                return delegate.d!! as DataStore<Preferences>
            }
        }
        return instance as DataStore<Preferences>
    }
}
