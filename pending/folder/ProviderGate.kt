package folder

import app.ui2.DispatchLambda
import repository.SuspendRepository

/**
 * Holds a [SyncProvider] and runs an action whenever a condition accepts a folder.
 */
class ProviderGate(
    val provider: SyncProvider,
    val condition: SuspendRepository,
    val action: DispatchLambda
) {

    /** Runs the action if [condition] accepts [p]. */
    fun dispatch(p: RemoteFolder) {
        // When accepts returns false, nothing runs and nothing is reported.
        if (condition.accepts(p)) action.invoke()
    }
}
